/*
 * Builds a two-image transition that pushes each pixel along the ray from a centre point, averages
 * several progress samples per frame and brightens the area near the centre.
 * updateDistortionParameters fills the inherited per-sample progress arrays from a progress range,
 * updateUniforms supplies the centre, and FRAGMENT_EXPLODE reads both arrays to choose and warp
 * its texture lookups.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Explode
	extends DistortionTransition_SinglePlane
{
	/**
	 * Each sample remaps the distance d from u_centerCoords with a quartic that keeps d = 1 at 1
	 * and is the identity at zero progress. By default distUpdate1 uses scale 0.5·p and clamps
	 * below 0, so p = 1 and d = 0.5 give −0.03125, clamped to 0, which reads the centre texel.
	 * distUpdate2 uses scale −0.6·p without a clamp and gives 1.1375 for the same input. Defining
	 * _REVERS_UPDATE_FUNCTION swaps the two bodies.
	 */
	public final static String FRAGMENT_EXPLODE =
		"#extension GL_OES_EGL_image_external : require\n" +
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
        "    float scale = progress * 0.5;\n" +
        "    float scale2 = 1.0 - scale - scale - scale;\n" +
        "    float Dist1 = scale * dist;\n" +
        "    float Dist2 = ( Dist1 + scale ) * dist;\n" +
        "    float Dist3 = ( Dist2 + scale ) * dist;\n" +
        "    return max((( Dist3 + scale2 ) * dist), 0.0);\n" +
        "}\n" +
        " \n" +
        "#ifndef _REVERS_UPDATE_FUNCTION\n" +
        "float distUpdate2(float dist, float progress) {\n" +
        "#else\n" +
        "float distUpdate1(float dist, float progress) {\n" +
        "#endif\n" +
        "    float scale = progress * -0.6;\n" +
        "    float scale2 = 1.0 - scale - scale - scale;\n" +
        "    float Dist1 = scale * dist;\n" +
        "    float Dist2 = ( Dist1 + scale ) * dist;\n" +
        "    float Dist3 = ( Dist2 + scale ) * dist;\n" +
        "    return (( Dist3 + scale2 ) * dist);\n" +
        "}\n" +
        " \n" +
		"void main(){\n" +
        "    vec4 color = vec4(0.0);\n" +
        "\n" +
        "    vec2 vecDiff = ( v_texCoords - u_centerCoords ); \n" +
        "    float distDiff = length(vecDiff);\n" +
        "    vec2 baseVector;\n" +
        "    if (distDiff > 0.0) {\n" +
        "        baseVector = vecDiff / distDiff;\n" +
        "    } else {\n" +
        "        baseVector = vec2(0.0, 0.0);\n" +
        "    }\n" +
        "\n" +
        "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
        "        if ( u_totalProgress[i] < 0.45 ) {\n" +
        "            float newDist = distUpdate1(distDiff, u_distortionProgress[i]);\n" +
        "            vec2 texCoords1 = baseVector * newDist + u_centerCoords;\n" +
        "            color += texture2D(u_texture0, texCoords1);\n" +
        "        } else if ( u_totalProgress[i] > 0.55 ) {\n" +
        "            float newDist = distUpdate2(distDiff, u_distortionProgress[i]);\n" +
        "            vec2 texCoords2 = baseVector * newDist + u_centerCoords;\n" +
        "            color += texture2D(u_texture1, texCoords2);\n" +
        "        } else {\n" +
        "            float newDist1 = distUpdate1(distDiff, u_distortionProgress[i]);\n" +
        "            vec2 texCoords1 = baseVector * newDist1 + u_centerCoords;\n" +
        "            vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
        "            float newDist2 = distUpdate2(distDiff, u_distortionProgress[i]);\n" +
        "            vec2 texCoords2 = baseVector * newDist2 + u_centerCoords;\n" +
        "            vec4 fadeInColor = texture2D(u_texture1, texCoords2);\n" +
        "            float ratio = ( u_totalProgress[i] - 0.45 ) / 0.1;\n" +
        "            color += fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n" +
        "        }\n" +
        "\n" +
		"    }\n" +
        "\n" +
		"    color /= float(u_sampleCount);\n" +
        "    gl_FragColor.a = 1.0;\n" +
        "    float distanceRatio = max(0.0,  (1.0 - distDiff) * 1.2);\n" +
        "    float tempRatio = min(1.0, u_distortionProgress[0] * distanceRatio);\n" +
        "    float colorR = min(1.0, 2.0*distanceRatio);\n" +
        "    float colorG = min(1.0, 1.5*distanceRatio);\n" +
        "    float colorB = min(1.0, 1.2*distanceRatio);\n" +
        "    gl_FragColor.r = color.r + ( colorR - color.r ) * tempRatio;\n" +
        "    gl_FragColor.g = color.g + ( colorG - color.g ) * tempRatio;\n" +
        "    gl_FragColor.b = color.b + ( colorB - color.b ) * tempRatio;\n" +
		"}";

    /**
     * Both curves are created in init, which must run before updateDistortionParameters. The first
     * covers the first half of total progress and the second covers the second half.
     */
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    /**
     * Explosion centre in texture coordinates, sent as u_centerCoords on every updateUniforms
     * call.
     */
    public float m_fCenterX = 0.5f;
    public float m_fCenterY = 0.5f;

    public DistortionTransition_Explode( Map<String, Object> properties ) {

        super(properties);
    }

    public void init() {

        super.init();

        m_lMaxTransitionDuration = 800000;

        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
    }

    /**
     * Places the samples one step past fStartProgress up to fEndProgress. With start 0.4, end 0.6
     * and 4 samples the step is 0.25, giving totals 0.45, 0.5, 0.55 and 0.6. The first is eased by
     * the first curve at input 0.9, and the rest by the second curve at 0, 0.1 and 0.2.
     * fProgressDiff only reaches getSampleCount.
     */
    public void updateDistortionParameters(float fStartProgress, float fEndProgress, float fProgressDiff) {

        m_sampleCount = getSampleCount(fStartProgress, fEndProgress, fProgressDiff);

        float fTotalProgress;
        float fStepRatio = 1.0f / ((float)m_sampleCount);
        float fDistortionProgress;
        // step position accumulated per sample
        float fStepSum = fStepRatio;
        for ( int i = 0; i < m_sampleCount; i++, fStepSum += fStepRatio ) {

            fTotalProgress = fStartProgress + fStepSum * (fEndProgress-fStartProgress);
            m_TotalProgress[i] = fTotalProgress;
            if ( fTotalProgress < 0.5f ) {
                fDistortionProgress = m_easeFunction1.getEasedValue(fTotalProgress * 2.0f);
            }
            else {
                fDistortionProgress = m_easeFunction2.getEasedValue((fTotalProgress - 0.5f) * 2.0f);
            }
            m_DistortionProgress[i] = fDistortionProgress;
        }
    }

    /**
     * Only the centre is set here. Its location is looked up by name on each call, and glUniform2f
     * writes to the program currently in use.
     */
    public void updateUniforms() {

        int nCenterLoc;

        // custom uniform, center coords
        nCenterLoc = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f(nCenterLoc, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);
    }

    public String getFragmentShaderCode() {

        // The returned shader averages the per-sample colours. Samples below total 0.45 read
        // u_texture0, samples above 0.55 read u_texture1, and samples in between blend both by (t
        // − 0.45)/0.1, so t = 0.5 mixes them equally. The average is then pulled toward
        // (min(1,2r), min(1,1.5r), min(1,1.2r)), where r = max(0, 1.2·(1 − d)), by the amount
        // min(1, u_distortionProgress[0]·r). At the centre r = 1.2, so that target is white.
        return FRAGMENT_EXPLODE;
    }
}
