/*
 * Builds a 2D grey noise texture in which some rows carry bright horizontal scratch runs. A row
 * gets scratches when a sum of three sinusoids of its position, with random amplitudes, exceeds a
 * threshold, and the amount over the threshold sets how much the scratch texels are brightened.
 * genIndex and genLength draw the lengths of the dark gaps and lit runs in units of one sixteenth
 * of the width.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Random;

public class GlitchEffect_ScratchNoise extends GlitchEffect_LineNoise {
    public GlitchEffect_ScratchNoise( Map<String, Object> p_descriptor ) {
        super( p_descriptor );
    }

    public static int genIndex(int width, Random rnd){
        // index in range: (-width * 6f, -width * 2.5f]
        return (int)( - width * (rnd.nextFloat() * 3.5f + 2.5f) );
    }
    public static int genLength(int width, Random rnd){
        // length in range: [width * 0.6f, width)
        return (int)( width * (rnd.nextFloat() * 0.4f + 0.6f) );
    }

    //----------------------------------------
    @Override
    public void generateDisturbance() {
        // Random amplitudes lie in [1.6, 2.0), [1.2, 1.6) and [1.1, 1.5), so c reaches at most
        // about 5.1 / 6 = 0.85.
        double n1 = m_Random.nextDouble() * 0.4 + 0.8 + 0.8;
        double n2 = m_Random.nextDouble() * 0.4 + 0.8 + 0.4;
        double n3 = m_Random.nextDouble() * 0.4 + 0.8 + 0.3;

        float threshold = 0.25f;

        float colorRate = 0.6f;
        float colorOffset = 0.2f;

        // For a width of 512, nCount is 32, so gaps last 80 to 191 texels and lit runs 19 to 31
        // texels.
        int nCount = mDisturbanceDataWidth / 16;
        for( int y = 0; y < mDisturbanceDataHeight; y++ ) {
            // t spans one full turn over the height and the frequencies 3, 6 and 12 are whole
            // numbers, so the last row joins the first smoothly under GL_REPEAT.
            double t = y * Math.PI * 2 / (double)mDisturbanceDataHeight;
            double c1 = Math.sin(0.3 + 3.0 * t) * n1;
            double c2 = Math.cos(0.45 + 6.0 * t) * n2;
            double c3 = Math.sin(0.75 + 12.0 * t) * n3;
            float c = (float) (c1 + c2 + c3) / 6.0f;
            int i = y*mDisturbanceDataWidth;
            if (c > threshold) {
                if (c > 0) {
                    c -= threshold;
                } else {
                    c += threshold;
                }

                int pos = genIndex(nCount, m_Random);
                int len = genLength(nCount, m_Random);
                // Starts at a random point in the gap-plus-run cycle, so scratches do not line up
                // at the left edge.
                int scratchIndex = pos + m_Random.nextInt(len - pos);
                for (int x = 0; x < mDisturbanceDataWidth; x++) {
                    // Base grey lies in [0.2, 0.8), or bytes 51 to 203; texels in a lit run add c
                    // × 4 and are clamped to 1, so c = 0.6 after the threshold saturates them.
                    float t2 = colorOffset + m_Random.nextFloat()*colorRate;
                    if (scratchIndex>=0){
                        t2 += c*4;
                        if (t2<0)
                            t2=0;
                        else if (t2>1)
                            t2=1;
                    }
                    scratchIndex++;
                    if (scratchIndex>=len){
                        scratchIndex = genIndex(nCount, m_Random);
                        len = genLength(nCount, m_Random);
                    }
                    byte grey = (byte) (t2 * 255);
                    byte r = grey;
                    m_DisturbanceData[i*4] = r;
                    i++;
                }
            } else {
                for(int x=0;x<mDisturbanceDataWidth;x++ ) {
                    float t2 = colorOffset + m_Random.nextFloat()*colorRate;
                    byte grey = (byte) (t2*255);
                    byte r = grey;
                    m_DisturbanceData[i*4] = r;
                    i++;
                }
            }
        }

        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0] );

            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mDisturbanceDataWidth, mDisturbanceDataHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap( m_DisturbanceData ) );

            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );

            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        }
    }

    //----------------------------------------
    @Override
    public void init() {
        super.init();

        // Assigning the scroll step here sets the rate that updateParameters uses.
        m_fDisturbanceShiftStep = -0.02f;

        m_nSeed = 8641;
    }

}
