/*
 * Renders a dissolve transition by cutting the view into a grid of square blocks. Each block is
 * drawn as two triangles, and all four of its vertices carry the same random threshold. prepare
 * must run before drawRenderObj. It picks the block size from the type selection and view width,
 * rebuilds the mesh in ConstructPolygons only when that size changes, and computes mfProgress from
 * the frame time. drawRenderObj binds the target framebuffer, program, textures and matrices, then
 * passes the shared position, texture-coordinate, threshold and index buffers to glDrawElements.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;
import java.util.Random;

public class Dissolve extends GLRenderObject {
	/**
	 * Set by prepare from the frame time, the progress window and the optional percentage
	 * parameter.
	 */
	public float mfProgress;
	/**
	 * Block edge in pixels. Starting at 0 makes the first prepare call build the mesh, because
	 * prepare never picks a size below 1.
	 */
	public int m_nBlockSize = 0;
	/**
	 * Number of blocks in the grid; each block adds 4 vertices, 8 position floats and 6 indices.
	 */
	public int m_uPolygonCount = 0;
	public float[] mPosition;
	public FloatBuffer mPositionBuffer;
	public short[] mIndices;
	public ShortBuffer mIndicesBuffer;
	public float[] mTxCoord;
	public FloatBuffer mTxCoordBuffer;
	/**
	 * One value per vertex, repeated on all four corners of a block, so the whole block shares one
	 * threshold.
	 */
	public float[] mThreshold;
	public FloatBuffer mThresholdBuffer;
	
	public Dissolve(Map<String, Object> glfx) {
		super(glfx);
		mGLShapeList.add(
				new Plane.PlaneBuilder()
						.setBounds(mGLFX.getParameter("cropLeft"),
								mGLFX.getParameter("cropTop"),
								mGLFX.getParameter("cropWidth"),
								mGLFX.getParameter("cropHeight"))
						.build());
		mGLShapeList.add(
				new Plane.PlaneBuilder()
						.setBounds(mGLFX.getParameter("cropLeft"),
								mGLFX.getParameter("cropTop"),
								mGLFX.getParameter("cropWidth"),
								mGLFX.getParameter("cropHeight"))
						.build());
	}
	
	private void ConstructPolygons() {
		// Ceiling division lets a partial block cover the leftover edge; a 1280x720 view with
		// 16-pixel blocks gives 80 by 45, so 3600 blocks.
		int nNumWiseX = (mViewWidth + m_nBlockSize - 1) / m_nBlockSize;
		int nNumWiseY = (mViewHeight + m_nBlockSize - 1) / m_nBlockSize;
		m_uPolygonCount = nNumWiseX * nNumWiseY;
		int nIdx = 0;
		int nVer = 0;
		// Block size as a fraction of the view. When the width is not a multiple of the block, the
		// last column passes 1: width 100 with block 16 gives 7 columns reaching 1.12.
		float fStepX = (float)m_nBlockSize / mViewWidth;
		float fStepY = (float)m_nBlockSize / mViewHeight;
		
		mPosition = new float[m_uPolygonCount*8];
		mTxCoord = new float[m_uPolygonCount*8];
		mIndices = new short[m_uPolygonCount*6];
		mThreshold = new float[m_uPolygonCount*4];
		
		// Set up the buffers.
		mPositionBuffer = ByteBuffer.allocateDirect(mPosition.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTxCoordBuffer = ByteBuffer.allocateDirect(mTxCoord.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mIndicesBuffer = ByteBuffer.allocateDirect(mIndices.length * 4)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		mThresholdBuffer = ByteBuffer.allocateDirect(mThreshold.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer(); 
		
		// Fill in buffers; a fixed seed gives the same block pattern every time
		Random seedRandom = new Random(20150729);
		for (int iY = 0; iY < nNumWiseY; iY++) {
			for (int iX = 0; iX < nNumWiseX; iX++) {
				// One draw per block in row order, so the fixed seed always maps the same value to
				// the same block as long as the loop order stays the same.
				float fRand = (float)seedRandom.nextDouble();
				// Maps the grid to clip space: x runs from -1 at the left edge and y from 1 at the
				// top edge downward. Corners go top-left, top-right, bottom-right, bottom-left.
				mPosition[nIdx+0] = iX*fStepX * 2.f - 1.f;	 mPosition[nIdx+1] = 1.f-iY*fStepY * 2.f;
				mPosition[nIdx+2] = (iX+1)*fStepX * 2.f - 1.f; mPosition[nIdx+3] = 1.f-iY*fStepY * 2.f;
				mPosition[nIdx+4] = (iX+1)*fStepX * 2.f - 1.f; mPosition[nIdx+5] = 1.f-(iY+1)*fStepY * 2.f;
				mPosition[nIdx+6] = iX*fStepX * 2.f - 1.f;	 mPosition[nIdx+7] = 1.f-(iY+1)*fStepY * 2.f;
				// Same corner order as the positions, with v growing downward from 0 at the top
				// row.
				mTxCoord[nIdx+0] = iX*fStepX;	 mTxCoord[nIdx+1] = iY*fStepY;			   // Top Left
				mTxCoord[nIdx+2] = (iX+1)*fStepX; mTxCoord[nIdx+3] = iY*fStepY;			   // Top Right
				mTxCoord[nIdx+4] = (iX+1)*fStepX; mTxCoord[nIdx+5] = (iY+1)*fStepY;			// Bottom Right
				mTxCoord[nIdx+6] = iX*fStepX;	 mTxCoord[nIdx+7] = (iY+1)*fStepY;			// Bottom Left
				mThreshold[nVer+0] =  fRand;
				mThreshold[nVer+1] =  fRand;
				mThreshold[nVer+2] =  fRand;
				mThreshold[nVer+3] =  fRand;
				nIdx = nIdx + 8;
				nVer = nVer + 4;
			}
		}
		
		// Fill in indices
		int index = 0;
		int vertex = 0;
		// Splits each block's four corners into two triangles. Indices are shorts read as
		// unsigned, so they can address 65536 vertices, which is 16384 blocks.
		for (int i = 0; i < m_uPolygonCount; i++) {
			// A, B, C, C, D, A
			mIndices[index + 0] = (short) vertex;	   // A
			mIndices[index + 1] = (short) (vertex + 1); // B
			mIndices[index + 2] = (short) (vertex + 2); // C
			mIndices[index + 3] = (short) (vertex + 2); // C
			mIndices[index + 4] = (short) (vertex + 3); // D
			mIndices[index + 5] = (short) (vertex);	 // A
			vertex += 4;
			index += 6;
		}
		
		// Load mesh each triangle in Buffer
		mPositionBuffer.position(0);
		mPositionBuffer.put(mPosition, 0, mPosition.length);
		mTxCoordBuffer.position(0);
		mTxCoordBuffer.put(mTxCoord, 0, mTxCoord.length);
		mIndicesBuffer.position(0);
		mIndicesBuffer.put(mIndices, 0, mIndices.length);
		mThresholdBuffer.position(0);
		mThresholdBuffer.put(mThreshold, 0, mThreshold.length);
	}
	
	@Override
	public void drawRenderObj(Map<String, Object> data) {
		boolean renderToFBO = (Boolean) data.get("renderToFBO");
		String[] oesNameList = (String[]) data.get("oesNameList");
		int[] oesTexIDList = (int[]) data.get("oesTexIDList");
		String[] fboNameList = (String[]) data.get("fboNameList");
		int[] fboTexIDList = (int[]) data.get("fboTexIDList");

		float[] projectionMatrix = (float[]) data.get("projectionMatrix");
		float[] viewMatrix = (float[]) data.get("viewMatrix");

		String renderMode = (String) data.get("renderMode");
		
		// Without a linked program nothing happens, not even the framebuffer bind or clear.
		if (mProgramObject == -1) {
			return;
		}
		
		// Only the FBO target is cleared to opaque black; screen mode just binds framebuffer 0,
		// and any other mode keeps the current binding.
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			// set the framebuffer
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			// set the primary frame buffer
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
		}

		GLRenderThread.setActiveCount(0);

		// Tells OpenGL to use this program when rendering.
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d",
				mProgramObject);

		// bind texture into shader sampler handler
		for (UniformTextureBinding handler : mHandlerMap.keySet()) {
			handler.bindToProgram(mProgramObject);
			GLRenderThread.checkGlError("Handler doWork");
		}
		
		// bind keyframe texture
		for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
			attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
		}
		
		// bind FBO texture
		for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
		}
		
		// Pass projection matrix to the live shader.
		int pMatrixHandle = GLES20.glGetUniformLocation(mProgramObject,
				"u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(pMatrixHandle, 1, false,
				projectionMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		// Pass view matrix to the live shader.
		int vMatrixHandle = GLES20.glGetUniformLocation(mProgramObject,
				"u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(vMatrixHandle, 1, false, viewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");
		
		// Get handle to vertex shader's position member
		int mPositionAttribLocation = GLES20.glGetAttribLocation(mProgramObject, "a_position");		
		// Attributes are tightly packed (stride 0): two floats per vertex for position and texture
		// coordinates and one for the threshold. Vertex k reads element k of each buffer.
		mPositionBuffer.position(0);
		GLES20.glVertexAttribPointer(mPositionAttribLocation, 2, GLES20.GL_FLOAT, false, 
				0, mPositionBuffer);    
	  
		GLES20.glEnableVertexAttribArray (mPositionAttribLocation);
		
		// Get handle to vertex shader's text coord member
		int mTxCoordAttribLocation = GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");
		mTxCoordBuffer.position(0);
		GLES20.glVertexAttribPointer ( mTxCoordAttribLocation, 2, GLES20.GL_FLOAT,
			false, 
			0, mTxCoordBuffer);      
	  
		GLES20.glEnableVertexAttribArray (mTxCoordAttribLocation);
		
		// Get handle to vertex shader's threshold member
		int mThresholdAttribLocation = GLES20.glGetAttribLocation(mProgramObject, "a_Threshold");
		mThresholdBuffer.position(0);
		GLES20.glVertexAttribPointer ( mThresholdAttribLocation, 1, GLES20.GL_FLOAT,
			false, 
			0, mThresholdBuffer);      
	  
		GLES20.glEnableVertexAttribArray (mThresholdAttribLocation);
		
		// draw the triangles!
		mIndicesBuffer.position(0);
		// Draws every block from the client-side index buffer. The mesh buffers must already exist
		// from prepare, otherwise they are null here.
		GLES20.glDrawElements( GLES20.GL_TRIANGLES, m_uPolygonCount * 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
	}

	@Override
	public void prepare(Map<String, Object> data) {
		// Update all animation relative values
		
		super.prepare(data);
		
		// Initialize polygon			  
		int nBlockSize = 0;
		int nSelection = 0;
		// A missing parameter leaves the selection at 0, the smallest block size.
		SelectionParam type = (SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Type_Name");
		if (type != null) {
			nSelection = type.getSelectedIndex();
		}
		// Integer math scales with the view width: at width 1280 the choices give 16, 32 or 48
		// pixels.
		if (nSelection == 0) {
			nBlockSize = (int)(mViewWidth * 4 / 320);
		} else if (nSelection == 1) {
			nBlockSize = (int)(mViewWidth * 8 / 320);
		} else {
			nBlockSize = (int)(mViewWidth * 12 / 320);
		}
		
		// Narrow views would otherwise round down to 0, and ConstructPolygons divides by the block
		// size.
		if (nBlockSize < 1) {
			nBlockSize = 1;
		}
		// The mesh is rebuilt only when the size changes, so repeated frames reuse the same
		// buffers and the same random pattern.
		if (m_nBlockSize != nBlockSize) {
			m_nBlockSize = nBlockSize;
			ConstructPolygons();
		}
		
		// Update animation...
		long nStart = (Long)data.get("startTime");
		long nEnd = (Long)data.get("endTime");
		long nTimeUs = (Long)data.get("timeUs");
		float fProgStart = (Float)data.get("progressStart");
		float fProgEnd = (Float)data.get("progressEnd");
		// The cast applies to the numerator, so this is float division. With start 0, end 2000000
		// and time 500000 the ratio is 0.25; equal start and end times give infinity or NaN rather
		// than an exception.
		mfProgress = (float)(nTimeUs-nStart)/(nEnd-nStart);
		mfProgress = mfProgress*(fProgEnd-fProgStart)+fProgStart;
		
		// Get the value of animation percentage
		FloatParam percentage = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
		if (percentage != null) {
			// Rescales the mapped progress by the parameter's range and then adds its offset.
			mfProgress = mfProgress*percentage.getRange()+percentage.getOffset();
		}		
	}
}
