/*
 * Renders a two-texture transition that combines the per-axis cubic zoom with a rotation about
 * u_centerCoords, averaging u_sampleCount samples per fragment. updateDistortionParameters fills
 * the per-sample total, distortion and warping progress. updateUniforms then uploads the center,
 * the warping values and the view aspect ratio, so it needs updateDistortionParameters to have run
 * first for the same frame. Samples switch from u_texture0 to u_texture1 at total progress 0.5,
 * with no crossfade.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_MagnifyRotation extends DistortionTransition_SinglePlane {

    /**
     * distUpdate pulls each axis offset d toward (2d)^3/2 by the step's distortion progress. The
     * angle is the warping progress × 2π, and the matrix maps (x, y) to (x·cos r + y·sin r, y·cos
     * r - x·sin r). x is multiplied by u_aspectRatio before rotating and divided after, so the
     * turn is computed with both axes scaled to the view's width and height; on a view twice as
     * wide as tall, an x offset of 0.1 becomes 0.2 during the rotation.
     */
    public static final String FRAGMENT_MAGNIFY_ROTATION =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform float u_warpingProgress[30];\n" +
            "uniform vec2 u_centerCoords;\n" +
            "uniform float u_aspectRatio;\n" +
            "\n" +
            "float distUpdate(float dist, int step) {\n" +
            "    float distR = dist * 2.0;\n" +
            "    float newDist;\n" +
            "    newDist = ( distR * distR * distR ) / 2.0;\n" +
            "    return (dist + (newDist - dist) * u_distortionProgress[step]);\n" +
            "}\n" +
            " \n" +
            "void main(){\n" +
            "    vec4 color = vec4(0.0);\n" +
            "    vec2 texCoords = ( v_texCoords - u_centerCoords ); \n" +
            "\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        float newX = distUpdate(texCoords.x, i);\n" +
            "        float newY = distUpdate(texCoords.y, i);\n" +
            "        vec2 rotateCoords = vec2(newX, newY);\n" +
            "        float rotation = u_warpingProgress[i] * 3.1415926 * 2.0;\n" +
            "        float s = sin(-rotation);\n" +
            "        float c = cos(-rotation);\n" +
            "        rotateCoords.x *= u_aspectRatio;\n" +
            "        rotateCoords = vec2(dot(rotateCoords, vec2(c, -s)), dot(rotateCoords, vec2(s, c)));\n" +
            "        rotateCoords.x /= u_aspectRatio;\n" +
            "        rotateCoords += u_centerCoords;\n" +
            "        if ( u_totalProgress[i] < 0.5 ) {\n" +
            "            color += texture2D(u_texture0, rotateCoords);\n" +
            "        } else {\n" +
            "            color += texture2D(u_texture1, rotateCoords);\n" +
            "        }\n" +
            "\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = color / float(u_sampleCount);\n" +
            "}";
    
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;
    public float m_fCenterX = 0.5f;
    public float m_fCenterY = 0.5f;
    /**
     * Sized to match u_warpingProgress[30]; only the first m_sampleCount entries are written and
     * uploaded each frame.
     */
    public float [] m_WarpingProgress = new float[30];

    public DistortionTransition_MagnifyRotation( Map<String, Object> effectDescription ) {
        super( effectDescription );
    }

    @Override
    public void init() {
        super.init();
        // This is assigned after super.init(), so it replaces any value the superclass set there.
        m_lMaxTransitionDuration = 1000000L;
        // Quadratic in-out easing; m_easeFunction1 drives both the first half of distortion and
        // all of the warping.
        m_easeFunction1 = new EaseFunction.QuadraticEaseInOut();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction( new EaseFunction.QuadraticEaseInOut() );
    }

    @Override
    public void updateDistortionParameters( float startProgress, float endProgress, float transitionProgress ) {
    	m_sampleCount = getSampleCount( startProgress, endProgress, transitionProgress );
        float ratio = 1.0f / m_sampleCount;
        float relativeProgress = ratio;
        for ( int i = 0 ; i < m_sampleCount; i++, relativeProgress += ratio ) {
            float progress = ( endProgress - startProgress ) * relativeProgress + startProgress;
            m_TotalProgress[i] = progress;
            float easedValue = progress < 0.5 ? m_easeFunction1.getEasedValue( 2.0f * progress ) :
                                                m_easeFunction2.getEasedValue( ( progress - 0.5f ) * 2.0f );
            m_DistortionProgress[i] = easedValue;
            // Warping eases the whole, unscaled progress, so the angle keeps changing across the
            // transition while distortion rises and falls within each half. For example, progress
            // 0.3 feeds 0.6 to the distortion easing but 0.3 to the warping easing.
            m_WarpingProgress[i] = m_easeFunction1.getEasedValue( progress );
        }
    }

    @Override
    public void updateUniforms() {
        int centerCoordsLocation = GLES20.glGetUniformLocation( mProgramObject, "u_centerCoords" );
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f( centerCoordsLocation, m_fCenterX, m_fCenterY  );
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);

        int warpingProgressLocation = GLES20.glGetUniformLocation( mProgramObject, "u_warpingProgress" );
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        // Only m_sampleCount values are sent, which are exactly the entries
        // updateDistortionParameters filled this pass.
        GLES20.glUniform1fv( warpingProgressLocation, m_sampleCount, m_WarpingProgress, 0 );
        GLRenderThread.checkGlError("glUniform1fv", new Object[0]);

        int aspectRatioLocation = GLES20.glGetUniformLocation( mProgramObject, "u_aspectRatio" );
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        // The float cast makes the division floating-point.
        GLES20.glUniform1f( aspectRatioLocation,  mViewWidth / (float) mViewHeight  );
        GLRenderThread.checkGlError("glUniform1f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_MAGNIFY_ROTATION;
    }



}
