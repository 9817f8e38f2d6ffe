/*
 * Renders a two-texture swirl transition in which each pixel's offset from a center point is
 * scaled up and rotated by an angle that fades with distance from the center. The first texture
 * shows while total progress is below 0.45, the second above 0.55, with a cross-fade in between.
 * updateDistortionParameters lays out sample points over a progress span, eases each into a
 * distortion amount and picks the rotation direction. updateUniforms then uploads the center,
 * angle, scale and the view's aspect ratio, and the shader averages all samples into one
 * motion-blurred frame.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Swirl extends DistortionTransition_SinglePlane {
    /**
     * getRotatedCoords scales the offset by 1 + (u_scale - 1) * progress, then turns it by u_angle
     * * (1 - length / 0.8) * progress. Rotation is therefore largest at the center, zero at radius
     * 0.8 and reversed beyond it. The x axis is stretched by the aspect ratio before rotating and
     * shrunk back afterward, so the turn is circular on screen. In the fade band the other texture
     * is sampled at a progress above 1: at total progress 0.47, texture 1 uses 1 + 0.03 * 2 =
     * 1.06, and the blend weight is (0.47 - 0.45) / 0.1 = 0.2.
     */
    public static final String FRAGMENT_SWIRL = "#extension GL_OES_EGL_image_external : require\n" +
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
    	    "vec2 getRotatedCoords (vec2 vecDiff, float progress) {\n" +
    	    "    vec2 texCoords = vecDiff * distRatioUpdate(progress);\n" +
    	    "    float lengthRatio = length(texCoords) / 0.8;\n" +
    	    "    lengthRatio = 1.0 - lengthRatio;\n" +
    	    "    float theta = u_angle * lengthRatio * progress;\n" +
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
    	    "    vec2 vecDiff = v_texCoords - u_centerCoords;\n" +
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

    /**
     * Ease curves for the first and second halves of the total progress; both are created in init.
     */
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;
    /**
     * Angle in degrees that is uploaded as u_angle. It is overwritten per sample, so it holds the
     * value chosen for the last sample, and it stays 0 until updateDistortionParameters runs.
     */
    public float m_fRotationAngle; 
    /**
     * Degrees used while total progress is below 0.5 and from 0.5 on; the opposite signs reverse
     * the swirl direction for the second texture.
     */
    public float m_fRotationAngle1;
    public float m_fRotationAngle2;
    
    public float m_fCenterX; // Horizontal center (0~1) of the rotation
    public float m_fCenterY; // Vertical center (0~1) of the rotation
    /**
     * Offset scale reached at full distortion progress; 1.3 makes samples land 1.3 times farther
     * from the center.
     */
    public float m_fScaleTarget;

    public DistortionTransition_Swirl(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 1000000; // 100%
        
        m_easeFunction1 = new EaseFunction.QuadraticEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.QuadraticEaseIn() );
        m_fRotationAngle1 = 180.0f;
        m_fRotationAngle2 = -180.0f;

        m_fCenterX = 0.5f;
        m_fCenterY = 0.5f;
        m_fScaleTarget = 1.3f;
    }

    @Override
    public void updateDistortionParameters(float fStartProgress, float fEndProgress, float fAccumulatedDurationOfTimeFilter) {
        
        // Samples sit at the end of each equal slice of the span, the last exactly at
        // fEndProgress. With start 0.2, end 0.6 and two samples, they are 0.4 and 0.6.
        m_sampleCount = getSampleCount(fStartProgress, fEndProgress, fAccumulatedDurationOfTimeFilter);
        
        // Get unit progress of time
        float fUnitTimeProgress = 1.0f / m_sampleCount; 

        // Update distortion progresses
        float fDistortProgress;
        float fUnitTimeProgressSummation = fUnitTimeProgress;
        for ( int i=0; i < m_sampleCount; i++ ) {
            
            fDistortProgress = fStartProgress + (fEndProgress-fStartProgress) * fUnitTimeProgressSummation;

            // Save total progress
            m_TotalProgress[i] = fDistortProgress;

            // Update distortion progress 
            if ( fDistortProgress < 0.5 ) {
                // The total progress is doubled into 0..1 for each half before easing, so 0.25
                // feeds 0.5 to the first curve.
                fDistortProgress = m_easeFunction1.getEasedValue(fDistortProgress * 2.0f);
                // Every iteration overwrites the angle, so the final sample, which equals
                // fEndProgress, decides the direction: an end progress of 0.6 leaves -180.
                m_fRotationAngle = m_fRotationAngle1;
            } else {
                fDistortProgress = m_easeFunction2.getEasedValue((fDistortProgress - 0.5f) * 2.0f);         
                m_fRotationAngle = m_fRotationAngle2;
            }
            
            m_DistortionProgress[i] = fDistortProgress;
            
            fUnitTimeProgressSummation += fUnitTimeProgress;
        }
        
        return;
    }

    @Override
    public void updateUniforms() {
        int loc;

        // Set center point
        loc = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform2f(loc, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f");

        // Set rotation angle
        loc = GLES20.glGetUniformLocation(mProgramObject, "u_angle");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // Converted to radians for the shader's sin and cos, so 180 degrees becomes about 3.1416.
        GLES20.glUniform1f(loc, (float)Math.toRadians(m_fRotationAngle));
        GLRenderThread.checkGlError("glUniform1f");

        // Set scale
        loc = GLES20.glGetUniformLocation(mProgramObject, "u_scale");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(loc, m_fScaleTarget);
        GLRenderThread.checkGlError("glUniform1f");

        // Set aspect ratio
        loc = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // Width over height lets the shader undo the view's stretch. Both are cast to float first
        // so the division is not integer division; for example, 1080 by 1920 gives 0.5625.
        GLES20.glUniform1f(loc, (float)mViewWidth/(float)mViewHeight);
        GLRenderThread.checkGlError("glUniform2f");        
        
    }
    
    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_SWIRL;
    }
    
}
