/*
 * Renders a glass-distortion pass. The constructor adds one plane to the shape list, cropped and
 * rotated by effect parameters. prepare derives a block size from the degree parameter and the
 * view size, and rebuilds a per-pixel random offset mask only when that size changes. The mask is
 * uploaded to the first off-screen texture. drawRenderObj binds the target framebuffer, attaches
 * the mask as u_distortionMask along with the caller's input textures and matrices, and draws
 * every shape. prepare must therefore run before drawing so that the mask exists.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.util.Log;

import glfx.param.IntParam;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class Glass extends GLRenderObject {
	public static final boolean ENABLE_DEBUG_LOG = false;
	public static final String DEBUG_TAG = "Glass";
	/**
	 * With ENABLE_DEBUG_LOG false, nothing is formatted or logged, although callers still build
	 * the varargs array.
	 */
	public static void debugLog(String format, Object... args) {
		if (ENABLE_DEBUG_LOG) {
			Log.d(DEBUG_TAG, String.format(format, args));
		}
	}
	
	public Glass(Map<String, Object> args) {
		super(args);
		List<QuadRenderer> shapeList = this.mGLShapeList;
		Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
		planeBuilder.setBounds(
				mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		planeBuilder.setRotation(
				mGLFX.getParameter("rotateAngleX"),
				mGLFX.getParameter("rotateAngleY"),
				mGLFX.getParameter("rotateAngleZ"));
		shapeList.add(planeBuilder.build());
	}
	
	/**
	 * Edge length in pixels of the random offset. It starts at 0, and prepare always computes at
	 * least 1, so the first prepare always builds the mask.
	 */
	public int mBlockSize;
	private void updateDistortionmask() {
		// Four bytes per pixel: the x offset is a 16-bit value split into R (high byte) and G (low
		// byte), and the y offset is split the same way into B and A.
		byte[] buffer = new byte[4 * mViewWidth * mViewHeight];
		for(int i=0,pos=0;i<mViewWidth*mViewHeight;i++) {
			int noise = (int)(255.0f * Math.random());
			
			// The pixel offset is noise % mBlockSize minus half a block, turned into a fraction of
			// the width times 65536 and biased so that 32768 means no shift. For example, block 4,
			// noise 7 and width 1280 give (3-2)*65536/1280+32768 = 32819, stored as 128 and 51.
			float dx = ((noise) % mBlockSize - mBlockSize/2) * 65536.0f;
			int x = (int)(dx / (float)mViewWidth + 32768.0f);
			
			// The y offset draws its own noise value, so the two axes move independently.
			noise = (int)(255.0f * Math.random());
			float dy = ((noise) % mBlockSize - mBlockSize/2) * 65536.0f;
			int y = (int)(dy / (float)mViewHeight + 32768.0f);
			
			buffer[pos+0] = (byte)(x / 256);
			buffer[pos+1] = (byte)(x % 256);
			buffer[pos+2] = (byte)(y / 256);
			buffer[pos+3] = (byte)(y % 256);
			pos+=4;
		}
		// The mask lives in mOffScreenFBTexID[0], the same texture drawRenderObj binds as
		// u_distortionMask.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffScreenFBTexID[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(buffer));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void drawRenderObj(Map<String, Object> args) {
		// These casts unbox, so a missing renderToFBO key throws before the program check below
		// can return.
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

		// FBO output is cleared to opaque black before drawing, while screen output is not cleared
		// here.
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			this.bindFrameBuffer(mOutFBObj, mOutFBTexID);
			// Clear color buffer
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
		}

		GLRenderThread.setActiveCount(0);
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d",
				mProgramObject);
		
		// The mask is attached first, then the OES and 2D inputs. Each name/ID pair of lists is
		// walked only up to the shorter of the two lengths.
		attach2DTex(mProgramObject, "u_distortionMask", mOffScreenFBTexID[0]);
		
		for(int i=0;i<oesNameList.length && i < oesTexIDList.length;i++){
			attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
		}
		for(int i=0;i<fboNameList.length && i < fboTexIDList.length;i++){
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
		}
		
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
		GLES20.glUniformMatrix4fv(  vMatrixLocation, 1, false, viewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");
		
		for (QuadRenderer renderer : mGLShapeList) {
			renderer.drawWithMatrix(mProgramObject, renderToFBO);
			GLRenderThread.checkGlError("draw shape:");
		}
	}
	
	@Override
	public void prepare(Map<String, Object> args) {
		super.prepare(args);
		
		IntParam paramDegree = (IntParam)(mGLFX.getParameter("IDS_Vi_Param_Degree_Name"));
		int degree = paramDegree.getValue();
		
		// Uses integer math. For example, degree 36 on a 1080x1920 view gives 36*1080/720 = 54,
		// while a small degree or view rounds down to 0 and is raised to 1.
		int dis = degree*Math.min(mViewWidth, mViewHeight)/720;
		if(dis < 1)dis = 1;
		// Regenerating the mask costs a full random fill and upload, so it happens only when the
		// block size actually changes.
		if(mBlockSize != dis){
			mBlockSize = dis;
			updateDistortionmask();
		}
	}
}
