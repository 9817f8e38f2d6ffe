/*
 * Builds a motion-blurred quarter-turn transition between two images. For each frame,
 * updateMotionParameters spreads several samples of eased progress between the previous and the
 * current frame. It turns each sample into a rotation about texture point (1,1), corrected for the
 * view's aspect ratio, and stores that rotation's affine coefficients in the base-class arrays.
 * The fragment shader applies each sample's transform and reads the first image where the result
 * lands inside it, or a fixed aspect-scaled quarter-turn remap into the second image otherwise. It
 * then averages all samples; updateUniforms supplies the u_aspectRatio that this remap needs.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class WhipTransition_Rotation4R extends WhipTransition_SinglePlane {

	// Fragment shaders
	public static final String FRAGMENT_ROTATION_BR_CCW =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision highp float;\n" +
		"varying vec2 v_texCoords;\n" +
		"uniform sampler2D u_texture0;\n" +
		"uniform sampler2D u_texture1;\n" +
		"uniform float u_aspectRatio;\n" +
		"uniform int u_sampleCount;\n" +
		"uniform float u_X_Scale[30];\n" +
		"uniform float u_X_Skew[30];\n" +
		"uniform float u_X_Translate[30];\n" +
		"uniform float u_Y_Skew[30];\n" +
		"uniform float u_Y_Scale[30];\n" +
		"uniform float u_Y_Translate[30];\n" +
		"\n" +
		"uniform float fProgress;\n" +
		"\n" +
		"void main(){\n" +
		"\n" +

		"    vec2 texCoords;\n" +
		"    vec4 color = vec4(0.0);\n" +
		"\n" +
		"    float ratio = 0.1;\n" +
		"    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
		"        texCoords.x = u_X_Scale[i] * v_texCoords.x + u_X_Skew[i]  * v_texCoords.y + u_X_Translate[i];\n" +
		"        texCoords.y = u_Y_Skew[i]  * v_texCoords.x + u_Y_Scale[i] * v_texCoords.y + u_Y_Translate[i];\n" +
		"\n" +
		"        if (( texCoords.x >= 0.0 ) && ( texCoords.x <= 1.0 ) && \n" +
		"            ( texCoords.y >= 0.0 ) && ( texCoords.y <= 1.0 )) {\n" +
		"            color += texture2D(u_texture0, texCoords);\n" +
		"        } else {\n" +
		"            float tempX = 1.0 - (texCoords.y-1.0) / u_aspectRatio;\n" +
		"            float tempY = 1.0 + (texCoords.x-1.0) * u_aspectRatio;\n" +
		"\n" +
		"            if (( tempX >= 0.0 ) && ( tempX <= 1.0 ) && \n" +
		"                ( tempY >= 0.0 ) && ( tempY <= 1.0 )) {\n" +
		"                color += texture2D(u_texture1, vec2(tempX, tempY));\n" +
		"            } else {\n" +
		"                color += vec4(0);\n" +
		"            }\n" +
		"        }\n" +
		"    }\n" +
		"\n" +
		"    gl_FragColor = color / float(u_sampleCount);\n" +

		"}";


	// Motion parameters
	public final float m_fRotationAngle = -90;
	/**
	 * Chosen in init; each sample's linear progress passes through getEasedValue before it scales
	 * the rotation angle.
	 */
	public EaseFunction m_easeFunction;


	// Init
	public WhipTransition_Rotation4R(Map<String, Object> params) {
		super(params);
	}

	@Override
	public void init() {
		super.init();

		// Caps the transition at 0.4 s; the base prepare centres any longer window on a span of
		// this length.
		m_lMaxTransitionDuration = 400000; // microseconds
		m_easeFunction = new EaseFunction.QuinticEaseInOut();
	}

	@Override
	public void updateMotionParameters(float fStartProgress, float fProgress, float fProgressInc) {
		Matrix matrix = new Matrix();
		float[] values = new float[9];

		m_sampleCount = getSampleCount(fStartProgress, fProgress, fProgressInc);

		float fTemp = 1.0f / m_sampleCount;
		float fInc = fTemp;
		float fEasedProgress;
		for (int i = 0; i < m_sampleCount; ++i) {
			// Sample i uses start + (progress - start) * (i+1) / n, so the last sample lands
			// exactly on fProgress; e.g. n=4, start 0.2, progress 0.6 gives 0.3, 0.4, 0.5, 0.6.
			fEasedProgress = m_easeFunction.getEasedValue((fProgress - fStartProgress) * fInc + fStartProgress);

			// tilt
			matrix.setTranslate(-1, -1);
			// Moving the pivot to the origin and stretching x by width/height lets the rotation
			// act in square pixel space; for 1920x1080, x is scaled by about 1.78 here and by
			// 0.5625 after rotating.
			matrix.postScale((float)mViewWidth / mViewHeight, 1); // no-op if it's a square

			// rotation
			matrix.postRotate(fEasedProgress * m_fRotationAngle);

			// de-tilt
			matrix.postScale((float)mViewHeight / mViewWidth, 1); // no-op if it's a square
			matrix.postTranslate(1, 1);

			// Only the six affine entries are copied; these operations leave the perspective row
			// of the 3x3 matrix unchanged.
			matrix.getValues(values);

			m_X_Scale[i] = values[Matrix.MSCALE_X];
			m_X_Skew[i] = values[Matrix.MSKEW_X];
			m_X_Translate[i] = values[Matrix.MTRANS_X];
			m_Y_Skew[i] = values[Matrix.MSKEW_Y];
			m_Y_Scale[i] = values[Matrix.MSCALE_Y];
			m_Y_Translate[i] = values[Matrix.MTRANS_Y];

			fInc += fTemp;
		}
	}

	@Override
	public void updateUniforms() {
		// set aspect ratio
		int uniform = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		// This must be the same width/height ratio used in the matrix, or the second image's remap
		// will not meet the rotated first image at the seam.
		GLES20.glUniform1f(uniform, (float)mViewWidth / mViewHeight);
		GLRenderThread.checkGlError("glUniform1f", new Object[0]);
	}

	@Override
	public String getFragmentShaderCode() {
		return FRAGMENT_ROTATION_BR_CCW;
	}
}
