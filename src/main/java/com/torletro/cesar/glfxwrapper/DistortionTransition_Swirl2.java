/*
 * Renders a swirl transition between two textures. updateDistortionParameters spreads sample
 * points between two progress values and eases each one into a distortion amount. updateUniforms
 * uploads the center, angle, zoom and aspect ratio, and the fragment shader averages one swirled
 * lookup per sample. The outgoing texture winds one way in the first half and the incoming one
 * unwinds the other way in the second, with a cross-fade from total progress 0.45 to 0.55.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Swirl2 extends DistortionTransition_SinglePlane {
	
	public DistortionTransition_Swirl2(Map<String, Object> effectMap) {
		super(effectMap);
	}

	@Override
	public void init() {
		super.init();
		// These are assigned after super.init() so they replace the parent's defaults; the pivot
		// (0.5, 0.5) is the texture center.
		m_lMaxTransitionDuration = 1000000;
		m_easeFunction1 = new EaseFunction.QuadraticEaseIn();
		m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.QuadraticEaseIn());
		m_fRotationAngle1 = -180.0f;
		m_fRotationAngle2 = 180.0f;
		m_fCenterX = 0.5f;
		m_fCenterY = 0.5f;
		m_fScaleTarget = 1.3f;
	}

	public EaseFunction m_easeFunction1;
	public EaseFunction m_easeFunction2;
	/**
	 * This is overwritten for every sample, so the half that holds the last sample, at fProgress0,
	 * decides the single angle that gets uploaded.
	 */
	public float m_fRotationAngle;
	public float m_fRotationAngle1;
	public float m_fRotationAngle2;
	/**
	 * The shader zooms offsets by 1 + (m_fScaleTarget - 1) * distortion, e.g. 1.15 at distortion
	 * 0.5.
	 */
	public float m_fScaleTarget;
	public float m_fCenterX;
	public float m_fCenterY;

	@Override
	public void updateDistortionParameters(float fProgress, float fProgress0, float fParam1) {
		m_sampleCount = getSampleCount(fProgress, fProgress0, fParam1);

		// Samples sit at fStep, 2*fStep, ... 1 of the way from fProgress to fProgress0, so the
		// last one equals fProgress0: 4 samples from 0.2 to 0.6 give 0.3, 0.4, 0.5 and 0.6. The
		// shader arrays hold 30 entries.
		float fStep = 1.0f/m_sampleCount;

		float fCurrTime = fStep;
		for (int i = 0; i < m_sampleCount; i++) {
			float fCurrProgress = fProgress + (fProgress0 - fProgress) * fCurrTime;
			m_TotalProgress[i] = fCurrProgress;
			
			// Each half is rescaled to 0..1 for its curve: 0.3 feeds 0.6 into the first curve, and
			// 0.5 feeds 0.0 into the second.
			if ( fCurrProgress < 0.5f ) {
				m_DistortionProgress[i] = m_easeFunction1.getEasedValue(fCurrProgress*2); 
				m_fRotationAngle = m_fRotationAngle1;
			} else {
				m_DistortionProgress[i] = m_easeFunction2.getEasedValue((fCurrProgress-0.5f)*2); 
				m_fRotationAngle = m_fRotationAngle2;
			}

			fCurrTime += fStep;
		}
	}

	@Override
	public void updateUniforms() {		
		// Uniform uploads go to the current program, so this must run while mProgramObject is in
		// use.
		int iCenterCoordsHandle = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniform2f(iCenterCoordsHandle, m_fCenterX, m_fCenterY);
		GLRenderThread.checkGlError("glUniform2f");

		int iAngleHandle = GLES20.glGetUniformLocation(mProgramObject, "u_angle");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// The angle is converted to radians because the shader feeds angle * distortion to sin and
		// cos.
		GLES20.glUniform1f(iAngleHandle, (float)Math.toRadians(m_fRotationAngle));
		GLRenderThread.checkGlError("glUniform1f");

		int iScaleHandle = GLES20.glGetUniformLocation(mProgramObject, "u_scale");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniform1f(iScaleHandle, m_fScaleTarget);
		GLRenderThread.checkGlError("glUniform1f");

		int iAspectRatioHandle = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// The shader stretches x by this ratio before rotating and undoes it afterwards, which
		// keeps the swirl circular on non-square views.
		GLES20.glUniform1f(iAspectRatioHandle, (float)mViewWidth / (float) mViewHeight);
		GLRenderThread.checkGlError("glUniform2f");
	}

	@Override
	public String getFragmentShaderCode() {
		return FRAGMENT_SWIRL_2;
	}

	/**
	 * Inside a zoomed radius of 0.4 an offset turns by angle * distortion, and beyond it by less,
	 * e.g. half the angle at radius 0.8. In the cross-fade band the other texture is read at a
	 * distortion past 1 (1.2 at progress 0.4) and mixed in with weight (progress - 0.45) / 0.1.
	 */
	public static final String FRAGMENT_SWIRL_2 = 
	"#extension GL_OES_EGL_image_external : require\n" + 
	"precision highp float;\n" +
	"varying vec2 v_texCoords;\n" + 
	"uniform sampler2D u_texture0;\n" + 
	"uniform sampler2D u_texture1;\n" + 
	"uniform int u_sampleCount;\n" + 
	"uniform float u_totalProgress[30];\n" + 
	"uniform float u_distortionProgress[30];\n" + 
	"uniform vec2 u_centerCoords;\n" +
	"uniform float u_angle;\n" + 
	"uniform float u_scale;\n" + 
	"uniform float u_aspectRatio;\n" +
	"\n" +
	"float distRatioUpdate(float progress) {\n" +
	"    float ratio = (1.0 + (u_scale - 1.0) * progress);\n" +
	"    return ratio;\n" +
	"}\n" +

	" \n" +
	"float angleUpdate(float length, float progress) {\n" +
	"    float baseAngle = u_angle * progress;\n" +
	"    if ( length < 0.4 ) {\n" +
	"        return baseAngle;\n" +
	"    } else {\n" +
	"        float lengthRatio = length / 0.4 - 1.0;\n" +
	"        return baseAngle - u_angle / 2.0 * lengthRatio * progress;\n" +
	"    }\n" +
	"}\n" +
	
	" \n" +
	"vec2 getRotatedCoords (vec2 vecDiff, float progress) {\n" +
	"    vec2 texCoords = vecDiff * distRatioUpdate(progress);\n" +
	"    float theta = angleUpdate(length(texCoords), progress);\n" +
	"    float s = sin(theta);\n" +
	"    float c = cos(theta);\n" +
	"    texCoords.x *= u_aspectRatio;\n" +
	"    texCoords = vec2(dot(texCoords, vec2(c, -s)), dot(texCoords, vec2(s, c)));\n" +
	"    texCoords.x /= u_aspectRatio;\n" +
	"    texCoords = texCoords + u_centerCoords;\n" +
	"    return texCoords;\n" +
	"}\n" +
	"\n" +

	"void main(){\n" +
	"    vec4 color = vec4(0.0);\n" +
	"\n" +
	"    vec2 vecDiff = v_texCoords - u_centerCoords; \n" + 
	"\n" +

	"    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
	"        vec2 texCoords = getRotatedCoords(vecDiff, u_distortionProgress[i]);\n" +
	"\n" +

	"        if ( u_totalProgress[i] < 0.45 ) {\n" +
	"            color += texture2D(u_texture0, texCoords);\n" +
	"        } else if ( u_totalProgress[i] > 0.55 ) {\n" +
	"            color += texture2D(u_texture1, texCoords);\n" +
	"        } else {\n" +
	"            vec4 fadeOutColor, fadeInColor;\n" +
	"            if(u_totalProgress[i] < 0.5) {\n" +
	"                fadeOutColor = texture2D(u_texture0, texCoords);\n" +
	"                vec2 texCoords2 = getRotatedCoords(vecDiff, 1.0 + (0.5-u_totalProgress[i])*2.0);\n" +
	"                fadeInColor = texture2D(u_texture1, texCoords2);\n" +
	"            } else {\n" +
	"                vec2 texCoords2 = getRotatedCoords(vecDiff, 1.0 + (u_totalProgress[i]-0.5)*2.0);\n" +
	"                fadeOutColor = texture2D(u_texture0, texCoords2);\n" +
	"                fadeInColor = texture2D(u_texture1, texCoords);\n" +
	"            }\n" +
	"            float ratio = ( u_totalProgress[i] - 0.45 ) / 0.1;\n" +
	"            color += fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n" +
	"        }\n" +
	"\n" +

	"    }\n" +
	"\n" +
	"    gl_FragColor = color / float(u_sampleCount);\n" +
	"}";
}
