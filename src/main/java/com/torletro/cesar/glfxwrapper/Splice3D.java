/*
 * Renders the frame as SPIN_COUNT vertical strips, each flipping about a horizontal edge like a
 * slat. init builds one shared strip quad, the per-strip texture slices and the strip centres, and
 * sets a fixed camera that exactly frames the strip area. prepare turns render time into a
 * progress value and writes a staggered rotation per strip into mSpinInfoOut and mSpinInfoIn.
 * drawRenderObj draws every out strip hinged on its bottom edge, then every in strip hinged on its
 * top edge. So init must run before prepare, and prepare before each draw.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;
import java.util.Map;

public class Splice3D extends GLRenderObject
{
	/**
	 * Sizes every per-strip array, texture slice, offset and draw loop in this class.
	 */
	public static final int SPIN_COUNT = 18;
	/**
	 * Time, in showTime units, that each out strip takes to swing from 0 to -110 degrees.
	 */
	public static final float SPIN_DURATION_OUT = 0.08333f;
	/**
	 * Time each in strip takes to run through the five-stage settle curve in prepare.
	 */
	public static final float SPIN_DURATION_IN = 0.617f;

	public SpinInfo[] mSpinInfoOut = new SpinInfo[SPIN_COUNT];
	public SpinInfo[] mSpinInfoIn = new SpinInfo[SPIN_COUNT];

	/**
	 * Per-strip state: rotate is the angle in degrees about the x axis, rewritten by prepare;
	 * offset is the strip centre on x, set once in init.
	 */
	class SpinInfo
	{
		public float rotate = 0f;
		public float offset = 0f;

		public SpinInfo() {}
	}

	/**
	 * Start stagger between out strips: the last one (index 17) starts at 17 × 0.0098041175 ≈
	 * 0.1667 and ends at 0.1667 + 0.08333 ≈ 0.25.
	 */
	public static final float mSpinInterval_Out = 0.0098041175f;
	/**
	 * Start stagger between in strips: after the 0.02 delay the last one starts at 0.02 + 17 ×
	 * 0.021352943 ≈ 0.383 and ends at 0.383 + 0.617 = 1.0, so all in strips lie flat by showTime
	 * 1.
	 */
	public static final float mSpinInterval_In = 0.021352943f;

	/**
	 * Built once in init and uploaded as u_PMatrix and u_VMatrix on each draw.
	 */
	public float[] mLocalProjectionMatrix = new float[16];
	public float[] localViewMatrix = new float[16];

	/**
	 * Half the horizontal extent of the view in world units, so the strips together span -mRatio
	 * to mRatio.
	 */
	public float mRatio;
	/**
	 * Half the width of one strip in the same units.
	 */
	public float mHalfWidth;

	/**
	 * One quad shared by all strips, plus 8 texture floats per strip read at offset k*8 in
	 * drawRenderObj.
	 */
	public FloatBuffer mPositionBuffer;
	/**
	 * The six indices of the shared quad's two triangles.
	 */
	public ShortBuffer mIndicesBuffer;	
	public FloatBuffer mTxCoordBuffer;

	public Splice3D( Map< String, Object> rdArgs ) 
	{
		super( rdArgs );
		
		Plane.PlaneBuilder outBuilder = new Plane.PlaneBuilder();
		outBuilder.setBounds(mGLFX.getParameter("cropLeft"), 
				mGLFX.getParameter("cropTop"), 
				mGLFX.getParameter("cropWidth"), 
				mGLFX.getParameter("cropHeight"));
		mGLShapeList.add(outBuilder.build());

		Plane.PlaneBuilder inBuilder = new Plane.PlaneBuilder();
		inBuilder.setBounds(
				mGLFX.getParameter("cropLeft"), 
				mGLFX.getParameter("cropTop"), 
				mGLFX.getParameter("cropWidth"), 
				mGLFX.getParameter("cropHeight"));
		mGLShapeList.add(inBuilder.build());
	}

	@Override
	public void init( Map< String, Object> rdArgs ) 
	{
		super.init( rdArgs );

		// Float cast keeps the fraction, e.g. 1920 × 1080 gives 1.778 rather than 1.
		mRatio = mViewWidth / (float)mViewHeight;

		// Near 4 and far 8, with the camera at z 5, puts the plane z 0 at distance 5. There the
		// half height is 0.8 × 5 / 4 = 1.0 and the half width is mRatio, so a quad from y -1 to 1
		// fills the view height exactly.
		Matrix.frustumM( mLocalProjectionMatrix, 0, -mRatio * 0.8f, mRatio * 0.8f, -0.8f, 0.8f, 4f, 8f);
		Matrix.setLookAtM(localViewMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);

		if ( mPositionBuffer != null )
			mPositionBuffer = null;

		// For example, mRatio 1.778 gives mHalfWidth ≈ 0.0988, so 18 strips of width 0.1975 cover
		// 3.556 = 2 × mRatio.
		mHalfWidth = mRatio / SPIN_COUNT;	

		// Order is top-left, bottom-left, bottom-right, top-right, so indices 0,1,2 and 2,3,0 wind
		// counter-clockwise and face the camera under the GL_CCW culling in drawRenderObj.
		float[] vertexPosition =
		{
			-mHalfWidth,  1f, 0f, 
			-mHalfWidth, -1f, 0f, 
			 mHalfWidth, -1f, 0f, 
			 mHalfWidth,  1f, 0f, 
		};	
		
		mPositionBuffer = ByteBuffer.allocateDirect( vertexPosition.length * 4 )
				.order( ByteOrder.nativeOrder()) 
				.asFloatBuffer(); 
		((Buffer) mPositionBuffer).position( 0 );
		mPositionBuffer.put( vertexPosition, 0, vertexPosition.length );

		// initial texture coordinate buffer	
		if ( mTxCoordBuffer != null )
			mTxCoordBuffer = null;

		// Four vertices × two floats per strip. Strip 2 gets u from 2/18 to 3/18 (≈0.111 to
		// 0.167), so each strip samples only its own vertical slice.
		float[] texCoords = new float[ SPIN_COUNT * 2 * 4 ];
		for ( int i = 0, idx = 0; i < SPIN_COUNT; i++, idx += 8 )
		{
			// Vertex order matches vertexPosition, so the top vertices get v 0 and the bottom
			// vertices v 1.
			texCoords[ idx + 0 ] = i * (1.0f / SPIN_COUNT);  texCoords[ idx + 1 ] = 0.0f;
			texCoords[ idx + 2 ] = i * (1.0f / SPIN_COUNT);  texCoords[ idx + 3 ] = 1.0f;
			texCoords[ idx + 4 ] = (i + 1) * (1.0f / SPIN_COUNT);  texCoords[ idx + 5 ] = 1.0f;
			texCoords[ idx + 6 ] = (i + 1) * (1.0f / SPIN_COUNT);  texCoords[ idx + 7 ] = 0.0f;
		}

		mTxCoordBuffer = ByteBuffer.allocateDirect( texCoords.length * 4 )
				.order( ByteOrder.nativeOrder()) 
				.asFloatBuffer(); 
		((Buffer) mTxCoordBuffer).position( 0 );
		mTxCoordBuffer.put( texCoords, 0, texCoords.length );

		// initial indices buffer
		if ( mIndicesBuffer != null )
			mIndicesBuffer = null;

		short[] indices = { 0, 1, 2, 2, 3, 0 };
		mIndicesBuffer = ByteBuffer.allocateDirect( indices.length * 2 )
				.order( ByteOrder.nativeOrder()) 
				.asShortBuffer(); 
		((Buffer) mIndicesBuffer).position( 0 );
		mIndicesBuffer.put( indices, 0, indices.length );	

		// Strip i is centred at -mRatio + mHalfWidth × (2i + 1). With mRatio 1.778, strip 0 sits
		// at ≈ -1.679 and strip 17 at ≈ 1.679. Both arrays share these offsets, so in and out
		// strips line up.
		for ( int i = 0; i < SPIN_COUNT; i ++ )
		{
			mSpinInfoOut[i] = new SpinInfo();
			mSpinInfoOut[i].offset = -mRatio + mHalfWidth + mHalfWidth * 2.0f * i;
			
			mSpinInfoIn[i] = new SpinInfo();
			mSpinInfoIn[i].offset = -mRatio + mHalfWidth + mHalfWidth * 2.0f * i;
		}
	}

	@Override
	public void prepare( Map< String, Object> rdArgs )
	{
		super.prepare( rdArgs );

		// Unboxing casts: each key must hold a Long or Float, and a missing key throws a
		// NullPointerException.
		long startTimeUs = ( long )rdArgs.get( "startTime" );
		long endTimeUs = ( long )rdArgs.get( "endTime" );
		long renderTimeUs = ( long )rdArgs.get( "timeUs" );

		float startP = ( float )rdArgs.get( "progressStart" );
		float endP = ( float )rdArgs.get( "progressEnd" );	

		// Fraction of the clip elapsed, e.g. start 0, end 2,000,000 and time 500,000 give 0.25.
		// The next line then maps it linearly into startP..endP.
		float timeRatio = ( float )( renderTimeUs - startTimeUs ) / ( float )( endTimeUs - startTimeUs );
		
		float outputP = startP + timeRatio * ( endP - startP );
		
		FloatParam progress = ( FloatParam )mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");

		if ( progress != null )
		{
			// The stagger and duration constants are measured in these showTime units.
			float showTime = outputP * progress.getRange() + progress.getOffset();
			
			for ( int i = 0; i < SPIN_COUNT; i ++ )
			{
				// Example for strip 3 at showTime 0.05: (0.05 - 0.0294) / 0.0833 ≈ 0.247, so
				// rotate ≈ -27.2.
				float rawRotateP = ( showTime - mSpinInterval_Out * i ) / SPIN_DURATION_OUT;
				// The clamp holds a strip flat before its start and at -110 after its end.
				rawRotateP = Math.min( 1f, Math.max( 0, rawRotateP ) );
				mSpinInfoOut[i].rotate = rawRotateP * -110f;
				
				// Before its start an in strip clamps to p 0, which the first stage maps to 105
				// degrees. That turns it away from the camera, so culling hides it.
				rawRotateP = ( showTime - 0.02f - mSpinInterval_In * i ) / SPIN_DURATION_IN;
				rawRotateP = Math.min( 1f, Math.max( 0, rawRotateP ) );
				if ( rawRotateP < 0.5f ) // 0 to 50%
				{
					// The square eases the first swing, e.g. p 0.25 gives r 0.5 and rotate 0.25 ×
					// 135 - 30 = 3.75.
					rawRotateP = 1f - rawRotateP / 0.5f; // 1~0
					mSpinInfoIn[i].rotate = rawRotateP * rawRotateP * 135f - 30f; // 105 to -30
				}
				else if ( rawRotateP < 0.75f ) // 50% to 75%
				{
					// Each stage starts at the angle where the previous one ended (-30, 20, -10,
					// 5), so the strip never jumps.
					rawRotateP = ( rawRotateP - 0.5f) / 0.25f; // 0~1
					mSpinInfoIn[i].rotate = rawRotateP * 50f - 30f; // -30 to 20
				}
				else if ( rawRotateP < 0.865f ) // 75% to 86.5%
				{
					rawRotateP = 1f - ( rawRotateP - 0.75f) / 0.115f; // 1~0
					mSpinInfoIn[i].rotate = rawRotateP * 30f - 10f; // 20 to -10
				}
				else if ( rawRotateP < 0.946f ) // 86.5% to 94.6%
				{
					rawRotateP = ( rawRotateP -  0.865f) / 0.081f ; // 0~1
					mSpinInfoIn[i].rotate = rawRotateP * 15f - 10f; // -10 to 5
				}
				else // 94.6% to 100%
				{
					// At p 1, r is 0, so every finished in strip rests flat at 0 degrees.
					rawRotateP = 1f - ( rawRotateP - 0.946f) / 0.054f ; // 1~0
					mSpinInfoIn[i].rotate = rawRotateP * 5f - 0f; // 5 to 0
				}
			}
		}		
	}

	@Override
	public void drawRenderObj( Map< String, Object> rdArgs ) 
	{
		boolean renderToFBO = ( Boolean )rdArgs.get( "renderToFBO" );
		String[] oesTexNameArray = ( String[] )rdArgs.get( "oesNameList" );
		int[] oesTexIDArray = ( int[] )rdArgs.get( "oesTexIDList" );
		String[] fboTexNameArray = ( String[] )rdArgs.get( "fboNameList" );
		int[] fboTexIDArray = ( int[] )rdArgs.get( "fboTexIDList" );
		String renderMode = ( String )rdArgs.get( "renderMode" );

		// With no linked program nothing is bound, cleared or drawn.
		if ( mProgramObject == -1 )
			return;

		// If neither mode matches, the current framebuffer stays bound and is not cleared.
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

			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		GLRenderThread.setActiveCount(0);
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

		// Bind parameters
		Iterator< UniformTextureBinding > handlerIterator = mHandlerMap.keySet().iterator();
		// Every key of mHandlerMap binds itself to the program before any geometry is drawn.
		while( handlerIterator.hasNext() )
		{
			UniformTextureBinding handler = handlerIterator.next();

			handler.bindToProgram( mProgramObject );
			GLRenderThread.checkGlError("Handler doWork");	
		}

		// Bind input OESTexture
		for ( int i = 0; i < oesTexNameArray.length && i < oesTexIDArray.length; i++ )
		{
			// Names and IDs pair by index; the loop stops at the shorter array, so extra entries
			// are ignored.
			attachOESTex( mProgramObject, oesTexNameArray[i], oesTexIDArray[i] );
		}

		// Bind FBO texture
		for ( int i = 0; i < fboTexNameArray.length && i < fboTexIDArray.length; i++ )
		{
			attach2DTex( mProgramObject, fboTexNameArray[i], fboTexIDArray[i] );
		}

		int pMatrixLoc = GLES20.glGetUniformLocation( mProgramObject, "u_PMatrix" );
		GLRenderThread.checkGlError( "glGetUniformLocation" );
		
		// Uploads the fixed camera built in init.
		GLES20.glUniformMatrix4fv( pMatrixLoc, 1, false, mLocalProjectionMatrix, 0 );
		GLRenderThread.checkGlError( "glUniformMatrix4fv" );
		
		int vMatrixLoc = GLES20.glGetUniformLocation( mProgramObject, "u_VMatrix" );
		GLRenderThread.checkGlError( "glGetUniformLocation" );
		
		GLES20.glUniformMatrix4fv( vMatrixLoc, 1, false, localViewMatrix, 0 );
		GLRenderThread.checkGlError( "glUniformMatrix4fv" );	
		
		int inputTexLoc = GLES20.glGetUniformLocation( mProgramObject, "u_TxIndex" );

		int positionSlot = GLES20.glGetAttribLocation( mProgramObject, "a_position" );
		int txCoordSlot = GLES20.glGetAttribLocation( mProgramObject, "a_texCoords" );
		int mMatrix = GLES20.glGetUniformLocation( mProgramObject, "u_MMatrix" );

		// With CCW front faces, back-face culling hides a strip once it turns past edge-on, e.g.
		// out strips at -110 degrees. Culling is switched off again at the end so later draws are
		// not culled.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glFrontFace(GLES20.GL_CCW);

		if ( renderToFBO )
			GLES20.glUniform1f( GLES20.glGetUniformLocation(mProgramObject, "u_Flip"), -1.0f );
		else
			GLES20.glUniform1f( GLES20.glGetUniformLocation(mProgramObject, "u_Flip"), 1.0f );
		
		// One matrix is reused for every strip and reset to identity each time.
		float[] modelMatrix = new float[ 16 ];
		
		// The out pass draws with u_TxIndex 0 and the in pass with 1.
		GLES20.glUniform1i(inputTexLoc, 0);
		for ( int k = 0; k < SPIN_COUNT; k++ )
		{
			Matrix.setIdentityM( modelMatrix, 0 );
			
			// Translate(offset, -1) · rotate · translate(0, 1) first lifts the quad so its bottom
			// edge sits on the x axis. It then turns about that edge and lowers it again, so each
			// out strip hinges on y -1 in its own column.
			Matrix.translateM(modelMatrix, 0, mSpinInfoOut[k].offset, -1f, 0f);
			Matrix.rotateM( modelMatrix, 0, mSpinInfoOut[k].rotate, 1f, 0f, 0f);
			Matrix.translateM(modelMatrix, 0, 0f, 1f, 0f);
			
			GLES20.glUniformMatrix4fv( mMatrix, 1, false, modelMatrix, 0 );
			
			((Buffer) mTxCoordBuffer).position( k * 8 );
			GLES20.glVertexAttribPointer(txCoordSlot, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
			GLES20.glEnableVertexAttribArray(txCoordSlot);

			((Buffer) mPositionBuffer).position( 0 );
			// Position must be reset to 0, since the put in init left it at the end.
			GLES20.glVertexAttribPointer(positionSlot, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
			GLES20.glEnableVertexAttribArray(positionSlot);			

			((Buffer) mIndicesBuffer).position( 0 );
			// Six indices draw the quad's two triangles.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
		}
		
		GLES20.glUniform1i(inputTexLoc, 1);
		for ( int k = 0; k < SPIN_COUNT; k++ )
		{
			Matrix.setIdentityM( modelMatrix, 0 );
			
			// The mirrored composition hinges each in strip on its top edge, y 1.
			Matrix.translateM(modelMatrix, 0, mSpinInfoIn[k].offset, 1f, 0f);
			Matrix.rotateM( modelMatrix, 0, mSpinInfoIn[k].rotate, 1f, 0f, 0f);
			Matrix.translateM(modelMatrix, 0, 0f, -1f, 0f);		
			
			GLES20.glUniformMatrix4fv( mMatrix, 1, false, modelMatrix, 0 );
			
			((Buffer) mTxCoordBuffer).position( k * 8 );
			GLES20.glVertexAttribPointer(txCoordSlot, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
			GLES20.glEnableVertexAttribArray(txCoordSlot);

			((Buffer) mPositionBuffer).position( 0 );
			GLES20.glVertexAttribPointer(positionSlot, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
			GLES20.glEnableVertexAttribArray(positionSlot);			

			((Buffer) mIndicesBuffer).position( 0 );
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
		}
		
		GLES20.glDisable(GLES20.GL_CULL_FACE);
	}
}
