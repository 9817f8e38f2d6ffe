/*
 * Draws one cropped, rotated plane with the base class's shader program and passes it a strength
 * value and a mask rectangle that can be inverted and given a soft edge. prepare reads the effect
 * parameters for the current frame and stores the derived values in the public fields.
 * drawRenderObj only uploads those stored fields as uniforms, so prepare must run before each draw
 * for the uniforms to match the current time. The mask box is evaluated at a progress value that
 * maps timeUs within startTime..endTime onto progressStart..progressEnd.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.util.Log;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.BoolParam;
import glfx.param.BoundingBoxParam;
import glfx.param.FloatParam;
import glfx.param.SelectionParam;

import java.util.Map;

public class BlackAndWhite extends GLRenderObject {
	/**
	 * Because this is a compile-time constant false, debugLog never formats its arguments and
	 * never logs.
	 */
	public static final boolean ENABLE_DEBUG_LOG = false;
	public static final String DEBUG_TAG = "BlackAndWhite";

	public static void debugLog(String format, Object... args) {
		if (ENABLE_DEBUG_LOG) {
			Log.d(DEBUG_TAG, String.format(format, args));
		}
	}

	/**
	 * Uploaded as fDegree. The constructor starts it at 1, and prepare sets it to 1 minus the
	 * degree parameter, so a UI value of 0.3 gives 0.7.
	 */
	public float mfDegree;
	/**
	 * Soft-edge depth per axis, never below 0.001 before mask type 0 scales it.
	 */
	public float mfGradientDepthX = 0.0f;
	public float mfGradientDepthY = 0.0f;
	/**
	 * Mask edges in the bounding box's own coordinates; when no mask parameter exists they default
	 * to the full 0..1 range.
	 */
	public float mfMaskLeft;
	public float mfMaskTop;
	public float mfMaskRight;
	public float mfMaskBottom;
	public float mfMaskCenterX;
	public float mfMaskCenterY;
	/**
	 * Squared half extents, e.g. left 0.2 and right 0.6 give a half width of 0.2 and a value of
	 * 0.04.
	 */
	public float mfMaskWidthSqr;
	public float mfMaskHeightSqr;
	/**
	 * Holds 1 when the inverse-area flag is set and 0 otherwise, because the shader receives it as
	 * an int uniform.
	 */
	public int mnInverse 		= 0;
	public int mnMaskType 		= 0;

	public BlackAndWhite(Map<String, Object>param) {
		super(param);

		// Only one shape is added, but drawRenderObj draws every entry in the list.
		mGLShapeList.add(new Plane.PlaneBuilder()
				.setBounds(
						mGLFX.getParameter("cropLeft"),
						mGLFX.getParameter("cropTop"),
						mGLFX.getParameter("cropWidth"),
						mGLFX.getParameter("cropHeight"))
				.setRotation(
						mGLFX.getParameter("rotateAngleX"),
						mGLFX.getParameter("rotateAngleY"),
						mGLFX.getParameter("rotateAngleZ"))
				.build());

		mfDegree	= 1.0f;
	}

	@Override
	public void drawRenderObj(Map<String, Object>param) {
		// Prepare
		boolean bRenderToFBO = (Boolean)param.get("renderToFBO");
		String oesNameList[] = (String[])param.get("oesNameList");
		int oesTexIDList[] = (int[])param.get("oesTexIDList");
		String fboNameList[] = (String[])param.get("fboNameList");
		int fboTexIDList[] = (int[])param.get("fboTexIDList");
		float[] projectionMatrix = (float[])param.get("projectionMatrix");
		float[] viewMatrix = (float[])param.get("viewMatrix");
		String renderMode = (String)param.get("renderMode");

		// Draw
		if (mProgramObject == -1) return;
		// If the mode is neither FBO nor screen, nothing is bound or cleared and the draw goes to
		// whatever framebuffer is current.
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
		}
		// Runs before the texture attach loops so that they start from a count of zero.
		GLRenderThread.setActiveCount(0);

		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
		// Names and IDs are paired by index, and the break drops any extra names once the ID array
		// runs out.
		for (int i = 0; i < oesNameList.length; i++) {
			if (i >= oesTexIDList.length) break;
			attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
		}
		for (int i = 0; i < fboNameList.length; i++) {
			if (i >= fboTexIDList.length) break;
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
		}

		// set uniforms
		int uPMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(uPMatrixLoc, 1, false, projectionMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");


		int uVMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(uVMatrixLoc, 1, false, viewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		int fDegreeLoc = GLES20.glGetUniformLocation(mProgramObject, "fDegree");
		GLES20.glUniform1f(fDegreeLoc, mfDegree);

		int nMaskTypeLoc = GLES20.glGetUniformLocation(mProgramObject, "uMaskType");
		GLES20.glUniform1i(nMaskTypeLoc, mnMaskType);

		int uInverseMaskLoc = GLES20.glGetUniformLocation(mProgramObject, "uInverseMask");
		GLES20.glUniform1i(uInverseMaskLoc, mnInverse);

		int nMaskBoundLoc = GLES20.glGetUniformLocation(mProgramObject, "uMaskCenter");
		GLES20.glUniform2f(nMaskBoundLoc, mfMaskCenterX, mfMaskCenterY);

		int fGradientLoc = GLES20.glGetUniformLocation(mProgramObject, "uGradientDepth");
		GLES20.glUniform2f(fGradientLoc, mfGradientDepthX, mfGradientDepthY);

		int nMaskSquareLoc = GLES20.glGetUniformLocation(mProgramObject, "uMaskSqr");
		GLES20.glUniform2f(nMaskSquareLoc, mfMaskWidthSqr, mfMaskHeightSqr);

		int nMaskSizeLoc = GLES20.glGetUniformLocation(mProgramObject, "uMaskSize");
		// Half extents are derived here from the stored edges rather than cached like the squared
		// values.
		GLES20.glUniform2f(nMaskSizeLoc, (mfMaskRight - mfMaskLeft) * 0.5f, (mfMaskBottom - mfMaskTop) * 0.5f);

		for (QuadRenderer shape : mGLShapeList) {
			shape.drawWithMatrix(mProgramObject, bRenderToFBO);
			GLRenderThread.checkGlError("draw shape:");
		}
	}

	@Override
	public void prepare(Map<String, Object>param) {
		super.prepare(param);

		// For example, with start 0, end 2,000,000, timeUs 500,000 and a progress range of 0..1,
		// progress is 0.25; if endTime equals startTime, the float division gives infinity or NaN.
		long startTime = (Long)param.get("startTime");
		long endTime = (Long)param.get("endTime");
		long timeUs = (Long)param.get("timeUs");
		float progressStart = (Float)param.get("progressStart");
		float progressEnd = (Float)param.get("progressEnd");

		float progress = (timeUs - startTime) / (float)(endTime - startTime) *
				(progressEnd - progressStart) + progressStart;

		{
			FloatParam fParam = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Degree_Name");
			mfDegree = fParam.getValue();
			// Inverted, so a larger UI degree sends a smaller fDegree.
			mfDegree = 1.0f - mfDegree;
		}

		{
			mnInverse = 0;
			BoolParam fParam = (BoolParam)mGLFX.getParameter("IDS_Vi_Param_InverseEffectArea_Name");
			if (fParam.getValue()) {
				mnInverse = 1;
			}
		}

		{
			mnMaskType = 0;
			SelectionParam sParam = (SelectionParam)mGLFX.getParameter("IDS_Vi_Param_MaskType_Name");
			// If the selection parameter is absent, the mask type stays 0.
			if (sParam != null) mnMaskType = sParam.getSelectedIndex();
		}

		{
			mfMaskLeft = 0.0f;
			mfMaskTop = 0.0f;
			mfMaskRight = 1.0f;
			mfMaskBottom = 1.0f;

			BoundingBoxParam bbParam = (BoundingBoxParam)mGLFX.getParameter("IDS_Vi_Param_Mask_Name");
			if (bbParam != null) {
				// The box is evaluated at this frame's progress before its edges are read.
				bbParam.applyProgress(progress);
				mfMaskLeft = bbParam.getLeft();
				mfMaskTop = bbParam.getTop();
				mfMaskRight = bbParam.getRight();
				mfMaskBottom = bbParam.getBottom();
			}

			mfMaskCenterX = (mfMaskRight + mfMaskLeft) * 0.5f;
			mfMaskCenterY = (mfMaskBottom + mfMaskTop) * 0.5f;

			mfMaskWidthSqr = (mfMaskRight - mfMaskLeft) * 0.5f;
			mfMaskWidthSqr *= mfMaskWidthSqr;

			mfMaskHeightSqr = (mfMaskBottom - mfMaskTop) * 0.5f;
			mfMaskHeightSqr *= mfMaskHeightSqr;
		}

		{
			FloatParam fParam = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Depth_Name");
			mfGradientDepthX = fParam.getValue();
			// Keeps the depth above zero, so a UI value of 0 becomes 0.001.
			mfGradientDepthX = Math.max(mfGradientDepthX, 0.001f);
			mfGradientDepthY = mfGradientDepthX;

			// Only mask type 0 scales the depth by the mask size. For example, depth 0.5 with a
			// mask 0.4 wide and 0.2 tall gives 0.1 and 0.05, and both become the minimum, 0.05. On
			// a 1920x1080 view X then shrinks to 0.05*1080/1920 = 0.028125, while a square view
			// leaves both unchanged.
			if (mnMaskType == 0) {
				// transmit ui value to shader
				mfGradientDepthX = mfGradientDepthX * (mfMaskRight - mfMaskLeft)* 0.5f;
				mfGradientDepthY = mfGradientDepthY * (mfMaskBottom - mfMaskTop) * 0.5f;
				mfGradientDepthX = Math.min(mfGradientDepthX, mfGradientDepthY);
				mfGradientDepthY = mfGradientDepthX;

				// correct gradient as aspect ratio
				if (mViewWidth > mViewHeight) mfGradientDepthX = mfGradientDepthX * mViewHeight / mViewWidth;
				if (mViewHeight > mViewWidth) mfGradientDepthY = mfGradientDepthY * mViewWidth / mViewHeight;
			}
		}
	}
}
