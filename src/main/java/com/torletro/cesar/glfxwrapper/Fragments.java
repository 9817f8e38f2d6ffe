/*
 * Renders a transition in which the input frame is cut into a 4 by 4 grid of thin boxes that move
 * outward and back while each box flips over, so at mProgress 1 every block shows its back face.
 * init must run first: it builds the box geometry, per-block texture coordinates and the index
 * buffer, and creates an offscreen framebuffer with a color texture and a depth renderbuffer sized
 * to the view. prepare then turns the clip time into mProgress and reads the direction choice.
 * drawRenderObj uses both to draw each block into the offscreen framebuffer with depth testing,
 * then draws that texture on a full-frame quad into the output framebuffer or onto the screen.
 * release deletes the GL objects and resets their handles to -1 so a later init recreates them.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.diagnostics.FileLogger;
import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;

public class Fragments extends GLRenderObject {
	public static final int BLOCK_COUNT = 4;
	/**
	 * Fraction of the overall progress that one block's flip takes; with a 0.2 delay per column,
	 * column 0 flips from 0 to 0.4 and column 3 from 0.6 to 1.0.
	 */
	public static final float BLOCK_DURATION = 0.4f;
	/**
	 * Progress delay between the start of one column's flip and the start of the next column's
	 * flip.
	 */
	public static final float mBlockInterval = 0.2f;
	/**
	 * Half the thickness of each block along z; front faces lie at +HALF_THINESS and back faces at
	 * -HALF_THINESS.
	 */
	public static final float HALF_THINESS = 0.05f;

	/**
	 * Block centers indexed [row i][column j]; the inner arrays are only allocated in init.
	 */
	public BlockInfo[][] mBlockInfo = new BlockInfo[4][];
	/**
	 * Holds four quads of two triangles each; the face and back draws use the first six indices
	 * and the side draw uses all 24.
	 */
	public ShortBuffer mIndicesBuffer;
	public FloatBuffer mPositionBufferFace;
	public FloatBuffer mPositionBufferBack;
	public FloatBuffer mPositionBufferSide;
	public FloatBuffer mPositionBufferFrame;
	/**
	 * Eight floats per block, four (u, v) pairs, stored in row-major block order so block (i, j)
	 * starts at float (i * 4 + j) * 8.
	 */
	public FloatBuffer mTxCoordBuffer;
    public FloatBuffer mTxCoordBufferFrame;
	public float mRatio;
	public float mBlockWidth;
	public float mBlockHeight;
	public float mHalfWidth;
	public float mHalfHeight;

	/**
	 * One-element arrays that hold GL handles; -1 means not created, which init and release test
	 * before generating or deleting.
	 */
	public int[] m_LocalFrameBuffer = {-1};
	public int[] m_LocalFrameTexture = {-1};
	public int[] mLocalDepthRenderBuffer = {-1};
	public float[] mLocalProjectionMatrix = new float[16];
	public float[] localViewMatrix = new float[16];

	/**
	 * Selected index of the direction parameter, set in prepare: 0 and 1 orbit the blocks about z
	 * in opposite senses, and any other value spins the grid about y.
	 */
	public int mDirection;
	public float mProgress; // Transition progress

	public Fragments(Map<String, Object> initOptions) {
		super(initOptions);
	}


	/**
	 * Draw user transition
	 */
	@Override
	public void drawRenderObj(Map<String, Object> drawOptions) {
		// renderToFBO only chooses the sign of u_Flip for the final quad, while renderMode chooses
		// the output target.
		boolean renderFboIsSharing = (Boolean) drawOptions.get("renderToFBO");
		// Names and IDs are paired by index, and each attach loop stops at the shorter list of its
		// pair.
		String[] oesNameList = (String[]) drawOptions.get("oesNameList");
		int[] oesTexIDList = (int[]) drawOptions.get("oesTexIDList");
		String[] fboNameList = (String[]) drawOptions.get("fboNameList");
		int[] fboTexIDList = (int[]) drawOptions.get("fboTexIDList");
		String renderMode = (String) drawOptions.get("renderMode");

		// -1 means no program is available, so nothing is drawn, not even the clear.
		if (mProgramObject == -1)
			return;

		// Fill the color texture into FBO
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_LocalFrameBuffer[0]);
		GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_LocalFrameBuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_LocalFrameTexture[0], 0);
		GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_LocalFrameTexture[0]);
		// An incomplete framebuffer is only logged; drawing continues anyway.
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
			FileLogger.error("ChinesePainting", "glCheckFramebufferStatus: fail");

		// Reset the currently used texture unit to 0
		GLRenderThread.setActiveCount(0);

		// Bind the program
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

		// Set dynamic float, vec, int and texture parameter
		for (UniformTextureBinding key : mHandlerMap.keySet()) {
			// Each binding in mHandlerMap pushes its current value into the program before any
			// geometry is drawn.
			key.bindToProgram(mProgramObject); GLRenderThread.checkGlError("Handler doWork");
		}

		// Load all secondary input OES textures into program
		for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++)
			attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);

		// Load all secondary input FBO textures into program
		for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++)
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);

		// Get handle to projection matrix
		int pMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// Pass the projection matrix into shader
		GLES20.glUniformMatrix4fv(pMatrixHandle, 1, false, mLocalProjectionMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		// Get handle to view matrix
		int vMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// Pass the view matrix into shader
		GLES20.glUniformMatrix4fv(vMatrixHandle, 1, false, localViewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		// Get a handle to u_TxIndex
		int uTxIndexHandle = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");

		// Get handle to vertex shader's a_position & a_texCoords
		int aPositionHandle = GLES20.glGetAttribLocation(mProgramObject, "a_position");
		int aTexCoordsLoc = GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");

		// Get handle to shader's u_MMatrix
		int mMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_MMatrix");

		// Enable depth test
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Bind depth buffer object to FBO
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mLocalDepthRenderBuffer[0]);

		// Set backgroud color as opaque black
		GLES20.glClearColor( 0, 0, 0, 1 );

		// Clear framebuffer & depth buffer
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Enable Cull face
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		// Cull back face
		GLES20.glCullFace(GLES20.GL_BACK);
		// Counter-clockwise winding
		GLES20.glFrontFace(GLES20.GL_CCW);

		// Flip texture
		int flipHandle = GLES20.glGetUniformLocation(mProgramObject, "u_Flip");
		// u_Flip is 1 while the blocks are drawn into the local framebuffer; the final pass sets
		// it again from renderFboIsSharing.
		GLES20.glUniform1f(flipHandle, 1.0f);

		// One matrix is reused: it is reset to identity for each block and once more for the final
		// quad.
		float[] mModelMatrix = new float[16];
		for(int i = 0; i < BLOCK_COUNT; ++i) {
			for(int j = 0; j < BLOCK_COUNT; ++j) {
				// Flip progress depends only on column j and is clamped to 0..1. Example: at
				// mProgress 0.5, column 1 gives (0.5 - 0.2) / 0.4 = 0.75, while column 3 gives
				// (0.5 - 0.6) / 0.4 = -0.25, clamped to 0, so that column has not started
				// flipping.
				float blockProgress = Math.max(0, Math.min(1, (mProgress - j * mBlockInterval) / BLOCK_DURATION));

				Matrix.setIdentityM(mModelMatrix, 0);

				// Matrix.rotateM and translateM post-multiply, so the last call acts on the
				// vertices first: each block is flipped about its own y axis, then placed.
				if(mDirection == 0) {
					Matrix.rotateM(mModelMatrix, 0, mProgress  * 360.0f, 0.0f, 0.0f, 1.0f);
					// The offset is scaled by sin(pi * mProgress) + 1 and z by -3 * sin(pi *
					// mProgress). At mProgress 0.5 the blocks sit twice as far from the center and
					// 3 units deeper than at 0 or 1. The -HALF_THINESS term puts the front face on
					// z = 0 at rest.
					Matrix.translateM(mModelMatrix, 0, mBlockInfo[i][j].offsetX * ((float)Math.sin(mProgress * (float)Math.PI) + 1), mBlockInfo[i][j].offsetY * ((float)Math.sin(mProgress * (float)Math.PI) + 1), -HALF_THINESS + (float)Math.sin(mProgress * (float)Math.PI) * -3.0f);
					// Undoing the z spin after the translation makes the block's position orbit
					// the center while the block keeps its on-screen orientation.
					Matrix.rotateM(mModelMatrix, 0, mProgress * -360.0f, 0.0f, 0.0f, 1.0f);
					// Half a turn about y over the column's flip, so at blockProgress 1 the back
					// face looks toward the camera.
					Matrix.rotateM(mModelMatrix, 0, blockProgress * -180.0f, 0.0f, 1.0f, 0.0f);
				} else if(mDirection == 1) {
					// Same as direction 0, with the orbit running the other way.
					Matrix.rotateM(mModelMatrix, 0, mProgress  * -360.0f, 0.0f, 0.0f, 1.0f);
					Matrix.translateM(mModelMatrix, 0, mBlockInfo[i][j].offsetX * ((float)Math.sin(mProgress * (float)Math.PI) + 1), mBlockInfo[i][j].offsetY * ((float)Math.sin(mProgress * (float)Math.PI) + 1), -HALF_THINESS + (float)Math.sin(mProgress * (float)Math.PI) * -3.0f);
					Matrix.rotateM(mModelMatrix, 0, mProgress * 360.0f, 0.0f, 0.0f, 1.0f);
					Matrix.rotateM(mModelMatrix, 0, blockProgress * -180.0f, 0.0f, 1.0f, 0.0f);
				} else {
					// The whole grid is pushed back first, then spun one full turn about y over
					// the transition, and only then is each block placed at its scaled offset.
					Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, -HALF_THINESS + (float)Math.sin(mProgress * (float)Math.PI) * -3.0f);
					Matrix.rotateM(mModelMatrix, 0, mProgress  * -360.0f, 0.0f, 1.0f, 0.0f);
					Matrix.translateM(mModelMatrix, 0, mBlockInfo[i][j].offsetX * ((float)Math.sin(mProgress * (float)Math.PI) + 1), mBlockInfo[i][j].offsetY * ((float)Math.sin(mProgress * (float)Math.PI) + 1), 0.0f);
					// 540 degrees is one and a half turns, so a finished block here also ends with
					// its back face toward the camera.
					Matrix.rotateM(mModelMatrix, 0, blockProgress * 540.0f, 0.0f, 1.0f, 0.0f);
				}

				// Pass the model matrix into shader
				GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mModelMatrix, 0);

				// Offset the texture coordinates per block
				mTxCoordBuffer.position((i * BLOCK_COUNT + j) * 8);
				// Copy the texture coordinates plus the offset of mTxCoordBuffer into the vertex a_texCoords attribute
				GLES20.glVertexAttribPointer(aTexCoordsLoc, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
				// Enable generic vertex attribute
				GLES20.glEnableVertexAttribArray(aTexCoordsLoc);

				// Set u_TxIndex for the front face
				GLES20.glUniform1i(uTxIndexHandle, 0);

				// The front quad is drawn with u_TxIndex 0 and the block's own texture
				// coordinates.
				mPositionBufferFace.position(0);
				GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferFace);
				GLES20.glEnableVertexAttribArray(aPositionHandle);
				// Each buffer is rewound before use because the client-side pointer is read from
				// the buffer's current position.
				mIndicesBuffer.position(0);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

				// The back quad uses u_TxIndex 1 and the same six indices; its vertices are wound
				// to face -z, so culling hides it until the block turns.
				GLES20.glUniform1i(uTxIndexHandle, 1);

				mPositionBufferBack.position(0);
				GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferBack);
				GLES20.glEnableVertexAttribArray(aPositionHandle);
				mIndicesBuffer.position(0);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

				// The four sides are 16 vertices drawn with all 24 indices and u_TxIndex 2.
				GLES20.glUniform1i(uTxIndexHandle, 2);

				mPositionBufferSide.position(0);
				GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferSide);
				GLES20.glEnableVertexAttribArray(aPositionHandle);
				mIndicesBuffer.position(0);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, 24, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
			}
		}

		// Disable culling
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		// Disable depth test
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		// Draw the effect output
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			// Bind the program FBO to current render pass
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			// Set the clear color to black
			GLES20.glClearColor( 0, 0, 0, 1 );
			// Clear output FBO
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
		}
		else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			// Bind the default FBO to current render pass
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
			// Set the clear color to black
			GLES20.glClearColor( 0, 0, 0, 1 );
			// Clear default FBO
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
		}
		
		// Reset the currently used texture unit to 0
		GLRenderThread.setActiveCount(0);

		// Use the local frame texture as the primary texture
		attach2DTex(mProgramObject, "u_texture0", m_LocalFrameTexture[0]);
		// u_TxIndex goes back to 0 for the final quad, the same value used for front faces.
		GLES20.glUniform1i(uTxIndexHandle, 0);

		// With renderToFBO true, u_Flip stays 1; otherwise it is -1.
		if (renderFboIsSharing)
			GLES20.glUniform1f(flipHandle, 1.0f);
		else
			GLES20.glUniform1f(flipHandle, -1.0f);

		// The frame quad spans x ±mRatio and y ±1 at z 0, which the projection and view map onto
		// the whole viewport, so it needs no model transform.
		Matrix.setIdentityM(mModelMatrix, 0);
		// Pass the model matrix into shader
		GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mModelMatrix, 0);

		// Copy the texture coordinates of mTxCoordBufferFrame into the vertex a_texCoords attribute
		mTxCoordBufferFrame.position(0);
		// The frame coordinates put (0, 0) at the top-left vertex, in the same orientation as the
		// block coordinates.
		GLES20.glVertexAttribPointer(aTexCoordsLoc, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBufferFrame);
		// Enable generic vertex attribute
		GLES20.glEnableVertexAttribArray(aTexCoordsLoc);

		mPositionBufferFrame.position(0);
		GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferFrame);
		GLES20.glEnableVertexAttribArray(aPositionHandle);
		mIndicesBuffer.position(0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
	}

	/**
	 * Init user transition
	 */
	@Override
	public void init(Map<String, Object> initOptions) {
		super.init(initOptions);

		// The int view width is cast before dividing, so this is float division; 1920 x 1080 gives
		// about 1.778.
		mRatio = (float) mViewWidth / mViewHeight;
		// The frustum is 0.6 high at near distance 1.8. With the eye at z = 3, the plane z = 0
		// lies 3 units away, so its visible half-height is 0.6 * 3 / 1.8 = 1 and its half-width is
		// mRatio. That is exactly the size of the frame quad and of the unmoved block grid.
		Matrix.frustumM(mLocalProjectionMatrix, 0, -0.6f * mRatio, 0.6f * mRatio, -0.6f, 0.6f, 1.8f, 12.f);
		// Eye at (0, 0, 3) looking at the origin with +y up.
		Matrix.setLookAtM(localViewMatrix, 0, 0, 0, 3, 0, 0, 0, 0, 1.0f, 0);

		if(mPositionBufferFace != null)
			mPositionBufferFace = null;
		if(mPositionBufferBack != null)
			mPositionBufferBack = null;

		// The grid spans x from -mRatio to mRatio and y from -1 to 1; with mRatio 1.778 each block
		// is 0.889 wide and 0.5 high.
		mBlockWidth = 2 * mRatio / BLOCK_COUNT;
		mBlockHeight = 2.0f / BLOCK_COUNT;
		mHalfWidth = mBlockWidth / 2;
		mHalfHeight = mBlockHeight / 2;

		// Vertices run top-left, bottom-left, bottom-right, top-right, which is counter-clockwise
		// seen from +z, so with back-face culling this face shows only toward the camera.
		float PositionDataFace[] = {
			// front
			-mHalfWidth, mHalfHeight, HALF_THINESS,
			-mHalfWidth, -mHalfHeight, HALF_THINESS,
			mHalfWidth, -mHalfHeight, HALF_THINESS,
			mHalfWidth, mHalfHeight, HALF_THINESS,
		};
		// Direct buffers in native byte order, 4 bytes per float, as GL client-side vertex arrays
		// require.
		mPositionBufferFace = ByteBuffer.allocateDirect(PositionDataFace.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPositionBufferFace.position(0);
		mPositionBufferFace.put(PositionDataFace, 0, PositionDataFace.length);

		// The same corners mirrored in x and placed at -HALF_THINESS, so their order is
		// counter-clockwise when seen from -z.
		float PositionDataBack[] = {
			// back
			mHalfWidth, mHalfHeight, -HALF_THINESS,
			mHalfWidth, -mHalfHeight, -HALF_THINESS,
			-mHalfWidth, -mHalfHeight, -HALF_THINESS,
			-mHalfWidth, mHalfHeight, -HALF_THINESS,
		};
		mPositionBufferBack = ByteBuffer.allocateDirect(PositionDataBack.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPositionBufferBack.position(0);
		mPositionBufferBack.put(PositionDataBack, 0, PositionDataBack.length);

		// Four quads of four vertices each, matching the 24-index pattern of the index buffer.
		float PositionDataSide[] = {
			// left
			-mHalfWidth, mHalfHeight, -HALF_THINESS,
			-mHalfWidth, -mHalfHeight, -HALF_THINESS,
			-mHalfWidth, -mHalfHeight, HALF_THINESS,
			-mHalfWidth, mHalfHeight, HALF_THINESS,
			// right
			mHalfWidth, mHalfHeight, HALF_THINESS,
			mHalfWidth, -mHalfHeight, HALF_THINESS,
			mHalfWidth, -mHalfHeight, -HALF_THINESS,
			mHalfWidth, mHalfHeight, -HALF_THINESS,
			// top
			-mHalfWidth, mHalfHeight, -HALF_THINESS,
			-mHalfWidth, mHalfHeight, HALF_THINESS,
			mHalfWidth, mHalfHeight, HALF_THINESS,
			mHalfWidth, mHalfHeight, -HALF_THINESS,
			// bottom
			-mHalfWidth, -mHalfHeight, HALF_THINESS,
			-mHalfWidth, -mHalfHeight, -HALF_THINESS,
			mHalfWidth, -mHalfHeight, -HALF_THINESS,
			mHalfWidth, -mHalfHeight, HALF_THINESS,
		};
		mPositionBufferSide = ByteBuffer.allocateDirect(PositionDataSide.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPositionBufferSide.position(0);
		mPositionBufferSide.put(PositionDataSide, 0, PositionDataSide.length);

		if(mPositionBufferFrame != null)
			mPositionBufferFrame = null;

		// A full-frame quad at z 0, in the same vertex order as a block face.
		float PositionDataFrame[] = {
			-mRatio, 1.0f, 0.0f,
			-mRatio, -1.0f, 0.0f,
			mRatio, -1.0f, 0.0f,
			mRatio, 1.0f, 0.0f,
		};
		mPositionBufferFrame = ByteBuffer.allocateDirect(PositionDataFrame.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPositionBufferFrame.position(0);
		mPositionBufferFrame.put(PositionDataFrame, 0, PositionDataFrame.length);

		for(int i = 0; i < BLOCK_COUNT; ++i) {
			mBlockInfo[i] = new BlockInfo[BLOCK_COUNT];
			for(int j = 0; j < BLOCK_COUNT; ++j) {
				mBlockInfo[i][j] = new BlockInfo();

				// Example with mRatio 1.778: the column 0 center is x = -1.778 + 0.444 = -1.333,
				// and the row 0 center is y = 1 - 0.25 = 0.75, so row 0 is the top row.
				mBlockInfo[i][j].offsetX = -mRatio + mHalfWidth + j * mBlockWidth;
				mBlockInfo[i][j].offsetY = 1.0f - mHalfHeight - i * mBlockHeight;
			}
		}

		if(mTxCoordBuffer != null)
			mTxCoordBuffer = null;

		// 16 blocks times 8 floats gives 128 floats.
		float TxCoordData[] = new float[BLOCK_COUNT * 8 * BLOCK_COUNT];
		int txCoordDataId = 0;
		for(int i = 0; i < BLOCK_COUNT; ++i) {
			for(int j = 0; j < BLOCK_COUNT; ++j) {
				// Corners follow the face vertex order, and v grows with row i to match row 0
				// being on top. Example: block i = 1, j = 2 covers u 0.5..0.75 and v 0.25..0.5,
				// starting at float 48.
				TxCoordData[txCoordDataId] = j / (float)BLOCK_COUNT;
				TxCoordData[txCoordDataId + 1] = i / (float)BLOCK_COUNT;

				TxCoordData[txCoordDataId + 2] = j / (float)BLOCK_COUNT;
				TxCoordData[txCoordDataId + 3] = (i + 1) / (float)BLOCK_COUNT;

				TxCoordData[txCoordDataId + 4] = (j + 1) / (float)BLOCK_COUNT;
				TxCoordData[txCoordDataId + 5] = (i + 1) / (float)BLOCK_COUNT;

				TxCoordData[txCoordDataId + 6] = (j + 1) / (float)BLOCK_COUNT;
				TxCoordData[txCoordDataId + 7] = i / (float)BLOCK_COUNT;

				txCoordDataId += 8;
			}
		}
		mTxCoordBuffer = ByteBuffer.allocateDirect(TxCoordData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTxCoordBuffer.position(0);
		mTxCoordBuffer.put(TxCoordData, 0, TxCoordData.length);

		if(mTxCoordBufferFrame != null)
			mTxCoordBufferFrame = null;

		float TxCoordDataFrame[] = {
				0.0f, 0.0f,
				0.0f, 1.0f,
				1.0f, 1.0f,
				1.0f, 0.0f,
		};
		mTxCoordBufferFrame = ByteBuffer.allocateDirect(TxCoordDataFrame.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTxCoordBufferFrame.position(0);
		mTxCoordBufferFrame.put(TxCoordDataFrame, 0, TxCoordDataFrame.length);

		if(mIndicesBuffer != null)
			mIndicesBuffer = null;

		// Group k of six indices builds quad k from vertices 4k..4k+3 as triangles (0, 1, 2) and
		// (2, 3, 0).
		short IndicesData[] = {
			0 ,1 ,2 ,2 ,3, 0,
			4 ,5 ,6, 6 ,7 ,4,
			8 ,9 ,10, 10 ,11 ,8,
			12 ,13 ,14, 14 ,15 ,12,
		};
		mIndicesBuffer  = ByteBuffer.allocateDirect(IndicesData.length*2).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndicesBuffer.position(0);
		mIndicesBuffer.put(IndicesData, 0, IndicesData.length);

		// Create local frame buffer and its color texture, freeing those of an earlier init
		if (m_LocalFrameBuffer[0] > 0) {
			GLES20.glDeleteTextures(1, m_LocalFrameTexture, 0);
			GLES20.glDeleteFramebuffers(1, m_LocalFrameBuffer, 0);
		}
		// Fresh handles replace any freed above, so repeated init calls do not leak the
		// framebuffer or its texture.
		GLES20.glGenFramebuffers(1, m_LocalFrameBuffer, 0);
		GLES20.glGenTextures(1, m_LocalFrameTexture, 0);
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_LocalFrameTexture[0] );
		// Passing null data only allocates view-sized storage; the block pass fills it through the
		// framebuffer.
		GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );

		// Create local depth buffer if not yet created; its storage follows the view on every init
		if (mLocalDepthRenderBuffer[0] == -1) {
			GLES20.glGenRenderbuffers(1, mLocalDepthRenderBuffer, 0);
		}
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mLocalDepthRenderBuffer[0]);
		// Resizing here keeps the depth buffer's size equal to the color texture's, which a
		// complete framebuffer requires.
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mViewWidth, mViewHeight);
	}

	@Override
	public void prepare(Map<String, Object> prepareOptions) {
		super.prepare(prepareOptions);

		long startTime = (Long)prepareOptions.get("startTime");
		long endTime = (Long)prepareOptions.get("endTime");
		long timeUs = (Long)prepareOptions.get("timeUs");
		float progressStart = (Float)prepareOptions.get("progressStart");
		float progressEnd = (Float)prepareOptions.get("progressEnd");

		// The selected index becomes mDirection, which drawRenderObj uses to choose among the
		// three motion branches.
		mDirection = ((SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Direction_Name;CCW;CW;H")).getSelectedIndex();
		// Example: startTime 0, endTime 2,000,000 and timeUs 500,000 give 0.25, and progressStart
		// 0 with progressEnd 1 keeps it at 0.25. The numerator is cast to float first, so equal
		// start and end times yield Infinity or NaN rather than an exception.
		mProgress = (float)(timeUs - startTime) / (endTime - startTime);
		mProgress = mProgress * (progressEnd - progressStart) + progressStart;

		FloatParam fp = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
		// When the percentage parameter exists it rescales progress once more; mProgress itself is
		// never clamped, only blockProgress is clamped during drawing.
		if (fp != null)
			mProgress = mProgress * fp.getRange() + fp.getOffset();
	}

	@Override
	public void release() {
		super.release();

		// Delete local frame buffer
		if (m_LocalFrameBuffer[0] > 0) {
			// Resetting handles to -1 tells a later init there is nothing to free and makes a
			// second release do nothing.
			GLES20.glDeleteTextures(1, m_LocalFrameTexture, 0);
			m_LocalFrameTexture[0] = -1;
			GLES20.glDeleteFramebuffers(1, m_LocalFrameBuffer, 0);
			m_LocalFrameBuffer[0] = -1;
		}

		// Delete local depth buffer
		if (mLocalDepthRenderBuffer[0] > 0) {
			GLES20.glDeleteRenderbuffers(1, mLocalDepthRenderBuffer, 0);
			mLocalDepthRenderBuffer[0] = -1;
		}
	}

	/**
	 * Center of one block in world units, set in init and scaled by the motion in drawRenderObj.
	 */
	class BlockInfo {
		public float offsetX = 0.0f;
		public float offsetY = 0.0f;
	}
}
