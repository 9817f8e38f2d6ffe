/*
 * Renders a two-texture transition as a blurred zoom. Each fragment averages u_sampleCount
 * samples, one for each progress point across the frame's progress interval.
 * updateDistortionParameters fills the per-sample total and distortion progress, and
 * updateUniforms supplies the zoom center. In the shader, samples with total progress below 0.45
 * read u_texture0, samples above 0.55 read u_texture1, and samples in between crossfade the two.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Magnify extends DistortionTransition_SinglePlane {

    /**
     * Both distUpdate bodies move an axis offset d from the center toward a cubic target, weighted
     * by that step's distortion progress; offsets 0 and ±0.5 stay fixed. The first target is
     * (2d)^3/2, so at full progress d = 0.25 reads from 0.0625, pulling samples inward and
     * enlarging the image. The second is (1 + (2d - 1)^3)/2 for positive d, mirrored for negative
     * d, so 0.25 reads from 0.4375 and the image shrinks. At total progress 0.5 the crossfade
     * ratio is (0.5 - 0.45) / 0.1 = 0.5. Defining _REVERS_UPDATE_FUNCTION swaps the two bodies'
     * names.
     */
    public static final String FRAGMENT_MAGNIFY =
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

            "    float distR = dist * 2.0;\n" +
            "    float newDist;\n" +
            "    newDist = ( distR * distR * distR ) / 2.0;\n" +

            "    return (dist + (newDist - dist) * u_distortionProgress[step]);\n" +
            "}\n" +
            " \n" +
            
            "#ifndef _REVERS_UPDATE_FUNCTION\n"+
            "float distUpdate2(float dist, int step) {\n" +
            "#else\n" +
            "float distUpdate1(float dist, int step) {\n" +
            "#endif\n" +
            
            "    float distR = dist * 2.0;\n" +
            "    float newDist;\n" +
            "    if ( dist > 0.0 ) {\n" +
            "        newDist = ( 1.0 + (distR - 1.0) * (distR - 1.0) * (distR - 1.0)) / 2.0;\n" +
            "    } else {\n" +
            "        newDist = -( 1.0 - (1.0 + distR) * (1.0 + distR) * (1.0 + distR)) / 2.0;\n" +
            "    }\n" +

            "    return (dist + (newDist - dist) * u_distortionProgress[step]);\n" +
            "}\n" +
            " \n" +
            "void main(){\n" +
            "    vec4 color = vec4(0.0);\n" +
            "\n" +
            "    float ratio = 0.1;\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        vec2 texCoords = ( v_texCoords - u_centerCoords ); \n" +
            "\n" +
            "        if ( u_totalProgress[i] < 0.45 ) {\n" +
            "            float newX = distUpdate1(texCoords.x, i);\n" +
            "            float newY = distUpdate1(texCoords.y, i);\n" +
            "            vec2 texCoords1 = vec2(newX, newY) + u_centerCoords;\n" +
            "            color += texture2D(u_texture0, texCoords1);\n" +
            "        } else if ( u_totalProgress[i] > 0.55 ) {\n" +
            "            float newX = distUpdate2(texCoords.x, i);\n" +
            "            float newY = distUpdate2(texCoords.y, i);\n" +
            "            vec2 texCoords2 = vec2(newX, newY) + u_centerCoords;\n" +
            "            color += texture2D(u_texture1, texCoords2);\n" +
            "        } else {\n" +
            "            float newX1 = distUpdate1(texCoords.x, i);\n" +
            "            float newY1 = distUpdate1(texCoords.y, i);\n" +
            "            vec2 texCoords1 = vec2(newX1, newY1) + u_centerCoords;\n" +
            "            vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
            "            float newX2 = distUpdate2(texCoords.x, i);\n" +
            "            float newY2 = distUpdate2(texCoords.y, i);\n" +
            "            vec2 texCoords2 = vec2(newX2, newY2) + u_centerCoords;\n" +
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
     * Eases the first half of the progress range into distortion progress; it stays null until
     * init runs.
     */
    public EaseFunction m_easeFunction1;
    /**
     * Eases the second half, using a ReversedEaseFunction wrapped around the same cubic curve as
     * m_easeFunction1.
     */
    public EaseFunction m_easeFunction2;
    /**
     * Zoom center in texture coordinates, sent as u_centerCoords; 0.5, 0.5 is the middle of the
     * texture.
     */
    public float m_fCenterX = 0.5f;
    public float m_fCenterY = 0.5f;

    public DistortionTransition_Magnify( Map<String, Object> effectDescription ) {
        super( effectDescription );
    }

    @Override
    public void init() {
        super.init();
        // This is assigned after super.init(), so it replaces any value the superclass set there.
        m_lMaxTransitionDuration = 800000L;
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction( new EaseFunction.CubicEaseIn() );
    }

    @Override
    public void updateDistortionParameters( float startProgress, float endProgress, float transitionProgress ) {
        // The shader's arrays hold 30 entries, so the sample count must stay within 30.
        m_sampleCount = getSampleCount( startProgress, endProgress, transitionProgress );
        float ratio = 1.0f / m_sampleCount;
        float relativeProgress = ratio;
        // relativeProgress starts at one step rather than zero, so each sample sits at the end of
        // its sub-interval. With start 0.2, end 0.6 and 4 samples, progress is 0.3, 0.4, 0.5 and
        // 0.6; 0.2 itself is never sampled.
        for ( int i = 0 ; i < m_sampleCount; i++, relativeProgress += ratio ) {
            float progress = ( endProgress - startProgress ) * relativeProgress + startProgress;
            m_TotalProgress[i] = progress;
            // Each half of the progress range is stretched to [0, 1] for its ease function. For
            // example, progress 0.3 feeds 0.6 to m_easeFunction1, 0.5 feeds 0 to m_easeFunction2,
            // and 0.6 feeds 0.2.
            float easedValue = progress < 0.5 ? m_easeFunction1.getEasedValue( progress * 2.0f ) :
                                                m_easeFunction2.getEasedValue( ( progress - 0.5f ) * 2.0f );
            m_DistortionProgress[i] = easedValue;
        }
    }

    @Override
    public void updateUniforms() {
        // The location is looked up by name on every call, and each GL call is followed by
        // GLRenderThread.checkGlError tagged with that call's name.
        int centerCoordsLocation = GLES20.glGetUniformLocation( mProgramObject, "u_centerCoords" );
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f( centerCoordsLocation, m_fCenterX, m_fCenterY  );
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        // The returned source is compiled as-is, so the arrays and uniform names it declares must
        // match what the Java side fills and uploads.
        return FRAGMENT_MAGNIFY;
    }



}
