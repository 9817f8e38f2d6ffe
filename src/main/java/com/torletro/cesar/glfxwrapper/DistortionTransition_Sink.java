/*
 * Renders a two-texture transition in which each pixel's sample point slides along the ray from a
 * center point to the view border. The sample point moves outward toward the border while the
 * first texture shows and inward to the center while the second appears, with a linear cross-fade
 * between total progress 0.45 and 0.55. updateDistortionParameters spreads sample points over a
 * progress span and eases each into a distortion amount, filling the per-sample arrays the shader
 * reads. updateUniforms uploads the center, and the shader averages all samples into one
 * motion-blurred frame.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Sink extends DistortionTransition_SinglePlane {
	
    /**
     * For each pixel, baseVector runs from the center to where the ray through the pixel meets the
     * border, and baseRatio is how far along that vector the pixel lies. Each branch needs a
     * positive ratio, so its divisor is nonzero, and a pixel exactly at the center falls to the
     * zero case. Example with center (0.5, 0.5) and pixel (0.75, 0.6): xRatio 0.5 beats yRatio
     * 0.2, so baseVector is (0.5, 0.2) and baseRatio is 0.5. A distortion progress of 0.5 then
     * moves the ratio to 0.75 and samples texture 0 at (0.875, 0.65).
     */
    public static final String FRAGMENT_SINK = "#extension GL_OES_EGL_image_external : require\n" +
    		 "precision highp float;\n" +
    	     "varying vec2 v_texCoords;\n" +
    	     "uniform sampler2D u_texture0;\n" +
    	     "uniform sampler2D u_texture1;\n" +
    	     "uniform int u_sampleCount;\n" +
    	     "uniform float u_totalProgress[30];\n" +
    	     "uniform float u_distortionProgress[30];\n" +
    	     "uniform vec2 u_centerCoords;\n" +
    	     "\n" +
    	     "float distRatioUpdate1(float distRatio, int step) {\n" +
    	     "    float newDistRatio = 1.0;\n" +
    	     "    return (distRatio + (newDistRatio - distRatio) * u_distortionProgress[step]);\n" +
    	     "}\n" +
    	     " \n" +
    	     "float distRatioUpdate2(float distRatio, int step) {\n" +
    	     "    float newDistRatio = 0.0;\n" +
    	     "    return (distRatio + (newDistRatio - distRatio) * u_distortionProgress[step]);\n" +
    	     "}\n" +
    	     " \n" +
    	     "void main(){\n" +
    	     "    vec4 color = vec4(0.0);\n" +
    	     "\n" +
    	     "    vec2 vecDiff = ( v_texCoords - u_centerCoords ); \n" +
    	     "    float xCenterDiff = (vecDiff.x > 0.0)? (1.0-u_centerCoords.x): (-u_centerCoords.x);\n" +
    	     "    float yCenterDiff = (vecDiff.y > 0.0)? (1.0-u_centerCoords.y): (-u_centerCoords.y);\n" +
    	     "    float xRatio = vecDiff.x / xCenterDiff;\n" +
    	     "    float yRatio = vecDiff.y / yCenterDiff;\n" +
    	     "    vec2 baseVector;\n" +
    	     "    float baseRatio;\n" +
    	     "    if (xRatio > yRatio) {\n" +
    	     "        float yBoundDiff = xCenterDiff * vecDiff.y / vecDiff.x;\n" +
    	     "        baseVector = vec2(xCenterDiff, yBoundDiff);\n" +
    	     "        baseRatio = length(vecDiff) / length (baseVector);\n" +
    	     "    } else if ( yRatio > 0.0 ) { \n" +
    	     "        float xBoundDiff = yCenterDiff * vecDiff.x / vecDiff.y;\n" +
    	     "        baseVector = vec2(xBoundDiff, yCenterDiff);\n" +
    	     "        baseRatio = length(vecDiff) / length (baseVector);\n" +
    	     "    } else {\n" +
    	     "        baseVector = vec2(0.0, 0.0);\n" +
    	     "        baseRatio = 0.0;\n" +
    	     "    }\n" +
    	     "\n" +
    	     "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
    	     "        if ( u_totalProgress[i] < 0.45 ) {\n" +
    	     "            float newRatio = distRatioUpdate1(baseRatio, i);\n" +
    	     "            vec2 texCoords1 = baseVector * newRatio + u_centerCoords;\n" +
    	     "            color += texture2D(u_texture0, texCoords1);\n" +
    	     "        } else if ( u_totalProgress[i] > 0.55 ) {\n" +
    	     "            float newRatio = distRatioUpdate2(baseRatio, i);\n" +
    	     "            vec2 texCoords2 = baseVector * newRatio + u_centerCoords;\n" +
    	     "            color += texture2D(u_texture1, texCoords2);\n" +
    	     "        } else {\n" +
    	     "            float newRatio1 = distRatioUpdate1(baseRatio, i);\n" +
    	     "            vec2 texCoords1 = baseVector * newRatio1 + u_centerCoords;\n" +
    	     "            vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
    	     "            float newRatio2 = distRatioUpdate2(baseRatio, i);\n" +
    	     "            vec2 texCoords2 = baseVector * newRatio2 + u_centerCoords;\n" +
    	     "            vec4 fadeInColor = texture2D(u_texture1, texCoords2);\n" +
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
	 * Center of the sink in texture coordinates, sent as u_centerCoords; 0.5 in both is the middle
	 * of the view.
	 */
	public float m_fCenterX = 0.5f;
	public float m_fCenterY = 0.5f;

	public DistortionTransition_Sink(Map<String, Object> properties) {
		super(properties);
	}
	
    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 800000; // 80% of 1000000
        
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn() );
    }
    
    @Override
    public void updateDistortionParameters(float fStartProgress, float fEndProgress, float fAccumulatedDurationOfTimeFilter) {

        // Samples sit at the end of each of m_sampleCount equal slices, so the last lands exactly
        // on fEndProgress and none on fStartProgress. For start 0.4, end 0.6 and four samples they
        // are 0.45, 0.5, 0.55 and 0.6. The shader's progress arrays hold 30 entries.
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
            
            // Update distortion state at each sampling point 
            if ( fDistortProgress < 0.5 ) {
                // Each half of the total progress is rescaled to 0..1 before easing, so 0.3 feeds
                // 0.6 to the first curve and 0.8 feeds 0.6 to the second.
                fDistortProgress = m_easeFunction1.getEasedValue(fDistortProgress*2.0f);
            } else {
                fDistortProgress = m_easeFunction2.getEasedValue((fDistortProgress-0.5f)*2.0f);
            }
            m_DistortionProgress[i] = fDistortProgress;
            
            fUnitTimeProgressSummation += fUnitTimeProgress;
        }
    }

    @Override
    public void updateUniforms() {
        int loc ;
        
        // Only the center is uploaded here, and its location is looked up by name on every call.
        loc = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform2f(loc, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f");            
    }
    
    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_SINK;
    }
    
}
