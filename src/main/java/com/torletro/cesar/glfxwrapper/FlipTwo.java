/*
 * Renders the frame as a six-sided box and animates it. init builds six textured quads from the
 * same crop bounds, each with a fixed transform: front and back faces at plus and minus
 * mHalfThinkness in z, and thin strips for the bottom, top, left and right sides. prepare turns
 * the current time into a progress value and rebuilds mWorldMatrix along one of three paths chosen
 * by mType. drawRenderObj binds the target framebuffer and textures, uploads the world, local
 * projection and view matrices, and draws the quads at indices 0 to 5 with back-face culling, so
 * init must run first.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

// Flip fx 的 uniform variable 和 container 都用一個 而不是用的動態的(如 Focus.java)
// 因此需要多個 shape(目前大小不定,目享定義为 6 個) 来面对需要不同 uniform variable 的情況
// 依次为 front, back, bottom, top, left, right
public class FlipTwo extends GLRenderObject {
	/**
	 * Selection index read in init; 0, 1 and 2 pick the animation in prepare, and only 1 changes
	 * how the back quad is turned.
	 */
	public int mType;
	/**
	 * Half the box depth. The faces sit at z = ±0.2, and the side strips are squashed by the same
	 * factor.
	 */
	public float mHalfThinkness = 0.2f;

	/**
	 * Perspective built in init from the view's aspect ratio; this is what drawRenderObj uploads
	 * as u_PMatrix.
	 */
	public float[] localProjectionMatrix = new float[16];
	/**
	 * Rebuilt from identity on every prepare call.
	 */
	public float[] mWorldMatrix = new float[16];

	public FlipTwo(Map<String, Object> params) {
		super(params);
	}

	@Override
	public void drawRenderObj(Map<String, Object> params) {
		// The renderToFBO flag is passed to every quad as its flipY argument.
		boolean flipY = (Boolean) (params.get("renderToFBO"));
		String[] oesNameList = (String[]) params.get("oesNameList");
		int[] oesTexIDList = (int[]) params.get("oesTexIDList");
		String[] fboNameList = (String[]) params.get("fboNameList");
		int[] fboTexIDList = (int[]) params.get("fboTexIDList");

		float[] projectionMatrix = (float[]) params.get("projectionMatrix");
		float[] viewMatrix = (float[]) params.get("viewMatrix");

		String renderMode = (String) params.get("renderMode");
		
		// A program id of -1 means no shader program, and nothing is bound or drawn.
		if (mProgramObject != -1) {
			// When rendering to the FBO, the target is cleared to opaque black, so the area the
			// moving box does not cover stays black.
			if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
				bindFrameBuffer(mOutFBObj, mOutFBTexID);
				GLES20.glClearColor(0f, 0f, 0f, 1f);
		        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
				bindPrimaryFramebuffer();
				GLRenderThread.checkGlError("glBindFramebuffer:0");
				
			}
			
			// Front faces wind counter-clockwise and back faces are dropped, so a quad is only
			// drawn when its outward side faces the camera.
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glFrontFace(GLES20.GL_CCW);
			GLES20.glCullFace(GLES20.GL_BACK);

			// Set the max active texturr units to zero.
			GLRenderThread.setActiveCount(0);
			// Following just update uniform parameters of the program object
			GLES20.glUseProgram(mProgramObject);
			GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
			for (UniformTextureBinding obj : mHandlerMap.keySet()) {
				obj.bindToProgram(mProgramObject);
				GLRenderThread.checkGlError("Handler doWork");
			}
			// Each loop stops at the shorter of its name and id arrays.
			for (int index = 0; index < oesNameList.length && index < oesTexIDList.length; index++) {
				attachOESTex(mProgramObject, oesNameList[index], oesTexIDList[index]);
			}
			for (int index = 0; index < fboNameList.length && index < fboTexIDList.length; index++) {
				attach2DTex(mProgramObject, fboNameList[index], fboTexIDList[index]);
			}

			// update the world matrix
			int uMWLoc = GLES20.glGetUniformLocation(mProgramObject, "u_WMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			GLES20.glUniformMatrix4fv(uMWLoc, 1, false, mWorldMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");
			
			// update projection matrix
			int uPLoc = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			GLES20.glUniformMatrix4fv(uPLoc, 1, false, localProjectionMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");

			// update view matrix
			int uVLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			GLES20.glUniformMatrix4fv(uVLoc, 1, false, viewMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");
			
			// 0 selects the front quad, 1 the back quad and 2 the four side strips.
			int uTxIdx = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");
			
			GLES20.glUniform1i(uTxIdx, 0);
			mGLShapeList.get(0).drawWithMatrix(mProgramObject, flipY);

			GLES20.glUniform1i(uTxIdx, 1);
			mGLShapeList.get(1).drawWithMatrix(mProgramObject, flipY);
			
			GLES20.glUniform1i(uTxIdx, 2);
			mGLShapeList.get(2).drawWithMatrix(mProgramObject, flipY);
			// No new u_TxIndex is set here: the four side strips keep the value 2 set for the
			// bottom quad.
			mGLShapeList.get(3).drawWithMatrix(mProgramObject, flipY);
			mGLShapeList.get(4).drawWithMatrix(mProgramObject, flipY);
			mGLShapeList.get(5).drawWithMatrix(mProgramObject, flipY);
			
			// Turning culling off restores the default state for whatever draws next.
			GLES20.glDisable(GLES20.GL_CULL_FACE);
		}
	}

	@Override
	public void init(Map<String, Object> obj) {
		super.init(obj);

		// up Perspective
		float ratio = (float) mViewWidth / mViewHeight;
		// At the near plane (z = -1) the frustum spans x in ±ratio/2 and y in ±0.5, so it has the
		// view's aspect ratio, e.g. ±0.889 by ±0.5.
		Matrix.frustumM(localProjectionMatrix, 0, -ratio * 0.5f, ratio * 0.5f, -0.5f, 0.5f, 1.0f, 10.0f);

		mType = 0; // default into type 0
		// The selection is read only here, so a later change takes effect only after init runs
		// again.
		SelectionParam typeParam = (SelectionParam) mGLFX.getParameter("IDS_Tr_Param_Type_Name");
		if (typeParam != null) {
			mType = typeParam.getSelectedIndex();
		}
		
		// Scratch matrix, reset to identity before each quad.
		float[] localTMatrix = new float[16];
		
		// front
		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		// All six quads use the same crop bounds, so every face shows the same region of the
		// source.
		builder.setBounds(mGLFX.getParameter("cropLeft"),
						mGLFX.getParameter("cropTop"),
						mGLFX.getParameter("cropWidth"),
						mGLFX.getParameter("cropHeight"));
		QuadRenderer shape = builder.build();
		
		Matrix.setIdentityM(localTMatrix, 0);
		// translateM and scaleM post-multiply, so the vertices are scaled by ratio in x first,
		// then moved to z = +mHalfThinkness.
		Matrix.translateM(localTMatrix, 0, 0f, 0f, mHalfThinkness);
		Matrix.scaleM(localTMatrix, 0, ratio, 1.0f, 1.0f);
		shape.applyTransform(localTMatrix);
		mGLShapeList.add(shape);

		// back
		builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		shape = builder.build();

		Matrix.setIdentityM(localTMatrix, 0);
		Matrix.translateM(localTMatrix, 0, 0f, 0f, -mHalfThinkness);
		// Type 1 tumbles about the x axis, so the back quad is turned about x and reads upright
		// when it comes round; the other types turn it about y. Either 180° turn makes the quad
		// face -z, so it survives back-face culling.
		if (mType == 1) {
			Matrix.rotateM(localTMatrix, 0, 180f, 1f, 0f, 0f);
		} else {
			Matrix.rotateM(localTMatrix, 0, 180f, 0f, 1f, 0f);
		}
		Matrix.scaleM(localTMatrix, 0, ratio, 1.0f, 1.0f);
		shape.applyTransform(localTMatrix);
		mGLShapeList.add(shape);

		// top and bottom
		// bottom
		builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		shape = builder.build();
		
		Matrix.setIdentityM(localTMatrix, 0);
		// The y extent is scaled by mHalfThinkness before the 90° turn about x makes it the depth;
		// the strip then lies flat at y = -1.
		Matrix.translateM(localTMatrix, 0, 0f, -1f, 0f);
		Matrix.rotateM(localTMatrix, 0, 90f, 1f, 0f, 0f);
		Matrix.scaleM(localTMatrix, 0, ratio, mHalfThinkness, 1.0f);
		shape.applyTransform(localTMatrix);
		mGLShapeList.add(shape);

		// top
		builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		shape = builder.build();
		
		Matrix.setIdentityM(localTMatrix, 0);
		Matrix.translateM(localTMatrix, 0, 0f, 1f, 0f);
		// -90° mirrors the bottom strip, so this one faces +y at y = 1.
		Matrix.rotateM(localTMatrix, 0, -90f, 1f, 0f, 0f);
		Matrix.scaleM(localTMatrix, 0, ratio, mHalfThinkness, 1.0f);
		shape.applyTransform(localTMatrix);
		mGLShapeList.add(shape);
		
		// left and right size
		// left
		builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		shape = builder.build();

		Matrix.setIdentityM(localTMatrix, 0);
		// The x extent is scaled by mHalfThinkness and then turned into depth; the strip sits at x
		// = -ratio, the left edge of the ratio-wide faces.
		Matrix.translateM(localTMatrix, 0, -ratio, 0f, 0f);
		Matrix.rotateM(localTMatrix, 0, -90f, 0f, 1f, 0f);
		Matrix.scaleM(localTMatrix, 0, mHalfThinkness, 1.0f, 1.0f);
		shape.applyTransform(localTMatrix);
		mGLShapeList.add(shape);

		// right
		builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		shape = builder.build();
		
		Matrix.setIdentityM(localTMatrix, 0);
		Matrix.translateM(localTMatrix, 0, ratio, 0f, 0f);
		// +90° about y makes the strip face +x at x = ratio.
		Matrix.rotateM(localTMatrix, 0, 90f, 0f, 1f, 0f);
		Matrix.scaleM(localTMatrix, 0, mHalfThinkness, 1.0f, 1.0f);
		shape.applyTransform(localTMatrix);
		mGLShapeList.add(shape);
	}

	@Override
	public void prepare(Map<String, Object> map) {
		super.prepare(map);
		
		long mLastRenderStartTime = (Long)map.get("startTime");
		long mLastRenderEndTime = (Long)map.get("endTime");
		long timeUs = (Long)map.get("timeUs");
		float mLastRenderStartProgress = (Float)map.get("progressStart");
		float mLastRenderEndProgress = (Float)map.get("progressEnd");
		// Linear map from time to progress. For example, start 0, end 1,000,000, timeUs 250,000
		// and progress 0 to 1 give 0.25.
		float progress = (float) (timeUs - mLastRenderStartTime) / (mLastRenderEndTime - mLastRenderStartTime) * (mLastRenderEndProgress - mLastRenderStartProgress) + mLastRenderStartProgress;
		
		// set world matrix
		
		Matrix.setIdentityM(mWorldMatrix, 0);
		FloatParam perParam = (FloatParam) mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
		if ( perParam != null) {
			// The parameter's range and offset remap progress; range 1 with offset 0 leaves it
			// unchanged.
			float percentage = progress * perParam.getRange() + perParam.getOffset();
			
			// percentage 0 to 1 becomes 0° to 180°.
			float angle = percentage * 180f;
			if (mType == 0) {
				// The box recedes by 2·sin(π·p): 0 at both ends and 2 at p = 0.5. The extra
				// -mHalfThinkness puts the front face at z = 0 when at rest. At p = 1 the box has
				// turned -270° about z and -180° about the diagonal.
				Matrix.translateM(mWorldMatrix, 0, 0.0f, 0.0f, -2.0f * (float) Math.sin((float) Math.PI * percentage) - mHalfThinkness);
				Matrix.rotateM(mWorldMatrix, 0, -1.5f * angle, 0f, 0f, 1f);
				Matrix.rotateM(mWorldMatrix, 0, -angle, -1f, -1f, 0f);
			} else if (mType == 1) {
				// This orbits the box about an x axis at z = -2 by -2·angle, then spins it by
				// +angle about its own centre. At p = 1 the orbit completes -360°, so the box
				// returns to its start, turned -180° about x with its back face showing.
				Matrix.translateM(mWorldMatrix, 0, 0.0f, 0.0f, -mHalfThinkness);
				Matrix.translateM(mWorldMatrix, 0, 0.0f, 0.0f, -2.0f);
				Matrix.rotateM(mWorldMatrix, 0, -2.0f * angle, 1f, 0f, 0f);
				Matrix.translateM(mWorldMatrix, 0, 0.0f, 0.0f, 2.0f);
				Matrix.rotateM(mWorldMatrix, 0, angle, 1f, 0f, 0f);
			} else if (mType == 2) {
				// The push-back 5·(1-(2p-1)²) is 0 at p = 0 and p = 1 and peaks at 5 when p = 0.5;
				// p = 0.25 gives 3.75. The spins ease out by 1-(1-p)²: p = 0.5 gives 0.75, i.e.
				// -202.5° and -945°, and p = 1 ends at -270° and -1260°.
				Matrix.translateM(mWorldMatrix, 0, 0.0f, 0.0f, -5.0f * (1 - (percentage * 2 - 1f) * (percentage * 2 - 1f)) - mHalfThinkness);
				Matrix.rotateM(mWorldMatrix, 0, -270f * (1 - (1 - percentage) * (1 - percentage)), 0f, 0f, 1f);
				Matrix.rotateM(mWorldMatrix, 0, -1260f * (1 - (1 - percentage) * (1 - percentage)), -1f, -1f, 0f);
			}
		} 
		
	}

}
