/*
 * Feeds a shader that lights a single plane, built from the crop and rotation parameters. Each
 * draw reads the light centre, size, depth, mean, brightness and colour parameters. It scales the
 * light size to the view and derives gamma and intensity terms. It also classifies the chosen
 * colour by its distance from the chroma centre and its luma. These values, the two colour
 * matrices, and the projection and view from rdArgs go up as uniforms, and then every shape in
 * mGLShapeList is drawn.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.PositionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Iterator;
import java.util.Map;

public class Spotlight extends GLRenderObject
{
	/**
	 * Written row by row. drawRenderObj transposes both matrices before upload, because
	 * glUniformMatrix4fv with transpose false reads column-major.
	 */
	public float[] mRGB2YUVMatrix =
		{
		        0.257f,  0.504f,  0.098f,  0.0627450f,
		        -0.148f, -0.291f,  0.439f,  0.5f,
		        0.439f, -0.368f, -0.071f,  0.5f,
		        0.0f,    0.0f,    0.0f,    1.0f
		};

	/**
	 * Same row-major layout, transposed at upload.
	 */
	public float[] mYUV2RGBMatrix =
	    {
		        1.164f, 0.0f,    1.596f, 0.0f,
		        1.164f, -0.391f, -0.813f, 0.0f,
		        1.164f, 2.018f,  0.0f,    0.0f,
		        0.0f,   0.0f,    0.0f,    1.0f
	    };

	public Spotlight( Map< String, Object> rdArgs ) 
	{
		super( rdArgs );
		
		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"), 
				mGLFX.getParameter("cropTop"), 
				mGLFX.getParameter("cropWidth"), 
				mGLFX.getParameter("cropHeight"));
		// Adds x, y and z rotation parameters to the plane on top of the crop bounds.
		builder.setRotation(mGLFX.getParameter("rotateAngleX"), 
				mGLFX.getParameter("rotateAngleY"), 
				mGLFX.getParameter("rotateAngleZ"));
		mGLShapeList.add(builder.build());
	}
	
	@Override
	public void init( Map< String, Object> rdArgs ) 
	{
		super.init( rdArgs );
	}

	@Override
	public void drawRenderObj( Map< String, Object> rdArgs ) 
	{
		boolean renderToFBO = ( Boolean )rdArgs.get( "renderToFBO" );
		String[] oesTexNameArray = ( String[] )rdArgs.get( "oesNameList" );
		int[] oesTexIDArray = ( int[] )rdArgs.get( "oesTexIDList" );
		String[] fboTexNameArray = ( String[] )rdArgs.get( "fboNameList" );
		int[] fboTexIDArray = ( int[] )rdArgs.get( "fboTexIDList" );
		// Projection and view come from rdArgs, not from a camera built here.
		float[] projectionMatrix = ( float[] )rdArgs.get( "projectionMatrix" );
		float[] viewMatrix = ( float[] )rdArgs.get( "viewMatrix" );
 		String renderMode = ( String )rdArgs.get( "renderMode" );

		// Each parameter is cast and dereferenced, so a missing one throws a NullPointerException
		// even before the program check.
		PositionParam center = ( PositionParam )mGLFX.getParameter("IDS_Vi_Param_Position_Name");		

		float centerX = center.getX();
		float centerY = center.getY();

		int Dscale = 320;
		int Cscale = 240;
		IntParam light_Width = ( IntParam ) mGLFX.getParameter("IDS_Vi_Param_Width_Name");
		IntParam light_Height = ( IntParam ) mGLFX.getParameter("IDS_Vi_Param_Height_Name");

		// Integer scaling that truncates: a view 1280 wide with width value 160 gives 640, while
		// value 1 on a view 200 wide gives 0, which the clamp below raises to 1.
		int lightWidth = mViewWidth * light_Width.getValue() / Dscale;
		int lightHeight = mViewHeight * light_Height.getValue() / Cscale;

		lightWidth = ( 1 > lightWidth )? 1 : lightWidth;
		lightHeight = ( 1 > lightHeight )? 1 : lightHeight;

		// Squared light dimensions, precomputed for the shader
		int lightWidthSqr = ( int )( lightWidth * lightWidth);
		int lightHeightSqr = ( int )( lightHeight * lightHeight);


		IntParam depth = ( IntParam )mGLFX.getParameter("IDS_Vi_Param_Depth_Name");
		IntParam mean = ( IntParam )mGLFX.getParameter("IDS_Vi_Param_Mean_Name");
		IntParam brightness = ( IntParam )mGLFX.getParameter("IDS_Vi_Param_Brightness_Name");

		final float GAMMA = (300-brightness.getValue())/100.0f; // 100 = 2.0f, 200 = 1.0f ,300 = 0.0f

		float m_meanI = mean.getValue()/255.0f; // (I/D)ior
		// maxI = 1 / (1 + meanI^GAMMA). Mean 255 gives 0.5 for any GAMMA, mean 0 with GAMMA above
		// 0 gives 1.0, and GAMMA 0 gives 0.5 because Math.pow(x, 0) is 1 even for 0.
		float maxI =  1.0f/( 1.0f + (float) Math.pow(m_meanI, GAMMA) ); // (Imax/D)ior

		//start keep value for UVCheck and fit UV  
		ColorParam color = ( ColorParam )mGLFX.getParameter("IDS_Vi_Param_bColor_Name");		

		int colorR = color.getRed();
		int colorG = color.getGreen();
		int colorB = color.getBlue();

		// Fixed point with 12 fractional bits, where >> 12 divides by 4096 rounding down. Black
		// gives 526336 / 4096 = 128.5 → 128 in both channels, and so does white, since each
		// formula's coefficients sum to zero.
		int wU = ((colorR * -606 - colorG * 1192 + colorB * 1798 + 526336) >> 12);
		int wV = ((colorR * 1798 - colorG * 1507 - colorB * 291 + 526336) >> 12);

		// For example, wU 128 gives (128 - 50) / 255 ≈ 0.306 in u_ShiftUV.
		float wU_Normal = (wU - 50) / 255.0f;
		float wV_Normal = (wV - 50) / 255.0f;

		// Stays -1 unless the colour is both far from (128, 128) and bright enough; it is sent as
		// u_BKUVCheck.
		int BKUVCheck = -1;

		double weightU = wU;
		double fabsU = weightU - 128.0;

		double weightV = wV;
		double fabsV = weightV - 128.0;

		// Truncated distance from (128, 128). Pure red (255, 0, 0) gives wU 90 and wV 240, so dis
		// = sqrt(38² + 112²) ≈ 118, which passes 40.
		int dis = (int) Math.sqrt(fabsU * fabsU + fabsV * fabsV);

		if(dis > 40)
		{
			// Same 12-bit fixed point: pure red gives (1053 × 255 + 67584) >> 12 = 82 > 40, so
			// BKUVCheck becomes 1. Grey and white have dis 0 and stay -1.
			int l_returniY = (int) (1053 * colorR + 2064 * colorG + 401 * colorB + 67584) >> 12;

			if( l_returniY > 40)
				BKUVCheck = 1;
		}
		//end keep value for UVCheck and fit UV  

		if( mProgramObject == -1 )
			return;

		// FBO mode binds the output FBO and clears it to opaque black. Screen mode binds the
		// primary framebuffer without clearing.
		if ( renderMode.equals( RenderMode.RENDER_TO_FBO.toString() ) )
		{
			bindFrameBuffer( mOutFBObj, mOutFBTexID );

			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
		else if ( renderMode.equals( RenderMode.RENDER_TO_SCREEN.toString() ) )
		{
			bindPrimaryFramebuffer();

			GLRenderThread.checkGlError( "glBindFramebuffer:" + 0 );
		}

		GLRenderThread.setActiveCount(0);
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

		// Bind parameters
		Iterator< UniformTextureBinding > handlerIterator = mHandlerMap.keySet().iterator();
		while( handlerIterator.hasNext() )
		{
			UniformTextureBinding handler = handlerIterator.next();

			handler.bindToProgram( mProgramObject );
			GLRenderThread.checkGlError("Handler doWork");	
		}

		// Bind input OESTexture
		for ( int i = 0; i < oesTexNameArray.length && i < oesTexIDArray.length; i++ )
		{
			attachOESTex( mProgramObject, oesTexNameArray[i], oesTexIDArray[i] );
		}

		// Bind FBO texture
		for ( int i = 0; i < fboTexNameArray.length && i < fboTexIDArray.length; i++ )
		{
			attach2DTex( mProgramObject, fboTexNameArray[i], fboTexIDArray[i] );
		}

		int pMatrixLoc = GLES20.glGetUniformLocation( mProgramObject, "u_PMatrix" );
		GLRenderThread.checkGlError( "glGetUniformLocation" );
		
		GLES20.glUniformMatrix4fv( pMatrixLoc, 1, false, projectionMatrix, 0 );
		GLRenderThread.checkGlError( "glUniformMatrix4fv" );
		
		int vMatrixLoc = GLES20.glGetUniformLocation( mProgramObject, "u_VMatrix" );
		GLRenderThread.checkGlError( "glGetUniformLocation" );
		
		GLES20.glUniformMatrix4fv( vMatrixLoc, 1, false, viewMatrix, 0 );
		GLRenderThread.checkGlError( "glUniformMatrix4fv" );	

		GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgramObject, "u_v2ViewDimension"), 
				                              (float)mViewWidth, 
				                              (float)mViewHeight);
		// The squared light sizes are uploaded, not the raw ones.
		GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgramObject, "u_v2LightDimensionSqr"), 
				                              (float)lightWidthSqr, 
				                              (float)lightHeightSqr);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgramObject, "u_v2LightCenter"), centerX, centerY);
		GLES20.glUniform1f( GLES20.glGetUniformLocation(mProgramObject, "u_Depth"), (float)depth.getValue() ); 
		GLES20.glUniform1f( GLES20.glGetUniformLocation(mProgramObject, "u_MeanI"), (float)m_meanI );
		GLES20.glUniform1f( GLES20.glGetUniformLocation(mProgramObject, "u_MaxI"),  (float)maxI ); 
		GLES20.glUniform1f( GLES20.glGetUniformLocation(mProgramObject, "u_Gamma"), GAMMA );
		GLES20.glUniform1i( GLES20.glGetUniformLocation(mProgramObject, "u_BKUVCheck"), BKUVCheck );
		GLES20.glUniform2f( GLES20.glGetUniformLocation(mProgramObject, "u_ShiftUV"), wU_Normal, wV_Normal);
		GLES20.glUniform1f( GLES20.glGetUniformLocation(mProgramObject, "u_ScaleUV"), 0.392f); 

		// Transposed copies are made on each draw, so the stored arrays stay row-major.
		float[] rgb2yuvColMajor = new float[16];
		float[] yuv2rgbColMajor = new float[16];
		Matrix.transposeM( rgb2yuvColMajor, 0, mRGB2YUVMatrix, 0 );
		Matrix.transposeM( yuv2rgbColMajor, 0, mYUV2RGBMatrix, 0 );
		GLES20.glUniformMatrix4fv( GLES20.glGetUniformLocation(mProgramObject, "u_RGB2YUV"), 1, false, rgb2yuvColMajor, 0 );
		GLES20.glUniformMatrix4fv( GLES20.glGetUniformLocation(mProgramObject, "u_YUV2RGB"), 1, false, yuv2rgbColMajor, 0 );
		
		// Each shape draws with the program whose uniforms were just set, and is told whether the
		// target is an FBO.
		for ( QuadRenderer shape : mGLShapeList )
		{
			shape.drawWithMatrix( mProgramObject, renderToFBO );
			GLRenderThread.checkGlError( "draw shape:" );
		}
	}
}
