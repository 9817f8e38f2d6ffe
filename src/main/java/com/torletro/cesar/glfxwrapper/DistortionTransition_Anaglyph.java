/*
 * Runs a two-texture transition: it remaps each pixel's distance from a center point so the
 * outgoing image (u_texture0) is pulled away and the incoming one (u_texture1) is brought in. When
 * more than one sample is blended, red is split from green and blue. For each step,
 * updateDistortionParameters fills m_TotalProgress and m_DistortionProgress, updateUniforms
 * uploads the center, and getFragmentShaderCode supplies the shader that reads them. The shader
 * shows only the outgoing texture below 0.45 total progress and only the incoming one above 0.55,
 * and cross-fades in between.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Anaglyph extends DistortionTransition_SinglePlane {

    /**
     * Center of the radial distortion in texture coordinates, sent to the shader as u_centerCoords
     * by updateUniforms; 0.5, 0.5 is the middle of a 0..1 texture.
     */
    public float m_fCenterX = 0.5f;
    public float m_fCenterY = 0.5f;

    /**
     * Ease for the first half of total progress; m_easeFunction2 serves the second half. Both stay
     * null until init assigns them.
     */
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    public DistortionTransition_Anaglyph(final Map<String, Object> transitionInfo) {
        super(transitionInfo);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 1200000L;
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
    }

    @Override
    public void updateDistortionParameters(final float fStartProgress, final float fEndProgress, final float fMaxProgressDiffPerStep) {
        // The shader takes its single-sample path when this count is 1 and its channel-splitting
        // path when it is greater.
        m_sampleCount = getSampleCount(fStartProgress, fEndProgress, fMaxProgressDiffPerStep);

        // Samples sit at fractions 1/n, 2/n, ..., n/n of the span, so the last lands on
        // fEndProgress and none on fStartProgress. With n = 2, start 0.2 and end 0.4, they are 0.3
        // and 0.4.
        float fCurProgress = 1.0f / m_sampleCount;
        for( int i=0; i<m_sampleCount; ++i ) {
            // Total progress
            float fTotalProgress = fStartProgress + ( fEndProgress - fStartProgress ) * fCurProgress;
            m_TotalProgress[i] = fTotalProgress;

            // Distortion progress
            float fDistortionProgress;
            // Each half of total progress is stretched to 0..1 for its own ease. Total 0.25 feeds
            // 0.5 to m_easeFunction1, and total 0.75 feeds 0.5 to m_easeFunction2.
            if ( fTotalProgress < 0.5f ) {
                fDistortionProgress = m_easeFunction1.getEasedValue( fTotalProgress * 2.0f );
            } else {
                fDistortionProgress = m_easeFunction2.getEasedValue( ( fTotalProgress - 0.5f ) * 2.0f );
            }
            m_DistortionProgress[i] = fDistortionProgress;

            // This is accumulated by float addition, so the final fraction can differ slightly
            // from exactly 1.
            fCurProgress += 1.0f / m_sampleCount;
        }
    }

    @Override
    public void updateUniforms() {
        // The location is looked up on every call, and mProgramObject must be the current program
        // for glUniform2f to reach it. Only the center is uploaded here.
        int nCenterCoordId = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f(nCenterCoordId, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);
    }

    /**
     * With _REVERS_UPDATE_FUNCTION defined, the first body (scale 0.4, clamped at 0) is named
     * distUpdate2 and warps the incoming texture. The second body (scale -0.5) becomes distUpdate1
     * and warps the outgoing one.
     */
    @Override
    public String getFragmentShaderCode() {
        // Swaps the two distortion update functions in the shader
        return "#define _REVERS_UPDATE_FUNCTION\n" + FRAGMENT_ANAGLYPH;
    }

    /**
     * Two samples put one sample in each half the shader averages (firstSampleCount = 2/2 = 1,
     * lastSampleCount = 1). Red comes from the earlier sample and green and blue from the later,
     * each raised to at least its luma (0.299, 0.587, 0.114). Below a first-sample distortion of
     * 0.3, the output blends from the plain average toward that split; 0.15 gives a half mix. That
     * path runs only for more than one sample, so neither half count is zero.
     */
    @Override
    public int getMaxSampleCount(boolean isPreview) {
        return 2;
    }

    /**
     * A distUpdate with scale s returns s*d^4 + s*d^3 + s*d^2 + (1 - 3s)*d. This keeps d = 0 at 0
     * and d = 1 at 1, and is the identity at progress 0. At progress 1 and d = 0.5, scale 0.4
     * gives 0.075 and scale -0.5 gives 1.03125. A zero direction at the center avoids dividing by
     * zero. In the cross-fade, ratio = (t - 0.45) / 0.1, so t = 0.5 mixes halfway. Below 0.5 the
     * incoming image is held at distortion 1.0; above it, the outgoing one is.
     */
    public static final String FRAGMENT_ANAGLYPH =
            "#extension GL_OES_EGL_image_external : require\n" +
            // Set default precision to high
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform vec2 u_centerCoords;\n" +
            "\n" +
            "#ifndef _REVERS_UPDATE_FUNCTION\n" +
            "float distUpdate1(float dist, float progress) {\n" +
            "#else\n" +
            "float distUpdate2(float dist, float progress) {\n" +
            "#endif\n" +
            "    float scale = progress * 0.4;\n" +
            "    float scale2 = 1.0 - scale - scale - scale;\n" +
            "    float Dist1 = scale * dist;\n" +
            "    float Dist2 = ( Dist1 + scale ) * dist;\n" +
            "    float Dist3 = ( Dist2 + scale ) * dist;\n" +
            "    return max((( Dist3 + scale2 ) * dist), 0.0);\n" +
            "}\n" +
            " \n" +
            "#ifndef _REVERS_UPDATE_FUNCTION\n" +
            "float distUpdate2(float dist, float progress) {\n"+
            "#else\n" +
            "float distUpdate1(float dist, float progress) {\n"+
            "#endif\n" +
            "    float scale = progress * -0.5;\n" +
            "    float scale2 = 1.0 - scale - scale - scale;\n" +
            "    float Dist1 = scale * dist;\n" +
            "    float Dist2 = ( Dist1 + scale ) * dist;\n" +
            "    float Dist3 = ( Dist2 + scale ) * dist;\n" +
            "    return (( Dist3 + scale2 ) * dist);\n" +
            "}\n" +
            " \n" +
            "void main(){\n" +
            "    vec2 vecDiff = ( v_texCoords - u_centerCoords ); \n" +
            "    float distDiff = length(vecDiff);\n" +
            "    vec2 baseVector;\n" +
            "    if (distDiff > 0.0) {\n" +
            "        baseVector = vecDiff / distDiff;\n" +
            "    } else {\n" +
            "        baseVector = vec2(0.0, 0.0);\n" +
            "    }\n" +
            "\n" +
            "    if ( u_sampleCount > 1 ) {\n" +
            "        vec4 totalColor = vec4(0.0);\n" +
            "        vec4 firstColor = vec4(0.0);\n" +
            "        vec4 lastColor = vec4(0.0);\n" +
            "        int firstSampleCount = u_sampleCount/2;\n" +
            "        int lastSampleCount = u_sampleCount - firstSampleCount;\n" +
            "\n" +
            "        for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "            vec4 color;\n" +
            "            if ( u_totalProgress[i] < 0.45 ) {\n" +
            "                float newDist = distUpdate1(distDiff, u_distortionProgress[i]);\n" +
            "                vec2 texCoords1 = baseVector * newDist + u_centerCoords;\n" +
            "                color = texture2D(u_texture0, texCoords1);\n" +
            "            } else if ( u_totalProgress[i] > 0.55 ) {\n" +
            "                float newDist = distUpdate2(distDiff, u_distortionProgress[i]);\n" +
            "                vec2 texCoords2 = baseVector * newDist + u_centerCoords;\n" +
            "                color = texture2D(u_texture1, texCoords2);\n" +
            "            } else {\n" +
            "                float newDist1, newDist2;\n" +
            "                if (u_totalProgress[i] < 0.5) {\n" +
            "                    newDist1 = distUpdate1(distDiff, u_distortionProgress[i]);\n" +
            "                    newDist2 = distUpdate2(distDiff, 1.0);\n" +
            "                } else {\n" +
            "                    newDist1 = distUpdate1(distDiff, 1.0);\n" +
            "                    newDist2 = distUpdate2(distDiff, u_distortionProgress[i]);\n" +
            "                }\n" +
            "                vec2 texCoords1 = baseVector * newDist1 + u_centerCoords;\n" +
            "                vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
            "                vec2 texCoords2 = baseVector * newDist2 + u_centerCoords;\n" +
            "                vec4 fadeInColor = texture2D(u_texture1, texCoords2);\n" +
            "                float ratio = ( u_totalProgress[i] - 0.45 ) / 0.1;\n" +
            "                color = fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n" +
            "            }\n" +
            "\n" +
            "            totalColor += color;\n" +
            "            if ( i < firstSampleCount) {\n" +
            "                firstColor += color;\n" +
            "            } else {\n" +
            "                lastColor += color;\n" +
            "            }\n" +
            "        }\n" +
            "\n" +
            "        totalColor /= float(u_sampleCount);\n" +
            "        firstColor /= float(firstSampleCount);\n" +
            "        lastColor /= float(lastSampleCount);\n" +
            "        gl_FragColor.a = 1.0;\n" +
            "        float firstColorLightness = 0.299 * firstColor.r + 0.587 * firstColor.g + 0.114 * firstColor.b;\n" +
            "        float lastColorLightness  = 0.299 * lastColor.r  + 0.587 * lastColor.g  + 0.114 * lastColor.b;\n" +
            "        float firstColorR = max(firstColorLightness, firstColor.r);\n" +
            "        float lastColorG  = max(lastColorLightness,  lastColor.g);\n" +
            "        float lastColorB  = max(lastColorLightness,  lastColor.b);\n" +
            "        if ( u_distortionProgress[0] > 0.3 ) {" +
            "            gl_FragColor.r = firstColorR;\n" +
            "            gl_FragColor.g = lastColorG;\n" +
            "            gl_FragColor.b = lastColorB;\n" +
            "        } else {\n" +
            "            float tempRatio = u_distortionProgress[0] / 0.3;\n" +
            "            gl_FragColor.r = totalColor.r + ( firstColorR - totalColor.r ) * tempRatio;\n" +
            "            gl_FragColor.g = totalColor.g + ( lastColorG  - totalColor.g ) * tempRatio;\n" +
            "            gl_FragColor.b = totalColor.b + ( lastColorB  - totalColor.b ) * tempRatio;\n" +
            "        }\n"   +
            "    } else {\n" +
            "        if ( u_totalProgress[0] < 0.45 ) {\n" +
            "            float newDist = distUpdate1(distDiff, u_distortionProgress[0]);\n" +
            "            vec2 texCoords = baseVector * newDist + u_centerCoords;\n" +
            "            gl_FragColor = texture2D(u_texture0, texCoords);\n" +
            "        } else if ( u_totalProgress[0] > 0.55 ) {\n" +
            "            float newDist = distUpdate2(distDiff, u_distortionProgress[0]);\n" +
            "            vec2 texCoords = baseVector * newDist + u_centerCoords;\n" +
            "            gl_FragColor = texture2D(u_texture1, texCoords);\n" +
            "        } else {\n" +
            "            float newDist1, newDist2;\n" +
            "            if (u_totalProgress[0] < 0.5) {\n" +
            "                newDist1 = distUpdate1(distDiff, u_distortionProgress[0]);\n" +
            "                newDist2 = distUpdate2(distDiff, 1.0);\n" +
            "            } else {\n" +
            "                newDist1 = distUpdate1(distDiff, 1.0);\n" +
            "                newDist2 = distUpdate2(distDiff, u_distortionProgress[0]);\n" +
            "            }\n" +
            "            vec2 texCoords1 = baseVector * newDist1 + u_centerCoords;\n" +
            "            vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
            "            vec2 texCoords2 = baseVector * newDist2 + u_centerCoords;\n" +
            "            vec4 fadeInColor = texture2D(u_texture1, texCoords2);\n" +
            "            float ratio = ( u_totalProgress[0] - 0.45 ) / 0.1;\n" +
            "            gl_FragColor = fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n" +
            "        }\n" +
            "    }\n" +
            "}";
}
