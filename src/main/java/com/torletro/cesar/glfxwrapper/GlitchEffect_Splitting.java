/*
 * Fills the broken-texture buffer with a per-texel offset map that moves one or two full-height
 * vertical strips sideways, leaving the rest at the byte that encodes zero offset. Each
 * generateBroken call picks one of three layouts, never the same as the previous call. It encodes
 * each strip's offset as bytes biased by 128, gives the strip a random alpha of 0 or 128, and
 * uploads the result if a texture name exists.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class GlitchEffect_Splitting extends GlitchEffect_Tearing {

    public static int TYPE_COUNT = 3;

    //----------------------------------------
    public GlitchEffect_Splitting( Map<String, Object> p_descriptor ) {
        super( p_descriptor );
    }

    //----------------------------------------
    @Override
    public void generateBroken() {

        // -128 is the unsigned byte 128, so every channel of every texel starts at the zero-offset
        // value.
        Arrays.fill(m_BrokenData,(byte)-128);

        int testCount;
        int w=m_nBrokenWidth, h=m_nBrokenHeight;
        int i0, k, iOffsetX;

        int xxPos[]={0,0,0,0};
        int yyPos[]={0,0,0,0};
        int ww[]={0,0,0,0};
        int hh[]={0,0,0,0};
        int ofX[]={0,0,0,0};
        int ofY[]={0,0,0,0};

        int type = m_Random.nextInt(TYPE_COUNT);
        // Bumping a repeated draw to the next type means no layout appears twice in a row; for
        // example, a previous 2 and a draw of 2 give 0.
        if ( type == m_nPrevType ) {
            type += 1;
            type %= TYPE_COUNT;
        }
        m_nPrevType = type;

        if( type == 0 ) {
            // One strip at the left edge
            testCount = 1;
            ofX[0] = 0;
            ofY[0] = 0;
            // nextInt(w) is 0 to w-1, so a width of 600 gives strips 200 to 299 texels wide, from
            // a third to about half of the image.
            ww[0] = (w*2 + m_Random.nextInt(w)*1)/6;
            hh[0] = h;
            xxPos[0] = 0;
            yyPos[0] = 0;

            ofX[0] = w-ww[0]-xxPos[0];
            ofY[0] = 0;

        } else if( 1 == type ) {
            // Two strips at both edges, swapped
            testCount = 2;
            ofX[0] = 0;
            ofY[0] = 0;
            // The divisor of 9 makes each strip narrower; a width of 600 gives 133 to 199 texels.
            ww[0] = (w*2 + m_Random.nextInt(w)*1)/9;
            hh[0] = h;
            xxPos[0] = 0;
            yyPos[0] = 0;

            ofX[1] = 0;
            ofY[1] = 0;
            ww[1] = (w*2 + m_Random.nextInt(w)*1)/9;
            hh[1] = h;
            xxPos[1] = w-ww[1];
            yyPos[1] = 0;

            // calc offset [pos 0]
            ofX[0] = xxPos[1]-xxPos[0];
            ofY[0] = 0;
            // calc offset [pos 1]
            ofX[1] = xxPos[0]-xxPos[1];
            ofY[1] = 0;
        } else {
            // One strip at the right edge
            testCount = 1;
            ofX[0] = 0;
            ofY[0] = 0;
            ww[0] = (w*2 + m_Random.nextInt(w)*1)/6;
            hh[0] = h;
            xxPos[0] = w - ww[0];
            yyPos[0] = 0;

            ofX[0] = 0-xxPos[0];
            ofY[0] = 0;
        }

        // calc color byte
        byte offsetBX, offsetBY;
        int d;
        int alpha;
        for( int aa=0; aa<testCount; aa++ ) {
            // x and y offsets are scaled by 255 over the texture size and raised by 128, so an
            // offset of 0 encodes as 128; y offsets are 0 in every layout.
            offsetBX = (byte) ((ofX[aa] * 255) / w + 128);
            offsetBY = (byte) ((ofY[aa] * 255) / h + 128);
            d = m_Random.nextInt(2);
            if (0 == d)
                alpha = 0;
            else
                alpha = -128;

            // Row-major with 4 bytes per texel: i0 points at the strip's first row, and iOffsetX
            // moves to its left column.
            i0 = yyPos[aa]*w*4;
            iOffsetX = xxPos[aa]*4;
            for ( int i = 0 ; i < hh[aa] ; i++ ) {
                k = i0 + iOffsetX;
                for ( int j = 0 ; j < ww[aa] ; j++ ) {
                    m_BrokenData[k] = offsetBX;    k++;
                    m_BrokenData[k] = offsetBY;    k++;
                    m_BrokenData[k] = (byte)-128;    k++;
                    m_BrokenData[k] = (byte)alpha;    k++;
                }
                i0 += w*4;
            }
        }

        if ( m_BrokenTexture[0] > 0 ) {
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_BrokenTexture[0] );

            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_nBrokenWidth, m_nBrokenHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap( m_BrokenData ) );

            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT );

            // NEAREST keeps each texel's encoded offset exact instead of blending offsets across
            // strip borders.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
        }
    }

    //----------------------------------------
    @Override
    public void init() {
        super.init();

        m_nSeed = 2600;
    }

}
