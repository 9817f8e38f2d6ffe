/*
 * Draws a horizontal glitch bar that slides up the frame during each sweep.
 * updateDistortionParameters works out the bar's top and bottom in texture y coordinates from the
 * shift, range and frequency parameters. updateUniforms then passes those two edges to the
 * fragment shader. Inside the bar, the shader blends each pixel toward the pixel in the same
 * column at the bar's middle row. The sweep period is computed on the first update after init and
 * reused until init runs again.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import app.gl.render.GLRenderThread;

import java.util.Map;

public class GlitchEffect_BlurBar extends DistortionEffect_SinglePlane
{
    /**
     * Inside the bar, the mix ratio grows from 0.5 at u_barStart to 1.0 at u_barStop, so pixels
     * nearer u_barStop take more of the middle-row color. Pixels outside the bar pass through
     * unchanged.
     */
    public static final String FRAGMENT_BLUR_BAR = "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture0;\n"
            + "uniform float u_barStart;\n"
            + "uniform float u_barStop;\n"
            + "uniform int u_sampleCount;\n"
            + "uniform float u_totalProgress[30];\n"
            + "uniform float u_distortionProgress[30];\n"
            + "\n"
            + "void main(){\n"
            + "    if (( v_texCoords.y > u_barStart ) && ( v_texCoords.y < u_barStop )) {\n"
            + "        vec4 srcColor = texture2D(u_texture0, v_texCoords);\n"
            + "        vec4 blurColor = texture2D(u_texture0, vec2(v_texCoords.x, (u_barStart + u_barStop) / 2.0));\n"
            + "        float ratio = ( v_texCoords.y - u_barStart ) / ( u_barStop - u_barStart );\n"
            + "        ratio = ratio * 0.5 + 0.5;\n"
            + "        gl_FragColor = mix(srcColor, blurColor, ratio);\n"
            + "    } else {\n"
            + "        gl_FragColor = texture2D(u_texture0, v_texCoords);\n"
            + "    }\n"
            + "}";

    /**
     * Base period in microseconds. It is divided by the frequency parameter to get the shift
     * duration.
     */
    public static long DEFAULT_SHIFT_DURATION = 1000000;

    public EaseFunction        m_easeFunction;
    /**
     * Length of one bar sweep in microseconds. A value of -1 means not yet computed, and the next
     * update derives it.
     */
    public long                m_lJitterDuration;
    /**
     * Bar edges in texture y coordinates. They are written by updateDistortionParameters and read
     * by updateUniforms.
     */
    public float               m_fBlurStart;
    public float               m_fBlurStop;

    public GlitchEffect_BlurBar ( Map<String, Object> map )
    {
        super( map );
    }
    /**
     * Initialize the ease function and reset the jitter duration
     */
    @Override
    public void init ()
    {
        super.init();
        m_easeFunction   = new EaseFunction.CubicEaseInOut();
        // Setting -1 makes the next updateDistortionParameters call recompute the sweep period.
        m_lJitterDuration = -1;
    }
    /**
     * Update parameter
     * @param currTimeStampUs Current position in microsecond
     * @param beginTimeStampUs Effect begin time stamp in microsecond
     * @param endTimeStampUs   Effect end time stamp in microsecond
     * @param intervalUs The time interval to next animation frame for looping effect.
     */
    @Override
    public void updateDistortionParameters ( long currTimeStampUs , long beginTimeStampUs , long endTimeStampUs , long intervalUs , float idleRatio , float durationTimes )
    {
        long nDuration = (endTimeStampUs - beginTimeStampUs);
        FrameProgress frameProgress = getFrameProgress(
                                                    currTimeStampUs , beginTimeStampUs  , endTimeStampUs ,
                                                    intervalUs , nDuration );
        float fCurrProgress = frameProgress.m_fStartProgress;
        m_sampleCount = getSampleCount( frameProgress.m_fStartProgress , frameProgress.m_fStopProgress , frameProgress.m_fFrameDurationToProgressRatio );

        FloatParam currentShift = (FloatParam) mGLFX.getParameter( "IDS_Vi_Param_Glitch_Shift_Name" );
        FloatParam range        = (FloatParam) mGLFX.getParameter( "IDS_Vi_Param_Glitch_Range_Name" );
        // This is the lowest bar position. With shift 0.5 and range 0.4 it gives 0.3, and the
        // eased sweep then moves the bar from 0.3 up to 0.3 + 0.4 = 0.7.
        float     barStart        = currentShift.getValue() * (1 - range.getValue());

        if ( -1 == m_lJitterDuration )
        {
            FloatParam freqParam = (FloatParam) mGLFX.getParameter( "IDS_Vi_Param_Frequency_Name" );
            float     freq      = freqParam.getValue();
            // The +0.001 keeps a zero frequency from dividing by zero. For example, freq 2 gives
            // about 499,750 us; a 3,000,000 us effect then fits floor(6.003) = 6 sweeps of 500,000
            // us each.
            long lShiftDuration = (long) ( DEFAULT_SHIFT_DURATION / ( freq + .001f ) );
            long lJitterTimes   = (long) (Math.floor( (double) nDuration / (double) lShiftDuration ));
            // If one shift outlasts the whole effect, a single sweep covers the whole effect.
            lJitterTimes = ( lJitterTimes <= 0 ) ? 1 : lJitterTimes;
            m_lJitterDuration = nDuration / lJitterTimes;
        }

        long lTimeStamp = currTimeStampUs - beginTimeStampUs;
        // Folds elapsed time into the current sweep. Because the test is strict, a time exactly on
        // a sweep boundary keeps the full length and gives progress 1 rather than 0.
        while ( lTimeStamp > m_lJitterDuration )
        {
            lTimeStamp -= m_lJitterDuration;
        }

        float fProgress  = m_easeFunction.getEasedValue( (float)lTimeStamp / (float)m_lJitterDuration );
        m_fBlurStart         = barStart + fProgress * range.getValue();

        float fExtLength;
        // Bar thickness ramps from 0 to 0.1 over the first 20% of the sweep, holds at 0.1, then
        // shrinks back to 0 over the last 20%. For example, progress 0.1 and progress 0.9 both
        // give 0.05.
        if (fProgress < 0.2)
        {
            fExtLength = 0.1f * (fProgress / 0.2f);
        }
        else if (fProgress > 0.8)
        {
            fExtLength = 0.1f * ((1f - fProgress) / (1f - 0.8f));
        }
        else
        {
            fExtLength = 0.1f;
        }

        m_fBlurStop = m_fBlurStart + fExtLength;

        // Only slot 0 is filled, which matches getMaxSampleCount returning 1. It holds the
        // whole-effect progress and the eased sweep progress.
        m_TotalProgress[0] = fCurrProgress;
        m_DistortionProgress[0] = fProgress;
    }

    /**
     * Update uniform variable that used in shader
     */
    @Override
    public void updateUniforms()
    {
        // Base uniforms are set first, then the two bar edges from the latest
        // updateDistortionParameters call.
        super.updateUniforms();

        int handle = GLES20.glGetUniformLocation(mProgramObject, "u_barStart");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(handle , m_fBlurStart );
        GLRenderThread.checkGlError("glUniform1f");
        handle = GLES20.glGetUniformLocation(mProgramObject, "u_barStop");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(handle , m_fBlurStop );
        GLRenderThread.checkGlError("glUniform1f");
    }
    /**
     * Return custom shader source
     * @return Return shader source string
     */
    @Override
    public String getFragmentShaderCode ()
    {
        return FRAGMENT_BLUR_BAR;
    }
    /**
     * Get the max sample count
     * @param enablePIP supported PIP
     * @return type of int, count of  the total sample.
     */
    @Override
    public int getMaxSampleCount(boolean enablePIP) { return 1; }

}
