/*
 * Renders the same sampled two-texture transition as a radial warp. Each fragment's distance from
 * u_centerCoords is remapped along its own direction, which makes the zoom circular instead of
 * per-axis. updateDistortionParameters fills the per-sample total and distortion progress with
 * eased values, and updateUniforms supplies the center. The shader averages u_sampleCount samples
 * and crossfades between textures while total progress is between 0.45 and 0.55.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Magnify2 extends DistortionTransition_SinglePlane {

    /**
     * Both distUpdate bodies evaluate scale·d³ + scale·d² + (1 - 2·scale)·d in nested form, which
     * leaves d = 0 and d = 1 unchanged. The first uses scale = 0.5 × distortion progress and
     * clamps at zero, so at full progress d = 0.5 reads from 0.1875 and the image enlarges. The
     * second uses scale = -0.6 × progress, so d = 0.5 reads from 0.875 and the image shrinks. At
     * the center the direction vector is zero, which avoids dividing by a zero length. Defining
     * _REVERS_UPDATE_FUNCTION swaps the two bodies' names.
     */
    public static final String FRAGMENT_MAGNIFY_2 =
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
            "#ifndef _REVERS_UPDATE_FUNCTION\n"+
            "float distUpdate1(float dist, int step) {\n" +
            "#else\n" +
            "float distUpdate2(float dist, int step) {\n" +
            "#endif\n" +

            "    float scale = u_distortionProgress[step] * 0.5;\n" +
            "    float scale2 = 1.0 - scale - scale;\n" +

            "    float Dist1 = scale * dist;\n" +
            "    float Dist2 = ( Dist1 + scale ) * dist;\n" +
            "    return max((( Dist2 + scale2 ) * dist), 0.0);\n" +
            "}\n" +
            " \n" +

            "#ifndef _REVERS_UPDATE_FUNCTION\n"+
            "float distUpdate2(float dist, int step) {\n" +
            "#else\n" +
            "float distUpdate1(float dist, int step) {\n" +
            "#endif\n" +

            "    float scale = u_distortionProgress[step] * -0.6;\n" +
            "    float scale2 = 1.0 - scale - scale;\n" +

            "    float Dist1 = scale * dist;\n" +
            "    float Dist2 = ( Dist1 + scale ) * dist;\n" +
            "    return (( Dist2 + scale2 ) * dist);\n" +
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
            "            float newDist = distUpdate1(distDiff, i);\n" +
            "            vec2 texCoords1 = baseVector * newDist + u_centerCoords;\n" +
            "            color += texture2D(u_texture0, texCoords1);\n" +
            "        } else if ( u_totalProgress[i] > 0.55 ) {\n" +
            "            float newDist = distUpdate2(distDiff, i);\n" +
            "            vec2 texCoords2 = baseVector * newDist + u_centerCoords;\n" +
            "            color += texture2D(u_texture1, texCoords2);\n" +
            "        } else {\n" +
            "            float newDist1 = distUpdate1(distDiff, i);\n" +
            "            vec2 texCoords1 = baseVector * newDist1 + u_centerCoords;\n" +
            "            vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
            "            float newDist2 = distUpdate2(distDiff, i);\n" +
            "            vec2 texCoords2 = baseVector * newDist2 + u_centerCoords;\n" +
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
     * Eases the first half of the progress range; it is created in init, not at declaration.
     */
    public EaseFunction m_easeFunction1;
    /**
     * Eases the second half through a ReversedEaseFunction wrapped around the cubic ease-in.
     */
    public EaseFunction m_easeFunction2;
    /**
     * Radial center in texture coordinates, uploaded as u_centerCoords; 0.5, 0.5 is the texture
     * middle.
     */
    public float m_fCenterX = 0.5f;
    public float m_fCenterY = 0.5f;

    public DistortionTransition_Magnify2( Map<String, Object> effectDescription ) {
        super( effectDescription );
    }

    @Override
    public void init() {
        super.init();
        // This is assigned after super.init(), so it overrides any value set there.
        m_lMaxTransitionDuration = 800000L;
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction( new EaseFunction.CubicEaseIn() );
    }

    @Override
    public void updateDistortionParameters( float startProgress, float endProgress, float transitionProgress ) {
        // The count is used both as the loop bound and as the divisor of the step, and the shader
        // arrays allow at most 30.
        m_sampleCount = getSampleCount( startProgress, endProgress, transitionProgress );
        float ratio = 1.0f / m_sampleCount;
        float relativeProgress = ratio;
        // Samples start one step in: with start 0 and end 0.4 at 2 samples, progress is 0.2 and
        // 0.4.
        for ( int i = 0 ; i < m_sampleCount; i++, relativeProgress += ratio ) {
            float progress = ( endProgress - startProgress ) * relativeProgress + startProgress;
            m_TotalProgress[i] = progress;
            // Progress below 0.5 is doubled for m_easeFunction1; otherwise 0.5 is subtracted and
            // the result doubled for m_easeFunction2. For example, 0.75 becomes 0.5.
            float easedValue = progress < 0.5 ? m_easeFunction1.getEasedValue( progress * 2.0f ) :
                                                m_easeFunction2.getEasedValue( ( progress - 0.5f ) * 2.0f );
            m_DistortionProgress[i] = easedValue;
        }
    }

    @Override
    public void updateUniforms() {
        // Each GL call is followed by GLRenderThread.checkGlError tagged with that call's name.
        int centerCoordsLocation = GLES20.glGetUniformLocation( mProgramObject, "u_centerCoords" );
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f( centerCoordsLocation, m_fCenterX, m_fCenterY  );
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        // The uniform names in this source must match the ones looked up on the Java side.
        return FRAGMENT_MAGNIFY_2;
    }

}
