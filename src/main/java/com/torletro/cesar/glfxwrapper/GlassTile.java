/*
 * Draws the frame as a grid of tiles, where each tile shows a region of the source twice its own
 * size. prepare reads the float degree parameter, and only when that value changes does
 * ConstructPolygons rebuild the direct position, texture-coordinate and index buffers.
 * drawRenderObj binds the target framebuffer, lets every uniform handler and input texture bind to
 * the program, points the attributes at those buffers, and issues one indexed draw covering
 * mTileCount quads. Because mDegree starts at 0, a degree of 0 never builds the buffers, so
 * drawing depends on prepare having seen a nonzero degree.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;

public class GlassTile extends GLRenderObject{
	
	/**
	 * Horizontal tile spacing and half-extent, in texture units. The vertical value is this times
	 * width/height.
	 */
	public float mDegree = 0.0f;
	public FloatBuffer mPositionBuffer;  
	public FloatBuffer mTxCoordBuffer; 
	public ShortBuffer mIndicesBuffer;
	/**
	 * Number of quads in the buffers. Each quad takes 12 position floats, 8 texture floats and 6
	 * indices.
	 */
	public int mTileCount = 0;
	
	public GlassTile(Map<String, Object> args) {
		super(args);
	}
	
	private void ConstructPolygons(){
		if(mPositionBuffer != null){
			mPositionBuffer = null;
		}
		if(mTxCoordBuffer != null){
			mTxCoordBuffer = null; 
		}
		if(mIndicesBuffer != null){
			mIndicesBuffer = null;
		}
		
		float ratio = ((float)mViewWidth)/mViewHeight;
		float texW = mDegree;
		float texH = mDegree*ratio;
		// The counts cover the unit range with spare tiles. For example, degree 0.1 on a 16:9 view
		// gives texH 0.178, hCount (int)(10+1.999) = 11 and vCount (int)(5.625+1.999) = 7, so 77
		// tiles.
		int hCount = (int) (1.0f/texW+1.999f);
		int vCount = (int) (1.0f/texH+1.999f);
		mTileCount = hCount * vCount;
		
		float position[] = new float[mTileCount*12];
		float txCoords[] = new float[mTileCount*8];
		short indices[] = new short[mTileCount*6];
		
		// Direct buffers in native byte order (4 bytes per float, 2 per short), as GL client-side
		// arrays require.
		mPositionBuffer = ByteBuffer.allocateDirect(4 * position.length).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
		mTxCoordBuffer = ByteBuffer.allocateDirect(4 * txCoords.length).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
		mIndicesBuffer = ByteBuffer.allocateDirect(2 * indices.length).order(ByteOrder.nativeOrder()).asShortBuffer();
		
		int count = 0;
		for(int v=0;v<vCount;v++){
			for(int h=0;h<hCount;h++){
				
				// Tile centers step by the spacing, and each texture rectangle extends one spacing
				// on each side of its center, so it is two spacings wide.
				float x = h*mDegree;
				float y = v*texH;
				txCoords[8*count+0] = x - texW;
				txCoords[8*count+1] = y - texH;
				txCoords[8*count+2] = x - texW;
				txCoords[8*count+3] = y + texH;
				txCoords[8*count+4] = x + texW;
				txCoords[8*count+5] = y + texH;
				txCoords[8*count+6] = x + texW;
				txCoords[8*count+7] = y - texH;
				
				// The center maps from [0,1] to clip space [-1,1] with y flipped, but the
				// half-extent is not doubled. Quads therefore come out exactly one spacing wide
				// and abut each other, while each samples twice that area.
				x = (h*mDegree-0.5f)*2.0f;
				y = (0.5f-v*texH)*2.0f;
				// Corners run top-left, bottom-left, bottom-right, top-right, matching the texture
				// corners above, with the lower texture y at the top of the screen.
				position[12*count+0] = x - texW;
				position[12*count+1] = y + texH;
				position[12*count+2] = 0.0f;
				position[12*count+3] = x - texW;
				position[12*count+4] = y - texH;
				position[12*count+5] = 0.0f;
				position[12*count+6] = x + texW;
				position[12*count+7] = y - texH;
				position[12*count+8] = 0.0f;
				position[12*count+9] = x + texW;
				position[12*count+10] = y + texH;
				position[12*count+11] = 0.0f;
				
				count++;
			}
		}
		
		// Two triangles per quad, (0,1,2) and (2,3,0). The indices are read as unsigned shorts, so
		// 4*mTileCount must not exceed 65536.
		short startIndex = 0;
		for(int i=0;i<mTileCount;i++){
			indices[6*i+0] = startIndex;
			indices[6*i+1] = (short) (startIndex+1);
			indices[6*i+2] = (short) (startIndex+2);
			indices[6*i+3] = (short) (startIndex+2);
			indices[6*i+4] = (short) (startIndex+3);
			indices[6*i+5] = startIndex;
			startIndex+=4;
		}

		// Each put advances the buffer position. drawRenderObj rewinds every buffer to 0 before
		// passing it to GL.
		mPositionBuffer.position(0);
		mPositionBuffer.put(position, 0, position.length);
		mTxCoordBuffer.position(0);
		mTxCoordBuffer.put(txCoords, 0, txCoords.length);
		mIndicesBuffer.position(0);
		mIndicesBuffer.put(indices, 0, indices.length);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void drawRenderObj(Map<String, Object> args) {
		boolean renderToFBO = (boolean) args.get("renderToFBO");
		String[] oesNameList = (String[])args.get("oesNameList");
		int[] oesTexIDList = (int[])args.get("oesTexIDList");
		String[] fboNameList = (String[])args.get("fboNameList");
		int[] fboTexIDList = (int[])args.get("fboTexIDList");
		float[] projectionMatrix = (float[]) args.get("projectionMatrix");
		float[] viewMatrix = (float[]) args.get("viewMatrix");
		String renderMode = (String)args.get("renderMode");
		
		if (mProgramObject == -1)
			return;
		
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			this.bindFrameBuffer(mOutFBObj, mOutFBTexID);
			// FBO output is cleared to transparent black. Screen output is cleared with whatever
			// clear color is currently set.
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		GLRenderThread.setActiveCount(0);
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
		
		// Let each parameter handler update the program
		for (UniformTextureBinding handler :  mHandlerMap.keySet()) {
			handler.bindToProgram(mProgramObject);
			GLRenderThread.checkGlError("Handler doWork");
		}
		
		for(int i=0;i<oesNameList.length && i < oesTexIDList.length;i++){
			attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
		}
		for(int i=0;i<fboNameList.length && i < fboTexIDList.length;i++){
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
		}
		
		// Set TexCoords Array
		mTxCoordBuffer.position(0);
		int texCoords = GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");
		GLES20.glVertexAttribPointer(texCoords, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoords);
		
		// Set position Array
		mPositionBuffer.position(0);
		int aPosLocation = GLES20.glGetAttribLocation(mProgramObject,"a_position");
		GLES20.glVertexAttribPointer(aPosLocation, 3, GLES20.GL_FLOAT, false,0, mPositionBuffer);
		GLES20.glEnableVertexAttribArray(aPosLocation);
		
		// Assign PMatrix
		int projOffset = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// (uniform handle, 1 matrix, transpose, matrix array, offset)
		GLES20.glUniformMatrix4fv(projOffset, 1, false, projectionMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");
		
		// Assign VMatrix
		int vMatrixLocation = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// (uniform handle, 1 matrix, transpose, matrix array, offset)
		GLES20.glUniformMatrix4fv(vMatrixLocation, 1, false, viewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");
		
		int handlerFlip = GLES20.glGetUniformLocation(mProgramObject, "u_Flip");
		if(renderToFBO){
			GLES20.glUniform1f(handlerFlip, -1.0f);
		}else{
			GLES20.glUniform1f(handlerFlip, 1.0f);
		}
		
		mIndicesBuffer.position(0);
		// A single call draws every tile, using mTileCount*6 indices.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mTileCount*6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
		
	}
	
	
	@Override
	public void prepare(Map<String, Object> args) {
		super.prepare(args);
		
		FloatParam paramDegree = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Degree_Name");
		float fval = paramDegree.getValue();
		// Exact float comparison, so the geometry is rebuilt only when the parameter value
		// actually changes.
		if(mDegree != fval){
			mDegree = fval;
			ConstructPolygons();
		}
		
	}
	
	@Override
	public void release() {
		super.release();
	}

}
