/*
 * Renders a broken-screen glitch from a block map. generateBroken fills a byte buffer in which
 * each texel's red and green bytes hold a horizontal and vertical offset and its alpha picks a
 * tint, then uploads the buffer as the broken texture. The fragment shader shifts each source
 * sample by that offset, scaled by the sample's distortion progress, tints it, and averages the
 * samples. Each generateBroken call uses one of four block layouts, never the one from the
 * previous call, and places one to three rectangles sized from the map's width and height.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class GlitchEffect_Broken extends GlitchEffect_Tearing
{
    /**
     * Subtracting 0.50196 makes a channel holding the 0x80 fill value give about zero offset.
     * Alpha picks the look: under 0.1 is grayscale with contrast stretched 1.3 times around 0.5;
     * the next three bands lift red, green or blue by 0.2 and lower the other two; 0.4 or more is
     * the plain shifted texel. The whole effect runs only when slot 0 or slot 1 has positive
     * progress.
     */
    public static final String FRAGMENT_BROKEN = "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture0;\n"
            + "uniform sampler2D u_broken;\n"
            + "uniform int u_sampleCount;\n"
            + "uniform float u_totalProgress[30];\n"
            + "uniform float u_distortionProgress[30];\n"
            + "\n"
            + "void main(){\n"
            + "    if ( u_sampleCount > 0 ) {\n"
            + "        if (( u_distortionProgress[0] > 0.0 ) || ( u_distortionProgress[1] > 0.0 )) {\n"
            + "            vec4 broken = texture2D(u_broken, v_texCoords);\n"
            + "            vec4 color = vec4(0.0);\n"
            + "            for ( int i = 0; i < u_sampleCount; i++ ) {\n"
            + "                if ( u_distortionProgress[i] > 0.0 ) {\n"
            + "                    vec2 texCoords = v_texCoords + vec2(broken.r-0.50196, broken.g-0.50196) * u_distortionProgress[i];\n"
            + "                    vec4 srcColor = texture2D(u_texture0, texCoords);\n"
            + "                    if (broken.a < 0.1) {\n"
            + "                        float colorLightness = 0.299 * srcColor.r + 0.587 * srcColor.g + 0.114 * srcColor.b;\n"
            + "                        colorLightness = ( colorLightness - 0.5 ) * 1.3 + 0.5;\n"
            + "                        color += vec4(colorLightness, colorLightness, colorLightness, 1.0);\n"
            + "                    } else if (broken.a < 0.2) {\n"
            + "                        color += vec4(srcColor.r+0.2, srcColor.g-0.2, srcColor.b-0.2, 1.0);\n"
            + "                    } else if (broken.a < 0.3) {\n"
            + "                        color += vec4(srcColor.r-0.2, srcColor.g+0.2, srcColor.b-0.2, 1.0);\n"
            + "                    } else if (broken.a < 0.4) {\n"
            + "                        color += vec4(srcColor.r-0.2, srcColor.g-0.2, srcColor.b+0.2, 1.0);\n"
            + "                    } else {\n"
            + "                        color += srcColor;\n"
            + "                    }\n"
            + "                } else {\n"
            + "                    color += texture2D(u_texture0, v_texCoords);\n"
            + "                }\n"
            + "            }\n"
            + "            color /= float(u_sampleCount);\n"
            + "            gl_FragColor = color;\n"
            + "\n"
            + "        } else {\n"
            + "            gl_FragColor = texture2D(u_texture0, v_texCoords);\n"
            + "        }\n"
            + "    } else {\n"
            + "        gl_FragColor = texture2D(u_texture0, v_texCoords);\n"
            + "    }\n"
            + "}";

    /**
     * Number of block layouts to pick from. Value 0, 1 and 2 have their own branches, and any
     * other value takes the three-block branch.
     */
    public static int TYPE_COUNT = 4;

    public GlitchEffect_Broken ( Map<String, Object> map )
    {
        super( map );
    }
    /**
     * Initialize Random
     */
    @Override
    public void init ()
    {
        super.init();
        // This runs after super.init(), so this value replaces any seed set there.
        m_nSeed = 8200;
    }
    /**
     * Fill the broken map with randomly placed displaced blocks and upload it to the broken texture
     */
    @Override
    public void generateBroken ()
    {
        // Every byte starts at 0x80, meaning zero offset and an alpha of about 0.5. The shader's
        // last branch draws such texels as the plain source, so everything outside the blocks is
        // unchanged.
        Arrays.fill( m_BrokenData , ( byte )0x80 );
        int [] xcoord = new int[4];
        int [] ycoord = new int[4];
        int [] width  = new int[4];
        int [] height = new int[4];
        // A repeat of the previous type is bumped to the next type mod TYPE_COUNT, so consecutive
        // calls differ. For example, previous 3 and a draw of 3 gives 0.
        int nType = m_Random.nextInt( TYPE_COUNT );
        if ( nType == m_nPrevType)
        {
            nType++;
            nType %= TYPE_COUNT;
        }
        m_nPrevType = nType;

        int nCount = 2;

        // One wide block. x falls in [0, W/9) and width in [7W/9, 8W/9), so the block ends at or
        // before the right edge.
        if ( 0 == nType )
        {
            xcoord[0] = ( m_Random.nextInt( m_nBrokenWidth ) / 9 );
            ycoord[0] = ( m_Random.nextInt( m_nBrokenHeight ) + 4* m_nBrokenHeight )/16;

            width[0] = ( m_Random.nextInt( m_nBrokenWidth ) + 7* m_nBrokenWidth ) / 9;
            height[0] = ( m_Random.nextInt( m_nBrokenHeight ) + 5* m_nBrokenHeight )/16;

            nCount = 1;
        }
        else if ( 1 == nType )
        {
            // Two blocks: the first hangs from the top row on the left, and the second starts near
            // mid-width and runs down to the bottom edge.
            xcoord[0] = ( m_Random.nextInt( m_nBrokenWidth )+ m_nBrokenWidth ) / 18;
            ycoord[0] = 0;

            width[0] = ( m_Random.nextInt( m_nBrokenWidth ) + 6* m_nBrokenWidth ) / 18;
            height[0] = ( m_Random.nextInt( 4*m_nBrokenHeight )+ 8* m_nBrokenHeight )/16;

            xcoord[1] = ( m_Random.nextInt( m_nBrokenWidth ) + 9* m_nBrokenWidth )/ 18;
            ycoord[1] = ( m_Random.nextInt( m_nBrokenHeight ) + 4* m_nBrokenHeight )/16;

            width[1] = ( m_Random.nextInt( m_nBrokenWidth ) + 6* m_nBrokenWidth ) / 18;
            height[1] =  m_nBrokenHeight - ycoord[1];
            nCount = 2;
        }
        else if ( 2 == nType )
        {
            // Two blocks: the first starts at the left edge in the lower half, and the second runs
            // from a random x to the right edge.
            xcoord[0] = 0;
            ycoord[0] = ( m_Random.nextInt( m_nBrokenHeight ) + 8* m_nBrokenHeight )/16;

            width[0] = ( m_Random.nextInt( 2*m_nBrokenWidth )+ 6* m_nBrokenWidth ) / 9;
            height[0] = ( m_Random.nextInt( m_nBrokenHeight ) + 2* m_nBrokenHeight )/8;

            xcoord[1] = ( m_Random.nextInt( 2*m_nBrokenWidth )+  m_nBrokenWidth )/ 9;
            ycoord[1] = ( m_Random.nextInt( m_nBrokenHeight )+  m_nBrokenHeight )/ 16;

            width[1] = m_nBrokenWidth - xcoord[1];
            height[1] =  ( m_Random.nextInt( m_nBrokenHeight )+2* m_nBrokenHeight )/8 -1;

            nCount = 2;
        }
        else
        {
            // Three blocks: one from the left edge near the top, one reaching the bottom edge, and
            // one reaching the right edge.
            xcoord[0] = 0;
            ycoord[0] = ( m_Random.nextInt( m_nBrokenHeight )+ m_nBrokenHeight )/16;

            width[0] = ( m_Random.nextInt( 2*m_nBrokenWidth )+ 6* m_nBrokenWidth ) / 9;
            height[0] = ( m_Random.nextInt( m_nBrokenHeight ) + 3* m_nBrokenHeight )/16;

            xcoord[1] = ( m_Random.nextInt( 2*m_nBrokenWidth )+ m_nBrokenWidth ) / 18;
            ycoord[1] = (m_Random.nextInt( 1*m_nBrokenHeight ) + 8* m_nBrokenHeight )/16;

            width[1] = ( m_Random.nextInt( 3*m_nBrokenWidth )+2* m_nBrokenWidth ) / 18;
            height[1] = m_nBrokenHeight - ycoord[1];

            xcoord[2] = ( m_Random.nextInt( m_nBrokenWidth ) + 9* m_nBrokenWidth )/ 18;
            ycoord[2] = ( m_Random.nextInt( 2*m_nBrokenHeight )+ 7*m_nBrokenHeight )/16;

            width[2] =  m_nBrokenWidth - xcoord[2];
            height[2] = ( m_Random.nextInt( 3*m_nBrokenHeight )+ 4*m_nBrokenHeight )/16;

            nCount = 3;
        }

        for ( int i = 0; i < nCount; i++ )
        {
            // Each block gets one random tint byte: 0x00, 0x20, 0x40 or 0x60. The shader reads
            // these as about 0, 0.125, 0.25 and 0.38, which land in its grayscale, red, green and
            // blue branches in that order.
            byte bAlpha = ( byte )( m_Random.nextInt( 4 )* 0x20 );
            // The map is row-major RGBA at 4 bytes per texel, so row y starts at byte y*W*4.
            int nRowOffset = ycoord[i]*m_nBrokenWidth*4;
            for ( int y=ycoord[i]; y<ycoord[i]+height[i]; y++ )
            {
                // The offset pulls toward the vertical center by a fifth of the distance. For
                // example, with H = 160, row 0 gives 16*128/80 = 25, plus 128 = 153, and row 159
                // gives (63+80-159)*128/80 = -25, plus 128 = 103.
                byte bNewV = (byte) ( ((y - (m_nBrokenHeight >> 1)) * 4 / 5 + (m_nBrokenHeight >> 1) - y) * 128 / (m_nBrokenHeight >> 1) + 128);
                int nOffset = xcoord[i]*4 + nRowOffset;
                for ( int x=xcoord[i]; x<xcoord[i]+width[i]; x++ )
                {
                    // The same rule applies across x. At full progress the shader samples about
                    // 0.5 + 0.8*(u - 0.5), so each block shows the frame magnified about its
                    // center.
                    byte bNewU = (byte) ( ((x - ( m_nBrokenWidth >> 1 )) * 4 / 5 + ( m_nBrokenWidth >> 1 ) -x) * 128 / ( m_nBrokenWidth >> 1) + 128);
                    m_BrokenData[ nOffset   ] = bNewU;
                    m_BrokenData[ nOffset+1 ] = bNewV;
                    // Blue stays at 0x80 because the shader reads only red, green and alpha from
                    // this map.
                    m_BrokenData[ nOffset+2 ] = (byte)0x80;
                    m_BrokenData[ nOffset+3 ] = bAlpha;
                    nOffset += 4;
                }
                nRowOffset += m_nBrokenWidth*4;
            }
        }

        // The texture is uploaded only when a texture name exists; otherwise just the CPU-side map
        // changes.
        if ( m_BrokenTexture[0] > 0 )
        {
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_BrokenTexture[0] );
            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_nBrokenWidth, m_nBrokenHeight, 0,
                          GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE , ByteBuffer.wrap( m_BrokenData ) );

            // Nearest filtering keeps block edges, offsets and tint alphas exact, instead of
            // blending neighboring texels into in-between values that would fall into other tint
            // bands.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_WRAP_S , GLES20.GL_MIRRORED_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_WRAP_T , GLES20.GL_MIRRORED_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_MAG_FILTER , GLES20.GL_NEAREST );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D , GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
        }
    }
    /**
     * Return custom shader source
     * @return Return shader source string
     */
    @Override
    public String getFragmentShaderCode ()
    {
        return FRAGMENT_BROKEN;
    }
}
