/*
 * Draws colored bars into a half-resolution RGBA map and tags each bar's pixels with an alpha
 * byte. A fragment shader then lifts the whole frame by one value and shifts each tagged pixel's
 * color by that bar's own value. The effect alternates between gap and surge stages, timed in
 * updateDistortionParameters. Each entry into a surge calls initParametersForSurge, which redraws
 * the map with generateColor and uploads it to the texture made in initGLResources. During a
 * surge, entry 0 of m_DistortionProgress drives the global lift and entries 1 to m_EffectCount
 * drive the bars, each easing in and out over its own window; in a gap every entry is zero.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class GlitchEffect_ColorBar extends GlitchEffect_ContinuousBase {

	/**
	 * Holds m_nColorWidth × m_nColorHeight × 4 bytes. It is allocated on the first generateColor
	 * call only and zeroed on every call, so alpha 0 marks pixels the shader leaves unchanged.
	 */
	public byte[]	m_ColorData			= null;
	public int		m_nColorWidth;
	public int		m_nColorHeight;
	/**
	 * Holds the GL texture name, which stays -1 until initGLResources runs and goes back to -1 on
	 * release; generateColor uploads only while the name is positive.
	 */
	public int[]	m_ColorTexture		= {-1};
	/**
	 * Holds one value per bar from 1 to 192, which updateDistortionParameters divides by 512 to
	 * place the bar's window. A larger value starts the rise later and ends the fall earlier.
	 * There are 30 slots, matching the shader arrays, though at most 4 are used.
	 */
	public int[]	m_Possibility		= new int[30];
	/**
	 * Holds the bar count, 3 or 4, chosen in generateColor; entries 1 to this count of
	 * m_DistortionProgress belong to the bars.
	 */
	public int		m_EffectCount		= 0;
	
	@Override
	public int getMaxSampleCount(boolean forceRecheck) {
		return 1;
	}
	
	public GlitchEffect_ColorBar( Map<String, Object> viParams ) {
		super( viParams );
	}
	
	@Override
	public void init() {
		super.init();

		// Surge and gap lengths are in the same units as frameDuration; the gap is divided by the
		// frequency parameter on the first update.
		m_lSurgeBase			= 800000;	// 0.8s
		m_lSurgeGap				= 400000;


		// m_fSurgeRatioBase scales the global lift and is the floor of each bar's strength; this
		// class's update builds its windows from m_Possibility, not from the two bounds.
		m_fSurgeRatioBase		= 0.15f;
		m_easeBound1			= 0.2f;
		m_easeBound2			= 0.8f;
		m_easeFunction1			= new EaseFunction.CubicEaseOut();
		m_easeFunction2			= new EaseFunction.ReversedEaseFunction( new EaseFunction.CubicEaseOut() );

		// The generator is reseeded with this value on the first update, so its draws restart from
		// the same state after each init.
		m_nSeed					= 6300;
	}

	@Override
	public void initGLResources() {
		super.initGLResources();
		
		GLES20.glGenTextures( 1, m_ColorTexture, 0 );
	}
	
	@Override
	public void initParametersForSurge() {
		super.initParametersForSurge();
		// Each surge gets a freshly drawn set of bars.
		generateColor();
	}
	
	@Override
	public void releaseGLResources() {
		super.releaseGLResources();
		
		// Only a name that initGLResources actually produced is deleted; resetting it to -1 stops
		// generateColor from uploading to a deleted name.
		if ( m_ColorTexture[0] > 0 ) {
			GLES20.glDeleteTextures( 1, m_ColorTexture, 0 );
			m_ColorTexture[0] = -1;
		}
	}

	@Override
	public void updateDistortionParameters(long currentRawTS,long startTimeAsmixed,long endTimeAsmixed, 
            long frameDuration,float distortionEffectPosition,float distortionEffectAmountReversed) {

		// Only the start progress is used here; the sample count comes from generateColor, not
		// from the frame.
		FrameProgress frameProgress = getFrameProgress(currentRawTS,startTimeAsmixed,endTimeAsmixed, 
	                                                   frameDuration,endTimeAsmixed - startTimeAsmixed);
		float totalStartProgress	= frameProgress.m_fStartProgress;
				        
		if( !m_bInitialized ) {
			m_Random.setSeed(m_nSeed);
			
			FloatParam fpFrequency	= (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Frequency_Name");
			float fFrequency = fpFrequency.getValue();
			
			// A higher frequency shortens the gap, and the 0.001 keeps a zero frequency from
			// dividing by zero; for example, frequency 1 gives 400000 / 1.001 ≈ 399600.
			m_lSurgeGap = (long)(m_lSurgeGap / (fFrequency + 0.001f));
			
			// The first gap lasts half a normal gap, and stage time starts at 0 rather than at the
			// clip offset, so timing counts the frames processed from here.
			m_lStageDuration	= m_lSurgeGap / 2;
			m_lCurrentStageTime = 0;
			m_bInSurge			= false;	
			initParameters();
			m_bInitialized		= true;
		}

		if( m_bInSurge ) {
			// Takes the stage time at the start of this frame, clamped at 0, so fStartProgress
			// runs from 0 to just under 1 across the surge.
			long lCurrTimeInStage	= m_lCurrentStageTime - frameDuration >= 0 ? m_lCurrentStageTime - frameDuration : 0;
			float fStartProgress	= (float)lCurrTimeInStage / (float)m_lStageDuration;

			m_TotalProgress[0]		= totalStartProgress;
			// Sets the lift added to every pixel to 0.6–1.0 × m_fSurgeRatioBase, which is
			// 0.09–0.15, redrawn each frame so it flickers.
			m_DistortionProgress[0] = ( 0.6f + 0.4f * m_Random.nextFloat() ) * m_fSurgeRatioBase;

			for( int i = 0; i < m_EffectCount; i++ ) {
				// A bar rises through m_easeFunction1 from fLower to 0.5, falls through
				// m_easeFunction2 from 0.5 to fUpper, and holds the ease values at 0 and 1 outside
				// that window. For example, 128 gives fLower 0.25 and fUpper 0.75; at
				// fStartProgress 0.375 the rise input is (0.375 - 0.25) / 0.25 = 0.5. With values
				// up to 192, fLower is at most 0.375, so both divisors stay positive.
				float fLower = m_Possibility[i] / 512.0f;
				float fUpper = 1.0f - fLower;

				float fProgress = 0.0f;

				if( fStartProgress < fLower ) {
					fProgress = m_fSurgeRatioBase + m_easeFunction1.getEasedValue( 0 ) * ( 1.0f - m_fSurgeRatioBase );
				}
				else if ( fStartProgress > fUpper ) {
					fProgress = m_fSurgeRatioBase + m_easeFunction2.getEasedValue( 1.0f ) * ( 1.0f - m_fSurgeRatioBase );
				}
				else if( fStartProgress < 0.5 ) {
					fProgress = m_fSurgeRatioBase + m_easeFunction1.getEasedValue( (fStartProgress-fLower)/(0.5f-fLower) ) * ( 1.0f - m_fSurgeRatioBase );
				}
				else {
					fProgress = m_fSurgeRatioBase + m_easeFunction2.getEasedValue((fStartProgress-0.5f)/(fUpper-0.5f)) * ( 1.0f - m_fSurgeRatioBase );
				}

				// The index is shifted by one because entry 0 is the global lift; bar i's alpha
				// tag maps back to index i+1 in the shader. Each bar's value is also jittered by
				// 0.6–1.0 every frame.
				int j = i + 1;
				m_DistortionProgress[j] = ( 0.6f + 0.4f * m_Random.nextFloat() ) * fProgress;
			}	
		}
		else {
			// In a gap nothing is added, so the map's contents don't matter.
			m_TotalProgress[0] = totalStartProgress;
			m_DistortionProgress[0] = 0.0f;
			
			for( int i = 0; i < m_EffectCount; i++ ) {
				int j = i + 1;
				m_DistortionProgress[j] = 0.0f;
			}			
		}

		// An if, not a loop, checks the boundary, so at most one stage change happens per frame
		// and leftover time carries over. For example, a 800000 surge at 790000 plus a 33333 frame
		// carries 23333 into the gap.
		m_lCurrentStageTime += frameDuration;
		
		if( m_lCurrentStageTime >= m_lStageDuration ) {
			m_lCurrentStageTime -= m_lStageDuration;

			if( true == m_bInSurge ) {
				m_lStageDuration	= m_lSurgeGap;
				m_bInSurge			= false;		
				initParametersForNonSurge();
			}
			else {
				m_lStageDuration	= m_lSurgeBase;		

				m_bInSurge			= true;

				// Redraws the bars, which also sets m_EffectCount and m_sampleCount for the
				// following frames.
				initParametersForSurge();
			}
		}
	}
	
	@Override
	public void updateUniforms() {
		super.updateUniforms();

		// Passes the bar map to the shader as u_color.
		attach2DTex( mProgramObject, "u_color", m_ColorTexture[0] );
	}

	@Override
	public String getFragmentShaderCode() {
		return FRAGMENT_COLOR_BAR;
	}
	
	/**
	 * The tag byte (i+1)*8+1 reads as that value / 255, and × 255 / 8 truncated gives i+1; for
	 * example, byte 17 gives 2.125, so index 2. The +1 keeps rounding from dropping to the lower
	 * index. Subtracting 0.50196 (128/255) centers RGB, so gray 0x80 shifts nothing and a 0xE0
	 * channel adds about 0.376 × strength.
	 */
	public static final String FRAGMENT_COLOR_BAR =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision highp float;\n" +
			"varying vec2 v_texCoords;\n" +
			"uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_color;\n" +
			"uniform int u_sampleCount;\n" +
			"uniform float u_totalProgress[30];\n" +
			"uniform float u_distortionProgress[30];\n" +
			"\n" +
			"void main(){\n" +
			"    vec4 color = texture2D(u_texture0, v_texCoords);\n" +
			"    color.rgb += u_distortionProgress[0];\n" +
			"\n" +
			"    vec4 colorAdjust = texture2D(u_color, v_texCoords);\n" +
			"    if ( colorAdjust.a > 0.0 ) {\n" +
			"        int index = int(colorAdjust.a * 255.0 / 8.0);\n" +
			"        color.rgb += ( colorAdjust.rgb - 0.50196 ) * u_distortionProgress[index];\n" +
			"    }\n" +
			"\n" +
			"    gl_FragColor = color;\n" +
			"}";
		
	/**
	 * Uploads through GLES20, so the GL context owning m_ColorTexture must be current when a
	 * texture name exists.
	 */
	public void generateColor() {
		if( null == m_ColorData ) {
			// The map is sized from the view on the first call only; later calls reuse the buffer.
			m_nColorWidth = mViewWidth / 2;
			m_nColorHeight = mViewHeight / 2;
			m_ColorData = new byte[m_nColorWidth * m_nColorHeight * 4];
		}
		
		Arrays.fill( m_ColorData, (byte)0 );
		
		// m_sampleCount is one more than the bar count to cover entry 0, so indices 0 to
		// m_EffectCount are all filled each surge frame.
		m_EffectCount = 3 + m_Random.nextInt( 2 );
		
		m_sampleCount = 1 + m_EffectCount;

		int nLastPosition = 0;
		// Each bar start moves on by 0.8–1.2 × nBarHeight, and every bar is 16 rows tall. For
		// example, height 540 with 3 bars gives 135-row slots, so starts fall near 135, 270 and
		// 405.
		int nBarHeight = m_nColorHeight / m_sampleCount;
		int nLastColorType = -1;
		
		for( int i = 0; i < m_EffectCount; i++ ) {
			float fOffset = 0.8f + 0.4f * m_Random.nextFloat();
			
			nLastPosition += (int)( fOffset * nBarHeight );
			
			int nEndPosition = nLastPosition + 2 * 8;
			
			// a bar that does not fit into the color map is skipped
			if( nEndPosition > m_nColorHeight ) {
				// nLastPosition only grows, so once one bar is skipped every later bar is too; a
				// skipped bar draws nothing and leaves its m_Possibility entry unchanged.
				continue;
			}
			
			int nDice = m_Random.nextInt( 8 * 8 * 3 ) + 1;	
			
			m_Possibility[i] = nDice;
			
			int nColorType = m_Random.nextInt( 3 );
			
			// avoid repeating the color of the previous bar
			if( nColorType == nLastColorType ) {
				nColorType = (nColorType + 1) % 3;
			}
			
			int nRedColor;
			int nGreenColor;
			int nBlueColor;
			int nStripeRedColor;
			int nStripeGreenColor;
			int nStripeBlueColor;
			int nGrayColor = 0x80;
						
			// Each type raises one channel to 0xE0 and lowers the other two to 0x40; the stripe
			// variant is milder, at 0xB0/0x60.
			if( 0 == nColorType ) {
				nRedColor = 0xE0;
				nGreenColor = 0x40;
				nBlueColor = 0x40;
				nStripeRedColor = 0xB0;
				nStripeGreenColor = 0x60;
				nStripeBlueColor = 0x60;
			}
			else if( 1 == nColorType ) {
				nRedColor = 0x40;
				nGreenColor = 0xE0;
				nBlueColor = 0x40;
				nStripeRedColor = 0x60;
				nStripeGreenColor = 0xB0;
				nStripeBlueColor = 0x60;
			}
			else {
				nRedColor = 0x40;
				nGreenColor = 0x40;
				nBlueColor = 0xE0;
				nStripeRedColor = 0x60;
				nStripeGreenColor = 0x60;
				nStripeBlueColor = 0xB0;
			}
			
			int nDirection = m_Random.nextInt( 2 );
			
			int nVertical = m_Random.nextInt( 2 );

			// Gives tags 9, 17, 25 and 33, all below 128, so the byte cast keeps them positive.
			int nIndex = ( i + 1 ) * 8;
			
			// the alpha channel selects the distortion progress index in the shader
			byte nColorAlpha = (byte)(nIndex + 1);
			
			if ( nVertical > 0 ) {
				// This branch draws one segment of width (5W to 13W) / 16, so W 960 gives 300 to
				// 779. Its start lies in [pad, 3·pad) with pad = (W - width) / 4, so start + width
				// ≤ W - pad - 1 and each row stays in its own map row. nextInt needs pad > 0.
				int nWidth = m_Random.nextInt( m_nColorWidth * 8 ) + m_nColorWidth * 5;
				nWidth = nWidth / 16;
				
				int nSidePadding = ( m_nColorWidth - nWidth ) / 4;
				
				int nOffsetLength = m_Random.nextInt( nSidePadding * 2 ) + nSidePadding;
				
				if( 0 == nDirection ) {
					for( int nY = nLastPosition; nY < nEndPosition; nY++) {
						int nPixPos = nY * m_nColorWidth + nOffsetLength;
						
						for( int nX = 0; nX < nWidth; nX++ ) {
							m_ColorData[ 4*nPixPos ] = (byte)nRedColor;
							m_ColorData[ 4*nPixPos + 1 ] = (byte)nGreenColor;
							m_ColorData[ 4*nPixPos + 2 ] = (byte)nBlueColor;
							m_ColorData[ 4*nPixPos + 3 ] = nColorAlpha;
							
							nPixPos++;
						}
					}
				}
				else {
					for( int nY = nLastPosition; nY < nEndPosition; nY++) {
						int nPixPos = nY * m_nColorWidth + nOffsetLength;
						
						for( int nX = 0; nX < nWidth; nX++ ) {
							// Stripes repeat every 6 along x+y: values 0–1 take the main color,
							// 3–4 take gray 0x80 (no shift in the shader), and 2 and 5 take the
							// stripe color.
							int nShare = (nX + nY) % 6;
							
							if( 0 == nShare || 1 == nShare ) {
								m_ColorData[ 4*nPixPos ] = (byte)nRedColor;
								m_ColorData[ 4*nPixPos + 1 ] = (byte)nGreenColor;
								m_ColorData[ 4*nPixPos + 2 ] = (byte)nBlueColor;
							}
							else if( 3 == nShare || 4 == nShare ) {
								m_ColorData[ 4*nPixPos ] = (byte)nGrayColor;
								m_ColorData[ 4*nPixPos + 1 ] = (byte)nGrayColor;
								m_ColorData[ 4*nPixPos + 2 ] = (byte)nGrayColor;
							}
							else {
								m_ColorData[ 4*nPixPos ] = (byte)nStripeRedColor;
								m_ColorData[ 4*nPixPos + 1 ] = (byte)nStripeGreenColor;
								m_ColorData[ 4*nPixPos + 2 ] = (byte)nStripeBlueColor;
							}
							
							m_ColorData[ 4*nPixPos + 3 ] = nColorAlpha;
							
							nPixPos++;
						}
					}				
				}
			}
			else {
				// This branch draws two equal segments of width (W to 3W) / 8 with nInvalidWidth
				// pixels between them. The gap is 1 to just under 4 times a sixth of the remaining
				// width. The start again lies in [pad, 3·pad), so the second segment ends below W.
				int nWidth =  m_Random.nextInt( m_nColorWidth * 2 ) + m_nColorWidth;
				nWidth = nWidth / 8;
				int nSeparateWidth = nWidth * 2;
				
				int nInvalidWidth = ( m_nColorWidth - nSeparateWidth ) / 6;
				nInvalidWidth = m_Random.nextInt( nInvalidWidth * 3 ) + nInvalidWidth;
				
				int nSidePadding = ( m_nColorWidth - nSeparateWidth - nInvalidWidth ) / 4;
				
				int nOffsetLength = m_Random.nextInt( nSidePadding * 2 ) + nSidePadding;
				
				if( 0 == nDirection ) {
					for( int nY = nLastPosition; nY < nEndPosition; nY++) {
						int nPixPosStart = nY * m_nColorWidth + nOffsetLength;
						// Marks the second segment's first pixel; both segments are filled column
						// by column in the same pass.
						int nPixPosEnd = nY * m_nColorWidth + nOffsetLength + nWidth + nInvalidWidth;
						
						for( int nX = 0; nX < nWidth; nX++ ) {
							m_ColorData[ 4*nPixPosStart ] = (byte)nRedColor;
							m_ColorData[ 4*nPixPosStart + 1 ] = (byte)nGreenColor;
							m_ColorData[ 4*nPixPosStart + 2 ] = (byte)nBlueColor;
							m_ColorData[ 4*nPixPosStart + 3 ] = nColorAlpha;
							
							m_ColorData[ 4*nPixPosEnd ] = (byte)nRedColor;
							m_ColorData[ 4*nPixPosEnd + 1 ] = (byte)nGreenColor;
							m_ColorData[ 4*nPixPosEnd + 2 ] = (byte)nBlueColor;
							m_ColorData[ 4*nPixPosEnd + 3 ] = nColorAlpha;
							
							nPixPosStart++;
							nPixPosEnd++;
						}
					}
				}
				else {
					for( int nY = nLastPosition; nY < nEndPosition; nY++) {
						int nPixPosStart = nY * m_nColorWidth + nOffsetLength;
						int nPixPosEnd = nY * m_nColorWidth + nOffsetLength + nWidth + nInvalidWidth;
						
						for( int nX = 0; nX < nWidth; nX++ ) {
							int nShare = (nX + nY) % 6;
							
							if( 0 == nShare || 1 == nShare ) {
								m_ColorData[ 4*nPixPosStart ] = (byte)nRedColor;
								m_ColorData[ 4*nPixPosStart + 1 ] = (byte)nGreenColor;
								m_ColorData[ 4*nPixPosStart + 2 ] = (byte)nBlueColor;
								
								m_ColorData[ 4*nPixPosEnd ] = (byte)nRedColor;
								m_ColorData[ 4*nPixPosEnd + 1 ] = (byte)nGreenColor;
								m_ColorData[ 4*nPixPosEnd + 2 ] = (byte)nBlueColor;
							}
							else if( 3 == nShare || 4 == nShare ) {
								m_ColorData[ 4*nPixPosStart ] = (byte)nGrayColor;
								m_ColorData[ 4*nPixPosStart + 1 ] = (byte)nGrayColor;
								m_ColorData[ 4*nPixPosStart + 2 ] = (byte)nGrayColor;
								
								m_ColorData[ 4*nPixPosEnd ] = (byte)nGrayColor;
								m_ColorData[ 4*nPixPosEnd + 1 ] = (byte)nGrayColor;
								m_ColorData[ 4*nPixPosEnd + 2 ] = (byte)nGrayColor;
							}
							else {
								m_ColorData[ 4*nPixPosStart ] = (byte)nStripeRedColor;
								m_ColorData[ 4*nPixPosStart + 1 ] = (byte)nStripeGreenColor;
								m_ColorData[ 4*nPixPosStart + 2 ] = (byte)nStripeBlueColor;
								
								m_ColorData[ 4*nPixPosEnd ] = (byte)nStripeRedColor;
								m_ColorData[ 4*nPixPosEnd + 1 ] = (byte)nStripeGreenColor;
								m_ColorData[ 4*nPixPosEnd + 2 ] = (byte)nStripeBlueColor;	
							}
							
							m_ColorData[ 4*nPixPosStart + 3 ] = nColorAlpha;
							m_ColorData[ 4*nPixPosEnd + 3 ] = nColorAlpha;
							
							nPixPosStart++;
							nPixPosEnd++;
						}
					}				
				}
			}
			
			nLastColorType = nColorType;
		}
		
		// Uploads only when a texture name exists.
		if( m_ColorTexture[0] > 0 ) {
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_ColorTexture[0] );
			
			GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 
								m_nColorWidth, m_nColorHeight, 
								0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 
								ByteBuffer.wrap( m_ColorData ) );

			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
			// Nearest filtering keeps alpha tags exact; linear filtering would blend tags at bar
			// edges into other indices.
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
		}
	}
}
