/*
 * Renders a transition in which the outgoing frame magnifies about a center point while the
 * incoming frame slides in from the right, averaging several sub-frame samples into each output
 * pixel. Once per frame, updateDistortionParameters fills one progress value per sample. The base
 * class uploads the sample count and its two shared arrays, then calls updateUniforms for the
 * center, the shift values and the aspect ratio, and the fragment shader reads them all. Entries
 * past m_sampleCount are never uploaded.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_MagnifyShift extends DistortionTransition_SinglePlane
{
    /**
     * Each sample pulls the pixel's offset from the center toward it: distUpdate mixes an offset d
     * with 4d³ by the distortion weight, so at weight 1 an offset of 0.25 reads from 0.0625 while
     * 0.5 stays at 0.5. The shift then moves x left. Where x falls to 0 or below, 1 is added and
     * the incoming texture is read instead, e.g. x 0.2 with shift 0.3 reads u_texture1 at 0.9.
     */
    public final static String FRAGMENT_MAGNIFY_SHIFT = "" +
        "#extension GL_OES_EGL_image_external : require\n" +
        "precision highp float;\n" +
        "varying vec2 v_texCoords;\n" +
        "uniform sampler2D u_texture0;\n" +
        "uniform sampler2D u_texture1;\n" +
        "uniform int u_sampleCount;\n" +
        "uniform float u_totalProgress[" + _MAX_SAMPLE_COUNT_FOR_PRODUCTION + "];\n" +
        "uniform float u_distortionProgress[" + _MAX_SAMPLE_COUNT_FOR_PRODUCTION + "];\n" +
        "uniform float u_warpingProgress[" + _MAX_SAMPLE_COUNT_FOR_PRODUCTION + "];\n" +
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
        "        vec2 newCoords = vec2(newX, newY) + u_centerCoords;\n" +
        "        newCoords.x -= u_warpingProgress[i];\n" +
        "        if ( newCoords.x > 0.0 ) {\n" +
        "            color += texture2D(u_texture0, newCoords);\n" +
        "        } else {\n" +
        "            newCoords.x += 1.0;\n" +
        "            color += texture2D(u_texture1, newCoords);\n" +
        "        }\n" +
        "\n" +
        "    }\n" +
        "\n" +
        "    gl_FragColor = color / float(u_sampleCount);\n" +
        "}";

    /**
     * Distortion center in texture coordinates, the middle of the frame by default.
     */
    public float m_fCenterX = .5f;
    public float m_fCenterY = .5f;
    /**
     * Per-sample horizontal shift, sized for the production maximum so any sample count fits.
     */
    public float[] m_WarpingProgress = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
    /**
     * Both ease functions are assigned in init(), which runs from the base constructor; they carry
     * no initializer, so this class's field initializers, which run afterwards, do not overwrite
     * them.
     */
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    public DistortionTransition_MagnifyShift(Map<String, Object> valueMap)
    {
        super(valueMap);
    }

    @Override
    public void init()
    {
        super.init();

        // Caps the transition at 800 ms, in microseconds like the timestamps prepare() reads.
        m_lMaxTransitionDuration = 800 * 1000L;
        m_easeFunction1 = new EaseFunction.QuadraticEaseInOut();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.QuadraticEaseInOut());
    }

    @Override
    public void updateDistortionParameters(float fStartProgress, float fProgress, float fProgressPerFrame)
    {
        m_sampleCount = getSampleCount(fStartProgress, fProgress, fProgressPerFrame);
        float ratio = 1f / m_sampleCount;
        float progress = ratio;
        for (int i = 0; i < m_sampleCount; i++) {
            // Sample i sits at the fraction (i+1)/n of the frame's progress interval, so the last
            // sample equals fProgress; start 0.4, end 0.5 and 5 samples give 0.42, 0.44, 0.46,
            // 0.48 and 0.5.
            float p = (fProgress - fStartProgress) * progress + fStartProgress;
            m_TotalProgress[i] = p;

            float f;
            // The distortion weight is driven in two halves, each remapped to an input of 0..1: p
            // 0.25 feeds 0.5 into m_easeFunction1, and p 0.75 feeds 0.5 into the reversed function
            // in m_easeFunction2.
            if ( p < 0.5 ) {
                f = m_easeFunction1.getEasedValue(p * 2);
            } else {
                f = m_easeFunction2.getEasedValue((p - 0.5f) * 2);
            }
            m_DistortionProgress[i] = f;
            // The shift uses the whole 0..1 progress, so the incoming frame slides across over the
            // entire transition.
            m_WarpingProgress[i] = m_easeFunction1.getEasedValue(p);
            progress += ratio;
        }
    }

    @Override
    public void updateUniforms()
    {
        int handle = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform2f(handle, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f");

        handle = GLES20.glGetUniformLocation(mProgramObject, "u_warpingProgress");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // Uploads only the entries computed for this frame.
        GLES20.glUniform1fv(handle, m_sampleCount, m_WarpingProgress, 0);
        GLRenderThread.checkGlError("glUniform1fv");

        handle = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // Width and height are divided as floats, so integer division cannot truncate the ratio.
        GLES20.glUniform1f(handle, (float)mViewWidth / (float)mViewHeight);
        GLRenderThread.checkGlError("glUniform2f");
    }

    @Override
    public String getFragmentShaderCode()
    {
        return FRAGMENT_MAGNIFY_SHIFT;
    }
}
