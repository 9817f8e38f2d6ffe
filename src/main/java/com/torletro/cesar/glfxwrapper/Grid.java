package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;

import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;
import java.util.Random;

/*
 * Renders the input as a grid of blocks, each block with its own threshold taken from an order table
 * chosen by the type parameter, then draws the grid lines over it with an alpha that fades in and out.
 */
public class Grid extends GLRenderObject {

    public FloatBuffer mPositionBuffer, mTxCoordBuffer, mThresholdBuffer;
    public ShortBuffer mIndicesBuffer;
    public float mPosition[], mTxCoord [], mThreshold [], mOrder [];  // Position, texture coordinate and threshold for each vertex, and the threshold order of the blocks
    public short mIndices [];
    public float mfTailRange = 0.f;
    public float mfAlpha;

    public int mTailLength = 4;
    public int mDivision = 5;
    public int mType = -1;
	
	public int m_nBlockSizeX = 0, m_nBlockSizeY = 0, m_uPolygonCount = 0;

	public int[] m_GridTexture = { -1 };
    public int mGridProgramObject = -1;
    public float mfProgress;

    /**
     * Constructor for Grid object.
     *
     * @param GLFXobj contains the setting of a Grid object.
     */
	public Grid( Map<String, Object> GLFXobj ) {
		
		super(GLFXobj);

        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds( mGLFX.getParameter("cropLeft"),
                           mGLFX.getParameter("cropTop"),
                           mGLFX.getParameter("cropWidth"),
                           mGLFX.getParameter("cropHeight") );
        builder.setRotation( mGLFX.getParameter("rotateAngleX"),
                             mGLFX.getParameter("rotateAngleY"),
                             mGLFX.getParameter("rotateAngleZ") );
        // This single plane, cropped and rotated by the effect parameters, is what the grid pass
        // draws the line texture on.
        mGLShapeList.add(builder.build());
	}

    private void ConstructPolygons() {
        // Block counts round up, so a partial block at the right or bottom edge still gets a quad.
        // Block sizes must be nonzero, which needs mViewWidth and mViewHeight of at least
        // mDivision.
        int columns = (mViewWidth + m_nBlockSizeX - 1) / m_nBlockSizeX;
        int rows = (mViewHeight + m_nBlockSizeY - 1) / m_nBlockSizeY;
        m_uPolygonCount = columns * rows;

        mPosition = new float [ 4 * 2 * m_uPolygonCount ];
        mTxCoord = new float [ 4 * 2 * m_uPolygonCount ];
        mIndices = new short [ 6 * m_uPolygonCount ];
        mThreshold = new float [ 4 * m_uPolygonCount ];

        mPositionBuffer = ByteBuffer.allocateDirect( mPosition.length*4)
                                     .order( ByteOrder.nativeOrder())
                                     .asFloatBuffer();
        mTxCoordBuffer = ByteBuffer.allocateDirect( mTxCoord.length*4)
                                    .order( ByteOrder.nativeOrder())
                                    .asFloatBuffer();
        mIndicesBuffer = ByteBuffer.allocateDirect( mIndices.length*4)
                                    .order( ByteOrder.nativeOrder())
                                    .asShortBuffer();
        mThresholdBuffer = ByteBuffer.allocateDirect( mThreshold.length*4)
                                     .order( ByteOrder.nativeOrder())
                                     .asFloatBuffer();

        float blockW, blockH;

        int i, j, posIdx, thrIdx;
        float x0, y0, x1, y1;
        int vertexIdx;

        blockW = (float) m_nBlockSizeX / (float) mViewWidth;
        blockH = (float) m_nBlockSizeY / (float) mViewHeight;

        posIdx = thrIdx = 0;
        vertexIdx = 0;

        for( j=0 ; j<rows ; j++ ){
            for( i=0 ; i<columns ; i++, vertexIdx++ ){
                x0 = blockW * (float) i;
                y0 = blockH * (float) j;
                x1 = blockW * (float) (i+1);
                y1 = blockH * (float) (j+1);

                // Normalized x in [0,1] maps to clip space -1..1, and y is flipped so row 0 sits
                // at the top. With blockW 0.2, column 1 spans x -0.6 to -0.2.
                mPosition[ posIdx + 0 ] = 2 * x0 + -1;
                mPosition[ posIdx + 1 ] = 1 - y0 * 2;

                mPosition[ posIdx + 2 ] = 2 * x1 + -1;
                mPosition[ posIdx + 3 ] = 1 - y0 * 2;

                mPosition[ posIdx + 4 ] = 2 * x1 + -1;
                mPosition[ posIdx + 5 ] = 1 - y1 * 2;

                mPosition[ posIdx + 6 ] = 2 * x0 + -1;
                mPosition[ posIdx + 7 ] = 1 - y1 * 2;

                // Texture coordinates keep the unflipped y, so v = 0 matches the top row of
                // blocks.
                mTxCoord[ posIdx + 0 ] = x0 ;
                mTxCoord[ posIdx + 1 ] = y0 ;

                mTxCoord[ posIdx + 2 ] = x1 ;
                mTxCoord[ posIdx + 3 ] = y0 ;

                mTxCoord[ posIdx + 4 ] = x1 ;
                mTxCoord[ posIdx + 5 ] = y1 ;

                mTxCoord[ posIdx + 6 ] = x0 ;
                mTxCoord[ posIdx + 7 ] = y1 ;

                // Each block reads mOrder by its row-major block index, so mOrder needs at least
                // columns*rows entries; the tables built in prepare hold 25. All four vertices
                // share the value so the block has one flat threshold.
                mThreshold[ thrIdx + 0 ] = mOrder [ vertexIdx ];
                mThreshold[ thrIdx + 1 ] = mOrder [ vertexIdx ];
                mThreshold[ thrIdx + 2 ] = mOrder [ vertexIdx ];
                mThreshold[ thrIdx + 3 ] = mOrder [ vertexIdx ];

                posIdx += 8;
                thrIdx += 4;
            }
        }

		vertexIdx = 0;
		posIdx = 0;
		// Each quad's vertices run top-left, top-right, bottom-right, bottom-left, giving two
		// triangles v0,v1,v2 and v2,v3,v0; for the second block that is 4,5,6,6,7,4. Indices are
		// drawn as unsigned shorts, so 4*m_uPolygonCount vertices must stay within 65535.
		for( i=0 ; i<m_uPolygonCount ; i++, posIdx += 6 ){
			
			mIndices[posIdx] = (short) vertexIdx++;
			mIndices[posIdx+1] = (short) vertexIdx++;
			mIndices[posIdx+2] = (short) vertexIdx;
			mIndices[posIdx+3] = (short) vertexIdx++;
			mIndices[posIdx+4] = (short) vertexIdx;
			mIndices[posIdx+5] = (short) (vertexIdx - 3 );
            vertexIdx++;
		}

        mPositionBuffer.position(0);
        mPositionBuffer.put(mPosition, 0, mPosition.length);

        mTxCoordBuffer.position(0);
        mTxCoordBuffer.put(mTxCoord, 0, mTxCoord.length);

        mIndicesBuffer.position(0);
        mIndicesBuffer.put(mIndices, 0, mIndices.length);

        mThresholdBuffer.position(0);
        mThresholdBuffer.put(mThreshold, 0, mThreshold.length);

        int framePitch = mViewWidth * 4;
		byte data[] = new byte[framePitch * mViewHeight];
		int i2, lineStart, idx;
		// Only the first byte of each RGBA pixel, the red channel, is set; every other byte stays
		// 0.
		byte bValue = (byte) 0xFF;

        // Line width scales with the view: 1920 pixels wide gives 6-pixel lines, anything under
        // 640 gives 1.
        int nLineWidth = mViewWidth / 320;
        if (nLineWidth < 1)
            nLineWidth = 1;

		// Type 2 gives every block in a row the same threshold, so whole rows change together and
		// vertical lines are left out; type 5 gives each column one value, so horizontal lines are
		// left out below.
		if( mType != 2 )
		{
			for( j=0 ; j<mViewHeight ; j++ ){
				lineStart = j * framePitch;
				for( i=1 ; i<columns ; i++ ){
					idx = lineStart + (m_nBlockSizeX * i) * 4;
					for( i2=0 ; i2<nLineWidth ; i2++ )
						data[ idx + i2 * 4 ] = bValue;
				}
			}
		}		
		if( mType != 5 )
		{
			for( j=1 ; j<rows ; j++ ){
				lineStart = (m_nBlockSizeY * j) * framePitch;
				for( i=0 ; i<nLineWidth ; i++ ){
					for( idx = lineStart ; idx < (lineStart + framePitch) ; idx += 4 )
						data[ idx + i * framePitch ] = bValue;
				}
			}
		}
		
		// Texture name 0 is never generated and -1 marks none, so only a positive name is deleted
		// before the new one replaces it.
		if( (int) m_GridTexture[0] > 0 )
		{
			GLES20.glDeleteTextures( 1, m_GridTexture, 0 );
			m_GridTexture[0] = -1;
		}

		GLES20.glGenTextures( 1, m_GridTexture, 0);
		if(m_GridTexture[0] > 0){
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_GridTexture[0]);
            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0,  GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
            // Reads and discards any error raised by the upload so it does not surface in a later
            // checkGlError.
            GLES20.glGetError();

            //  Setup Filter to be not mipmapped...
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);			
		}	
	}

    /**
     * GLES20 APIs are called here to draw a frame of a Grid.
     *
     * @param paramMap contains input parameter values for rendering a frame. The parameters include the rendering mode
     *                 (render to fbo or to screen), the input texture names and textures, the projection and view matrices.
     */
    @Override
    public void drawRenderObj( Map<String, Object> paramMap){
		
		int u_PMatrixHandle, u_VMatrixHandle;
        int a_PositionHandle;
        int a_TxCoordHandle;
        int a_ThresholdHandle;

		// extract the renderToFBO flag from the parameter map
		boolean renderToFBO = (boolean)paramMap.get("renderToFBO");
        // extract the input texture names from the parameter map
        String[] oesNameList = (String[])paramMap.get("oesNameList");
        int[] oesTexIDList = (int[])paramMap.get("oesTexIDList");
        String[] fboNameList = (String[])paramMap.get("fboNameList");
        int[] fboTexIDList = (int[])paramMap.get("fboTexIDList");
        // extract the projection and view matrices from the parameter map
        float[] u_PMatrix = (float[])paramMap.get("projectionMatrix");
        float[] u_VMatrix = (float[])paramMap.get("viewMatrix");


		// This check comes after the parameters are read, so a missing renderToFBO key still
		// throws when unboxed, and a missing renderMode throws at equals below.
		if( mProgramObject == -1 )
			return;

        String rmode = (String)paramMap.get("renderMode");

        // Only the FBO target is cleared; screen rendering draws over whatever the framebuffer
        // already holds.
        if( rmode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString()) ) {
            //bind the specified FBO
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            // Clear the color buffer
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        else if( rmode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString()) ){
            //bind FBO 0, so this effect renders to the screen
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
        }

        // Tell OpenGL to render the following commands using the specified program object.
        GLRenderThread.setActiveCount( 0 );
		GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{mProgramObject});
        {
            // invoke all the registered handlers for a doWork call
            for (UniformTextureBinding handler : mHandlerMap.keySet()) {
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork", new Object[0]);
            }

            // Each loop stops at the shorter of its name and ID arrays.
            for( int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++ )
                attachOESTex( mProgramObject, oesNameList[i], oesTexIDList[i] );

            for( int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++ )
                attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);

            // Load the projection matrix
            u_PMatrixHandle = GLES20.glGetUniformLocation( mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv( u_PMatrixHandle, 1, false, u_PMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

            //Load the view matrix
            u_VMatrixHandle = GLES20.glGetUniformLocation( mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv( u_VMatrixHandle, 1, false, u_VMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

            // Prepare the rectangle coordinates
            // Get handle to vertex shader's a_Position member
            a_PositionHandle = GLES20.glGetAttribLocation(mProgramObject, "a_position");

            // Prepare the position coordinates
            mPositionBuffer.position(0);

            // Pass in the position information
            GLES20.glVertexAttribPointer( a_PositionHandle, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
            GLES20.glEnableVertexAttribArray( a_PositionHandle );

            // Get handle to vertex shader's a_Texcoord member
            a_TxCoordHandle = GLES20.glGetAttribLocation( mProgramObject, "a_texCoords" );

            // Prepare the texture coordinates
            mTxCoordBuffer.position(0);

            // Pass in the texture information
            GLES20.glVertexAttribPointer( a_TxCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer );
            GLES20.glEnableVertexAttribArray(a_TxCoordHandle);


            a_ThresholdHandle = GLES20.glGetAttribLocation( mProgramObject, "a_Threshold" );

            mThresholdBuffer.position(0);

            // Pass in the threshold information
            GLES20.glVertexAttribPointer( a_ThresholdHandle, 1, GLES20.GL_FLOAT, false, 0, mThresholdBuffer );
            GLES20.glEnableVertexAttribArray(a_ThresholdHandle);

            int u_TailRangeHandle = GLES20.glGetUniformLocation( mProgramObject, "u_TailRange" );
            GLES20.glUniform1f( u_TailRangeHandle, mfTailRange );

			// Draw the current triangles
            mIndicesBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_uPolygonCount*6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

            GLES20.glFlush();
		}

        GLRenderThread.setActiveCount( 0 );
        // Uniforms belong to a program, so the handlers and both matrices are bound again for the
        // grid program.
        GLES20.glUseProgram( mGridProgramObject );
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{mGridProgramObject});
        {
            // invoke all the registered handlers for a doWork call
            for (UniformTextureBinding handler : mHandlerMap.keySet()) {
                handler.bindToProgram(mGridProgramObject);
                GLRenderThread.checkGlError("Handler doWork", new Object[0]);
            }

            attach2DTex( mGridProgramObject, "u_texture0", m_GridTexture[0] );

            // Load the projection matrix
            u_PMatrixHandle = GLES20.glGetUniformLocation(mGridProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv( u_PMatrixHandle, 1, false, u_PMatrix, 0 );
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

            //Load the view matrix
            u_VMatrixHandle = GLES20.glGetUniformLocation( mGridProgramObject, "u_VMatrix" );
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv( u_VMatrixHandle, 1, false, u_VMatrix, 0 );
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

            int u_AlphaHandle = GLES20.glGetUniformLocation( mGridProgramObject, "u_Alpha" );
            GLES20.glUniform1f( u_AlphaHandle, mfAlpha );

            // Draw each shape with the grid texture
            for (QuadRenderer plane:mGLShapeList){
                plane.drawWithMatrix(mGridProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:", new Object[0]);
            }
            GLES20.glFlush();
        }
	}

    /**
     * GLES20 APIs are called here to init and prepare some GPU resources.
     *
     * @param GLFXobj contains the setting of a Grid object.
     */
	@Override
	public void init( Map<String, Object> GLFXobj ){
		
		super.init(GLFXobj);

        // The block pass uses mProgramObject from super.init; this second program draws the grid
        // lines.
        mGridProgramObject = buildProgram( "vertex", "fragmentGrid" );
	}

    /**
     * GLES20 APIs are called here to prepare some GPU resources before this Grid draws a frame.
     *
     * @param GLFXobj contains the setting of a Grid object.
     */
	@Override
	public void prepare( Map<String, Object> GLFXobj ){
		
		super.prepare(GLFXobj);

        long startTime = (long) GLFXobj.get("startTime");
        long endTime = (long) GLFXobj.get("endTime");
        long timeUs = (long) GLFXobj.get("timeUs");
        float progressStart = (float) GLFXobj.get("progressStart");
        float progressEnd = (float) GLFXobj.get("progressEnd");

        // get the normalized progress from time of input frame
        mfProgress = (float)(timeUs-startTime) / (endTime-startTime);
        // map the progress into [progressStart, progressEnd]
        mfProgress = mfProgress * (progressEnd-progressStart) + progressStart;
        // Get the attaching percentage parameter and scale the progress correspondingly
        FloatParam percentageParameter = (FloatParam) this.mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");

        if(percentageParameter != null)
            mfProgress= mfProgress * percentageParameter.getRange() + percentageParameter.getOffset();

        // Grid alpha ramps 0 to 1 over the first 20% of progress and back to 0 over the last 20%:
        // 0.1 and 0.9 both give 0.5. Progress outside [0,1] is not clamped and gives a negative
        // alpha.
        mfAlpha = 1;
        if( mfProgress < 0.2f )
            mfAlpha = mfProgress * 5;
        else if( mfProgress > 0.8f )
            mfAlpha = (1 - mfProgress) * 5;

		boolean bConstructNewPolygon = false;
		SelectionParam param = (SelectionParam) this.mGLFX.getParameter("IDS_Tr_Param_Type_Name");
		// mType starts at -1, so the first non-null type parameter always forces a build.
		if(param != null && mType != param.getSelectedIndex())
        {
            mType = param.getSelectedIndex();
            bConstructNewPolygon = true;
        }

		int emitterRatioX = (mViewWidth + mDivision - 1) / mDivision;
		int emitterRatioY = (mViewHeight + mDivision - 1) / mDivision;
		int emitterStart = mTailLength - 1;
		int emitterTail = mTailLength;
        // With mTailLength 4 and mDivision 5 this is 4 / (25 + 3), about 0.143.
        mfTailRange = emitterTail / (float)(mDivision * mDivision + emitterStart);

		// Block size is the view size divided by mDivision, rounded up so that at most mDivision
		// blocks a side cover the view, as the order tables hold; a change in view size rebuilds
		// the mesh and the grid texture.
		if( m_nBlockSizeX != emitterRatioX ||  m_nBlockSizeY != emitterRatioY )
		{
			m_nBlockSizeX = emitterRatioX;
			m_nBlockSizeY = emitterRatioY;
			bConstructNewPolygon = true;
		}
		
		if( bConstructNewPolygon )
		{
			// Every table has 25 entries spaced 0.024 apart from 0.200 to 0.776, except types 2
			// and 5, which use five levels 0.120 apart. Any other type leaves mOrder unchanged,
			// and before the first valid type it is still null.
			if( mType == 0 )
				mOrder = new float [] { 0.200f, 0.224f, 0.248f, 0.272f, 0.296f, 0.560f, 0.584f, 0.608f, 0.632f, 0.320f, 0.536f, 0.752f, 0.776f, 0.656f, 0.344f, 0.512f, 0.728f, 0.704f, 0.680f, 0.368f, 0.488f, 0.464f, 0.440f, 0.416f, 0.392f };
			else if( mType == 1 )
				mOrder = new float [] { 0.200f, 0.224f, 0.320f, 0.344f, 0.536f, 0.248f, 0.296f, 0.368f, 0.512f, 0.560f, 0.272f, 0.392f, 0.488f, 0.584f, 0.704f, 0.416f, 0.464f, 0.608f, 0.680f, 0.728f, 0.440f, 0.632f, 0.656f, 0.752f, 0.776f };
			else if( mType == 2 )
				mOrder = new float [] { 0.200f, 0.200f, 0.200f, 0.200f, 0.200f, 0.320f, 0.320f, 0.320f, 0.320f, 0.320f, 0.440f, 0.440f, 0.440f, 0.440f, 0.440f, 0.560f, 0.560f, 0.560f, 0.560f, 0.560f, 0.680f, 0.680f, 0.680f, 0.680f, 0.680f };
			else if( mType == 3 )
			{
				mOrder = new float [] { 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f };

                int nCount = 0;
                int idx;
                // fixed seed so the random order is the same every time
                 Random rand = new Random( 20150729 );
                while( true )
				{
                    idx = (int) ((float) rand.nextDouble() * (float) 25);
					// Assigned values are all at least 0.200, so below 0.010 means the slot is
					// still free; the loop ends once all 25 slots hold distinct steps.
					if( mOrder [ idx ] < 0.010f )
					{
						mOrder [ idx ] = 0.200f + 0.024f * nCount;
						nCount++;
						if( nCount > 24 )
							break;
					}
				}
			}
			else if( mType == 4 )
				mOrder = new float [] { 0.200f, 0.224f, 0.248f, 0.272f, 0.296f, 0.320f, 0.344f, 0.368f, 0.392f, 0.416f, 0.440f, 0.464f, 0.488f, 0.512f, 0.536f, 0.560f, 0.584f, 0.608f, 0.632f, 0.656f, 0.680f, 0.704f, 0.728f, 0.752f, 0.776f };
			else if( mType == 5 )
				mOrder = new float [] { 0.200f, 0.320f, 0.440f, 0.560f, 0.680f, 0.200f, 0.320f, 0.440f, 0.560f, 0.680f, 0.200f, 0.320f, 0.440f, 0.560f, 0.680f, 0.200f, 0.320f, 0.440f, 0.560f, 0.680f, 0.200f, 0.320f, 0.440f, 0.560f, 0.680f };

			ConstructPolygons();
		}
	}

	@Override
	public void release(){
		
		super.release();

        if( (int) m_GridTexture[0] > 0 )
        {
            GLES20.glDeleteTextures( 1, m_GridTexture, 0 );
            m_GridTexture[0] = -1;		
        }
		
		// The grid texture and program are owned here and reset to -1, so a second release skips
		// deleting them.
		if( mGridProgramObject > 0 )
		{
			GLES20.glDeleteProgram( mGridProgramObject );
			mGridProgramObject = -1;
		}		
	}

}
