/*
 * Renders a source frame over a blurred, enlarged copy of itself so that screen areas the source
 * leaves uncovered are filled. Each frame, prepare builds the foreground transform from optional
 * post-rotation, a Ken Burns pan and zoom interpolated by timeline progress, orientation rotation
 * and aspect fitting. It then tests whether the transformed quad leaves any screen corner
 * uncovered. drawRenderObj runs four background passes through three reduced-size framebuffers
 * (fit and shrink, two one-axis blurs, full-view draw) only when blur is enabled and the
 * background is visible, then draws the foreground shapes. init and initAllFBO must run before
 * prepare and drawRenderObj, because they set the aspect ratios, the fit shape and the blur buffer
 * sizes those methods rely on.
 */
package com.torletro.cesar.glfxwrapper;

import static app.gl.render.GLRenderThread.checkGlError;
import static app.gl.render.GLRenderThread.mMatrixXYScale;
import static app.gl.render.GLRenderThread.setActiveCount;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.BoolParam;
import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Locale;
import java.util.Map;

public class InstaFill extends GLRenderObject {
	public static final String TAG = InstaFill.class.getSimpleName();
	public static final boolean DEBUG_MSG = false;

	// Debug output is disabled.
	private void debugMsg(String msgString, Object... params) {
	}

	/**
	 * Unlike debugMsg, always writes to the error log, prefixed with this object's hash code so
	 * messages from several instances can be told apart.
	 */
	private void debugErr(String msgString, Object... params) {
		Log.e(TAG, String.format(Locale.US, "[" + hashCode() + "] " + msgString, params));
	}

	/**
	 * Reference size for blur strength: prepare scales DEFAULT_DEGREE by the larger blur frame
	 * side over this value, e.g. 40 × 960 / 1280 = 30.
	 */
	public final float mDegreeBase = 1280f;
	public final static float DEFAULT_DEGREE = 40f;
	/**
	 * Blur strength uploaded as iDegree in both blur passes; recomputed on every prepare.
	 */
	public float mDegree;
	/**
	 * Sampling steps in the blur frame, set in prepare to 2 divided by the blur frame width and
	 * height.
	 */
	public float mTexelWidthOffset = 0f;
	public float mTexelHeightOffset = 0f;
	/**
	 * Size shared by the three blur framebuffers, derived in initAllFBO from the view size.
	 */
	public int mBlurFrameWidth;
	public int mBlurFrameHeight;

	/**
	 * Set in init only when all eight begin and end rectangle parameters exist; the offsets and
	 * scales are derived from those rectangles and interpolated by progress in prepare.
	 */
	public boolean mApplyKenBurns = false;
	public float mfBeginOffsetX;
	public float mfBeginOffsetY;
	public float mfBeginScale;
	public float mfEndOffsetX;
	public float mfEndOffsetY;
	public float mfEndScale;

	/**
	 * Extra rotation in degrees read in init; prepare applies it before the Ken Burns step, and
	 * init adds it to the orientation rotation for the fit shape.
	 */
	public boolean mApplyPostRotation = false;
	public float mfPostRotationX;
	public float mfPostRotationY;
	public float mfPostRotationZ;

	/**
	 * Width over height of the view and of the source; the source ratio falls back to the view
	 * ratio when no sourceAspectRatio parameter is given.
	 */
	public float mViewAspectRatio;
	public float mSrcAspectRatio;

	/**
	 * Quad for the first background pass, enlarged in init so the source fills the view along one
	 * axis. Both flags below must be true for the blur passes to run; mBackgroundVisible is
	 * recomputed on every prepare.
	 */
	public QuadRenderer mFitShape = null;
	public boolean mApplyBackgroundBlur = true;
	public boolean mBackgroundVisible = false;

	// tmp buffers
	public final int[] mHBlurFBTexID = { -1 };
	/**
	 * Single-element arrays holding the framebuffer and texture handles of the three blur buffers,
	 * -1 until initAllFBO creates them; data flows from the H buffer to the V buffer to the
	 * blurred buffer.
	 */
	public final int[] mHBlurFBObj = { -1 };
	public final int[] mVBlurFBTexID = { -1 };
	public final int[] mVBlurFBObj = { -1 };
	public final int[] mBlurredFBTexID = { -1 };
	public final int[] mBlurredFBObj = { -1 };

	// directional BlurShader
	public final static String BLUR_VERTEX_SHADER = "vertex";
	/**
	 * Shader names passed to buildProgram; both programs use the same vertex shader name.
	 */
	public final static String BLUR_FRAGMENT_SHADER = "fragmentBlur";
	public final static String DRAW_VERTEX_SHADER = "vertex";
	public final static String DRAW_FRAGMENT_SHADER = "fragmentDraw";
	/**
	 * Programs for the blur passes and the background draw; -1 means not built, and drawRenderObj
	 * draws nothing while any of these or mProgramObject is -1.
	 */
	public int mProgramObjectBlur = -1;
	public int mProgramObjectDraw = -1;
	/**
	 * Uniform names for the per-axis sampling step; each blur pass sets one of them and zeroes the
	 * other.
	 */
	public static final String WIDTH_OFFSET = "texelWidthOffset";
	public static final String HEIGHT_OFFSET = "texelHeightOffset";

	/**
	 * Quad used by both blur passes and the background draw, given the identity transform in init.
	 */
	public QuadRenderer mFullFrameShape = null;

	/**
	 * Last background pass: samples the fully blurred texture and draws it across the whole view,
	 * into the output FBO (cleared to opaque black first) or onto the screen. renderFinalFrame
	 * then draws the foreground over it.
	 */
	private void drawBlurredBackground(String renderMode, float[] muMVPMatrix, float[] muSTMatrix) {
		int program = mProgramObjectDraw;

		// set output buffer
		if (renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
			// A render mode matching neither constant leaves the current framebuffer bound; a null
			// mode throws on equals.
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			checkGlError("glBindFramebuffer:0");
		}

		// use program
		setActiveCount(0);
		GLES20.glUseProgram(program);
		checkGlError("glUseProgram: program=%d", program);

		// bind handlerMap
		for (UniformTextureBinding handlerName : mHandlerMap.keySet()) {
			handlerName.bindToProgram(program);
			checkGlError("Handler doWork");
		}

		// apply projection matrix
		int mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_PMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, muMVPMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// apply view matrix
		int mSTMatrixHandle = GLES20.glGetUniformLocation(program, "u_VMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mSTMatrixHandle, 1, false, muSTMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// attach 2D texture
		attach2DTex(program, "u_texture0", mBlurredFBTexID[0]);

		// render results
		GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
		// The viewport is the full view size here, unlike in the blur passes, so the small blurred
		// texture is stretched up to view size.
		mFullFrameShape.drawWithMatrix(program, true);
		checkGlError("draw shape:");
	}

	/**
	 * First blur pass: reads the shrunken background from the H buffer and writes the V buffer at
	 * blur frame size, with the width offset uniform zeroed and only the height offset set.
	 */
	private void horizontalBlur(float[] muMVPMatrix, float[] muSTMatrix) {
		int program = mProgramObjectBlur;

		// set output buffer
		bindFrameBuffer(mVBlurFBObj, mVBlurFBTexID);

		// use program
		setActiveCount(0);
		GLES20.glUseProgram(program);
		checkGlError("glUseProgram: obj.getProgramObject=%d", program);

		// bind handlerMap
		for (UniformTextureBinding handlerName : mHandlerMap.keySet()) {
			handlerName.bindToProgram(program);
			checkGlError("Handler doWork");
		}

		// apply projection matrix
		int mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_PMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, muMVPMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// apply view matrix
		int mSTMatrixHandle = GLES20.glGetUniformLocation(program, "u_VMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mSTMatrixHandle, 1, false, muSTMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// setup degree
		int degreeHandler = GLES20.glGetUniformLocation(program, "iDegree");
		// iDegree comes from prepare; if the shader lacks the uniform its location is -1, and GL
		// ignores the upload without an error.
		GLES20.glUniform1f(degreeHandler, mDegree);

		// setup dir
		int texelWidthOffsetHandler = GLES20.glGetUniformLocation(program, WIDTH_OFFSET);
		int texelHeightOffsetHandler = GLES20.glGetUniformLocation(program, HEIGHT_OFFSET);
		GLES20.glUniform1f(texelWidthOffsetHandler, 0);
		GLES20.glUniform1f(texelHeightOffsetHandler, mTexelHeightOffset);

		// attach 2D texture
		attach2DTex(program, "u_texture0", mHBlurFBTexID[0]);

		// render results
		GLES20.glViewport(0, 0, mBlurFrameWidth, mBlurFrameHeight);
		mFullFrameShape.drawWithMatrix(program, true);
		checkGlError("draw shape:");
	}

	/**
	 * Unit axes for Matrix.rotateM; every rotation triple in this class is applied in X, Y, Z
	 * order.
	 */
	public final static float ROTATION_AXI_AROUND_X[] = { 1.0f, 0.0f, 0.0f };
	public final static float ROTATION_AXI_AROUND_Y[] = { 0.0f, 1.0f, 0.0f };
	public final static float ROTATION_AXI_AROUND_Z[] = { 0.0f, 0.0f, 1.0f };

	/**
	 * The main shape takes the crop rectangle and rotation parameters and is added to
	 * mGLShapeList, whose entries prepare transforms and renderFinalFrame draws.
	 */
	public InstaFill(Map<String, Object> init) {
		super(init);
		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
		builder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
		mGLShapeList.add(builder.build());

		// Both helper quads start with default bounds; init reshapes them.
		mFitShape = new Plane.PlaneBuilder().build();
		mFullFrameShape = new Plane.PlaneBuilder().build();
	}

	/**
	 * Draws the foreground: each shape in mGLShapeList with the main program, the caller's
	 * matrices and every provided texture.
	 */
	private void renderFinalFrame(String[] oesNameList, int[] oesTexIDList, String[] fboNameList, int[] fboTexIDList, String renderMode, boolean renderToFBO, float[] muMVPMatrix, float[] muSTMatrix) {
		int program = mProgramObject;

		// set output buffer
		if (renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
		} else if (renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			checkGlError("glBindFramebuffer:0");
		}
		// With blur enabled the output is not cleared, so the background from
		// drawBlurredBackground stays under the shapes. When the background was found invisible
		// there is no clear either, because prepare found every screen corner inside the
		// transformed quad.
		if (!mApplyBackgroundBlur) {
			debugMsg("renderFinalFrame(), clear");
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		// use program
		GLES20.glUseProgram(program);
		checkGlError("glUseProgram: program=%d", program);

		setActiveCount(0);
		// bind handlerMap
		for (UniformTextureBinding handlerName : mHandlerMap.keySet()) {
			handlerName.bindToProgram(program);
			checkGlError("Handler doWork");
		}
		// apply projection matrix
		int mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_PMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, muMVPMatrix, 0);
		checkGlError("glUniformMatrix4fv");
		// apply view matrix
		int mSTMatrixHandle = GLES20.glGetUniformLocation(program, "u_VMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mSTMatrixHandle, 1, false, muSTMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// attach OES texture
		for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
			attachOESTex(program, oesNameList[i], oesTexIDList[i]);
		}

		// attach 2D texture
		for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
			attach2DTex(program, fboNameList[i], fboTexIDList[i]);
		}

		// Draws with the caller's renderToFBO flag, while every background pass passes true.
		for (QuadRenderer shape : mGLShapeList) {
			// render results
			shape.drawWithMatrix(program, renderToFBO);
			checkGlError("draw shape:");
		}
	}

	/**
	 * First background pass: draws the source through mFitShape with the main program into the H
	 * buffer at blur frame size, so the enlarged copy is downsampled before blurring. Unlike the
	 * other passes, it binds no handler map entries.
	 */
	private void shrinkAndFitBackground(String[] oesNameList, int[] oesTexIDList, String[] fboNameList, int[] fboTexIDList, float[] muMVPMatrix, float[] muSTMatrix) {
		int program = mProgramObject;

		// set output buffer
		bindFrameBuffer(mHBlurFBObj, mHBlurFBTexID);
		// Cleared first so that any part of the buffer the fit shape misses is black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// use program
		setActiveCount(0);
		GLES20.glUseProgram(program);
		checkGlError("glUseProgram: obj.getProgramObject=%d", program);

		// attach OES texture
		for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
			attachOESTex(program, oesNameList[i], oesTexIDList[i]);
		}

		// attach 2D texture
		for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
		}

		// apply projection matrix
		int mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_PMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, muMVPMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// apply view matrix
		int mSTMatrixHandle = GLES20.glGetUniformLocation(program, "u_VMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mSTMatrixHandle, 1, false, muSTMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// render results
		GLES20.glViewport(0, 0, mBlurFrameWidth, mBlurFrameHeight);
		mFitShape.drawWithMatrix(program, true);
		checkGlError("draw shape:");
	}

	/**
	 * Second blur pass: reads the V buffer and writes the blurred buffer, with the width offset
	 * set and the height offset zeroed, the opposite of horizontalBlur.
	 */
	private void verticalBlur(String renderMode, float[] muMVPMatrix, float[] muSTMatrix) {
		int program = mProgramObjectBlur;

		// set output buffer
		bindFrameBuffer(mBlurredFBObj, mBlurredFBTexID);

		// use program
		setActiveCount(0);
		GLES20.glUseProgram(program);
		checkGlError("glUseProgram: program=%d", program);

		// bind handlerMap
		for (UniformTextureBinding handlerName : mHandlerMap.keySet()) {
			handlerName.bindToProgram(program);
			checkGlError("Handler doWork");
		}

		// apply projection matrix
		int mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_PMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, muMVPMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// apply view matrix
		int mSTMatrixHandle = GLES20.glGetUniformLocation(program, "u_VMatrix");
		checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(mSTMatrixHandle, 1, false, muSTMatrix, 0);
		checkGlError("glUniformMatrix4fv");

		// setup degree
		int degreeHandler = GLES20.glGetUniformLocation(program, "iDegree");
		GLES20.glUniform1f(degreeHandler, mDegree);

		// setup dir
		int texelWidthOffsetHandler = GLES20.glGetUniformLocation(program, WIDTH_OFFSET);
		int texelHeightOffsetHandler = GLES20.glGetUniformLocation(program, HEIGHT_OFFSET);
		GLES20.glUniform1f(texelWidthOffsetHandler, mTexelWidthOffset);
		GLES20.glUniform1f(texelHeightOffsetHandler, 0);

		// attach 2D texture
		attach2DTex(program, "u_texture0", mVBlurFBTexID[0]);

		// render results
		GLES20.glViewport(0, 0, mBlurFrameWidth, mBlurFrameHeight);
		mFullFrameShape.drawWithMatrix(program, true);
		checkGlError("draw shape:");
	}

	/**
	 * Per-frame entry point: reads textures, matrices and the mode from updateInfo, then runs the
	 * optional background passes and the foreground draw. Unboxing renderToFBO throws if that key
	 * is missing.
	 */
	@Override
	public void drawRenderObj(Map<String, Object> updateInfo) {
		boolean renderToFBO = (Boolean) updateInfo.get("renderToFBO");
		String[] oesNameList = (String[]) updateInfo.get("oesNameList");
		int[] oesTexIDList = (int[]) updateInfo.get("oesTexIDList");
		String[] fboNameList = (String[]) updateInfo.get("fboNameList");
		int[] fboTexIDList = (int[]) updateInfo.get("fboTexIDList");
		float[] muMVPMatrix = (float[]) updateInfo.get("projectionMatrix");
		float[] muSTMatrix = (float[]) updateInfo.get("viewMatrix");
		String renderMode = (String) updateInfo.get("renderMode");

		// Returns before touching GL if any program was never built or has been released, so
		// nothing is drawn, not even a clear.
		if (mProgramObject == -1 || mProgramObjectBlur == -1 || mProgramObjectDraw == -1) {
			return;
		}

		// The four passes must run in this order, because each one reads the buffer the previous
		// one wrote. They use the shared mMatrixXYScale instead of the caller's view matrix.
		if (mApplyBackgroundBlur && mBackgroundVisible) {
			debugMsg("drawRenderObj(): apply backgroundBlur");
			shrinkAndFitBackground(oesNameList, oesTexIDList, fboNameList, fboTexIDList, muMVPMatrix, mMatrixXYScale);
			horizontalBlur(muMVPMatrix, mMatrixXYScale);
			verticalBlur(renderMode, muMVPMatrix, mMatrixXYScale);
			drawBlurredBackground(renderMode, muMVPMatrix, mMatrixXYScale);
		}
		// Always runs, with the caller's own view matrix.
		renderFinalFrame(oesNameList, oesTexIDList, fboNameList, fboTexIDList, renderMode, renderToFBO, muMVPMatrix, muSTMatrix);
	}

	/**
	 * Builds the extra programs and derives the aspect ratios, Ken Burns values, post-rotation and
	 * both helper quad transforms from the effect parameters.
	 */
	@Override
	public void init(Map<String, Object> updateInfo) {
		super.init(updateInfo);
		initMyProgramObjects();

		FloatParam param;

		// Float division: a zero view height gives an infinite or NaN ratio rather than an
		// exception.
		mViewAspectRatio = (float) mViewWidth / mViewHeight;
		mSrcAspectRatio = mViewAspectRatio;
		if ((param = (FloatParam) mGLFX.getParameter("sourceAspectRatio")) != null) {
			mSrcAspectRatio = param.getValue();
		}
		debugMsg("init(): AspectRatio View %f, Src %f", mViewAspectRatio, mSrcAspectRatio);

		FloatParam pbl = (FloatParam) mGLFX.getParameter("beginLeft");
		FloatParam pbt = (FloatParam) mGLFX.getParameter("beginTop");
		FloatParam pbr = (FloatParam) mGLFX.getParameter("beginRight");
		FloatParam pbb = (FloatParam) mGLFX.getParameter("beginBottom");
		FloatParam pel = (FloatParam) mGLFX.getParameter("endLeft");
		FloatParam pet = (FloatParam) mGLFX.getParameter("endTop");
		FloatParam per = (FloatParam) mGLFX.getParameter("endRight");
		FloatParam peb = (FloatParam) mGLFX.getParameter("endBottom");

		// Each scale is the inverse of its rectangle's larger side, and each offset moves the
		// rectangle centre to the view centre in -1..1 space, multiplied by that zoom. Example:
		// left 0, right 0.5, top 0, bottom 0.5 give scale 2 and centre (0.25, 0.25), so offset X
		// is (0.5 - 0.25) × 2 × 2 = 1 and offset Y is -1 after the negation. A zero-size rectangle
		// gives an infinite scale.
		if (pbl != null && pbt != null && pbr != null && pbb != null && pel != null && pet != null && per != null && peb != null) {
			mfBeginScale = pbr.getValue() - pbl.getValue();
			mfBeginScale = Math.max(mfBeginScale, pbb.getValue() - pbt.getValue());
			mfBeginScale = 1f / mfBeginScale;
			mfEndScale = per.getValue() - pel.getValue();
			mfEndScale = Math.max(mfEndScale, peb.getValue() - pet.getValue());
			mfEndScale = 1f / mfEndScale;

			mfBeginOffsetX = (pbl.getValue() + pbr.getValue()) / 2f;
			mfBeginOffsetX = (0.5f - mfBeginOffsetX) * mfBeginScale * 2f;
			mfBeginOffsetY = (pbt.getValue() + pbb.getValue()) / 2f;
			mfBeginOffsetY = -(0.5f - mfBeginOffsetY) * mfBeginScale * 2f;
			mfEndOffsetX = (pel.getValue() + per.getValue()) / 2f;
			mfEndOffsetX = (0.5f - mfEndOffsetX) * mfEndScale * 2f;
			mfEndOffsetY = (pet.getValue() + peb.getValue()) / 2f;
			mfEndOffsetY = -(0.5f - mfEndOffsetY) * mfEndScale * 2f;

			mApplyKenBurns = true;
			debugMsg("init(): KenBurns, Begin offset(%f, %f), scale %f, End offset(%f, %f), scale %f", mfBeginOffsetX, mfBeginOffsetY, mfBeginScale, mfEndOffsetX, mfEndOffsetY, mfEndScale);
		} else {
			mApplyKenBurns = false;
			debugMsg("init(): no KenBurns");
		}

		// All three angles must be present; if any is missing, every post-rotation angle is
		// zeroed.
		FloatParam pprX = (FloatParam) mGLFX.getParameter("postRotateAngleX");
		FloatParam pprY = (FloatParam) mGLFX.getParameter("postRotateAngleY");
		FloatParam pprZ = (FloatParam) mGLFX.getParameter("postRotateAngleZ");
		if (pprX != null && pprY != null && pprZ != null) {
			mfPostRotationX = pprX.getValue();
			mfPostRotationY = pprY.getValue();
			mfPostRotationZ = pprZ.getValue();
			mApplyPostRotation = true;
			debugMsg("init(): postRotation (%f, %f, %f)", mfPostRotationX, mfPostRotationY, mfPostRotationZ);
		} else {
			mfPostRotationX = 0f;
			mfPostRotationY = 0f;
			mfPostRotationZ = 0f;
			mApplyPostRotation = false;
			debugMsg("init(): no postRotation");
		}

		// initialize Matrix
		float[] tmpMatrix = new float[16];
		// The identity is applied to mFullFrameShape before tmpMatrix is rotated and scaled below.
		// The blur quad therefore stays full frame, while the same matrix later enlarges
		// mFitShape.
		Matrix.setIdentityM(tmpMatrix, 0);
		mFullFrameShape.resetVertices();
		mFullFrameShape.modifyVertices(tmpMatrix);

		mFitShape.resetVertices();

		// A missing orientation parameter counts as 0 degrees.
		float effectiveRotX = mGLFX.getParameter("rotateAngleX") != null ? ((FloatParam) mGLFX.getParameter("rotateAngleX")).getValue() : 0f;
		float effectiveRotY = mGLFX.getParameter("rotateAngleY") != null ? ((FloatParam) mGLFX.getParameter("rotateAngleY")).getValue() : 0f;
		float effectiveRotZ = mGLFX.getParameter("rotateAngleZ") != null ? ((FloatParam) mGLFX.getParameter("rotateAngleZ")).getValue() : 0f;
		debugMsg("init(): orientation rotation (%f, %f, %f)", effectiveRotX, effectiveRotY, effectiveRotZ);
		if (mApplyPostRotation) {
			effectiveRotX = effectiveRotX + mfPostRotationX;
			effectiveRotY = effectiveRotY + mfPostRotationY;
			effectiveRotZ = effectiveRotZ + mfPostRotationZ;
		}
		// Matrix.rotateM multiplies onto the right, so the rotations are composed in X, then Y,
		// then Z order.
		if (effectiveRotX != 0f || effectiveRotY != 0f || effectiveRotZ != 0f) {
			debugMsg("init(): final rotation (%f, %f, %f) for EnlargeShape", effectiveRotX, effectiveRotY, effectiveRotZ);
			Matrix.rotateM(tmpMatrix, 0, effectiveRotX, ROTATION_AXI_AROUND_X[0], ROTATION_AXI_AROUND_X[1], ROTATION_AXI_AROUND_X[2]);
			Matrix.rotateM(tmpMatrix, 0, effectiveRotY, ROTATION_AXI_AROUND_Y[0], ROTATION_AXI_AROUND_Y[1], ROTATION_AXI_AROUND_Y[2]);
			Matrix.rotateM(tmpMatrix, 0, effectiveRotZ, ROTATION_AXI_AROUND_Z[0], ROTATION_AXI_AROUND_Z[1], ROTATION_AXI_AROUND_Z[2]);
		}

		// A Z turn of 90 or 270 degrees swaps the view's width and height relative to the source,
		// so the ratio is inverted. The cast truncates, so 90.5 and -90 both count, while 450 does
		// not.
		float scnAspectRatio = mViewAspectRatio;
		// For the cases: video: 1920x1080, 1080x1920. Device: 1920x1080. Orientation: 90, 270.
		switch ((int) (Math.abs(effectiveRotZ))) {
		case 90:
		case 270:
			scnAspectRatio = 1F / mViewAspectRatio;
			debugMsg("init(): adjust scnAspectRatio as %f for RotationZ %f", scnAspectRatio, effectiveRotZ);
			break;
		}

		// Zoom-in the background to fill the screen in either x or y axis.
		if (scnAspectRatio < mSrcAspectRatio) {
			// Stretches the quad along one axis by the ratio quotient. Example: a 1920x1080 view
			// (1.78) with a square source gives sy = 1.78 unrotated; with Z at 90 the screen ratio
			// becomes 0.5625, so sx = 1 / 0.5625 = 1.78.
			float sx = mSrcAspectRatio / scnAspectRatio;
			debugMsg("init(): scale X %f for EnlargeShape", sx);
			Matrix.scaleM(tmpMatrix, 0, sx, 1f, 1f);
		} else {
			float sy = scnAspectRatio / mSrcAspectRatio;
			debugMsg("init(): scale Y %f for EnlargeShape", sy);
			Matrix.scaleM(tmpMatrix, 0, 1f, sy, 1f);
		}

		mFitShape.modifyVertices(tmpMatrix);

		// set background blur
		BoolParam blurParam = (BoolParam) mGLFX.getParameter("applyBackgroundBlur");
		// Without this parameter, blur keeps its field default of true.
		if (blurParam != null) {
			mApplyBackgroundBlur = blurParam.getValue();
			debugMsg("init(): Apply BackgroundBlur %b", mApplyBackgroundBlur);
		}
	}

	/**
	 * Returns early, building nothing further, when mGLFX is null (after logging an error) or when
	 * a program handle is already set.
	 */
	private void initMyProgramObjects() {
		if (mGLFX == null) {
			debugErr("initMyProgramObjects: null GLFX");
			return;
		}
		// build program
		// Create directional shader.
		if (mProgramObjectBlur != -1) {
			debugMsg("initMyProgramObjects: mProgramObjectBlur is already init");
			return;
		}
		mProgramObjectBlur = buildProgram(BLUR_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);

		if (mProgramObjectDraw != -1) {
			debugMsg("initMyProgramObjects: mProgramObjectDraw is already init");
			return;
		}
		mProgramObjectDraw = buildProgram(DRAW_VERTEX_SHADER, DRAW_FRAGMENT_SHADER);
	}

	/**
	 * The blur buffers start at half the view size and are halved again, with integer division,
	 * until neither side exceeds 1024. Example: 3840x2160 becomes 1920x1080, then 960x540.
	 */
	@Override
	public void initAllFBO() {
		super.initAllFBO();
		// Halve the view size until the blur frame fits in 1024.
		mBlurFrameWidth = mViewWidth / 2;
		mBlurFrameHeight = mViewHeight / 2;
		while (Math.max(mBlurFrameWidth, mBlurFrameHeight) > 1024) {
			mBlurFrameWidth = mBlurFrameWidth / 2;
			mBlurFrameHeight = mBlurFrameHeight / 2;
		}

		debugMsg("initAllFBO(), blurFrame size %dx%d", mBlurFrameWidth, mBlurFrameHeight);
		initFBO(mHBlurFBObj, mHBlurFBTexID, mBlurFrameWidth, mBlurFrameHeight);
		initFBO(mVBlurFBObj, mVBlurFBTexID, mBlurFrameWidth, mBlurFrameHeight);
		initFBO(mBlurredFBObj, mBlurredFBTexID, mBlurFrameWidth, mBlurFrameHeight);
	}

	/**
	 * Per-frame setup before drawing: computes progress, the blur parameters and the foreground
	 * transform, applies the transform to every shape, then decides whether the background shows.
	 */
	@Override
	public void prepare(Map<String, Object> updateInfo) {
		super.prepare(updateInfo);

		// get timeline status
		long startTime = (Long) updateInfo.get("startTime");
		long endTime = (Long) updateInfo.get("endTime");
		long timeUs = (Long) updateInfo.get("timeUs");
		float progStart = (Float) updateInfo.get("progressStart");
		float progEnd = (Float) updateInfo.get("progressEnd");
		// Progress maps timeUs linearly from [startTime, endTime] onto [progressStart,
		// progressEnd]; e.g. start 0, end 2000000 and time 500000 with progress 0..1 give 0.25.
		// Equal start and end times divide by zero in float, giving infinity or NaN, and a missing
		// key throws on unboxing.
		float progress = progStart + (float) (timeUs - startTime) / (endTime - startTime) * (progEnd - progStart);
		debugMsg("prepare(), progress %f", progress);

		// Example: a 960x540 blur frame gives steps of 2/960 ≈ 0.0021 and 2/540 ≈ 0.0037, and a
		// degree of 40 × 960 / 1280 = 30.
		mTexelHeightOffset = 2f / mBlurFrameHeight;
		mTexelWidthOffset = 2f / mBlurFrameWidth;
		mDegree = DEFAULT_DEGREE;
		mDegree = mDegree * Math.max(mBlurFrameWidth, mBlurFrameHeight) / mDegreeBase;
		debugMsg("prepare(), TexelOffset (%f, %f), degree %f", mTexelWidthOffset, mTexelHeightOffset, mDegree);

		float backgroundMatrix[] = new float[16];
		Matrix.setIdentityM(backgroundMatrix, 0);

		// Steps are multiplied onto the right in this order: post-rotation, its aspect correction,
		// Ken Burns, orientation rotation, source fitting. The last step therefore acts on the
		// vertices first.
		if (mApplyPostRotation) {
			debugMsg("prepare(), apply postRotation (%f, %f, %f)", mfPostRotationX, mfPostRotationY, mfPostRotationZ);
			Matrix.rotateM(backgroundMatrix, 0, mfPostRotationX, ROTATION_AXI_AROUND_X[0], ROTATION_AXI_AROUND_X[1], ROTATION_AXI_AROUND_X[2]);
			Matrix.rotateM(backgroundMatrix, 0, mfPostRotationY, ROTATION_AXI_AROUND_Y[0], ROTATION_AXI_AROUND_Y[1], ROTATION_AXI_AROUND_Y[2]);
			Matrix.rotateM(backgroundMatrix, 0, mfPostRotationZ, ROTATION_AXI_AROUND_Z[0], ROTATION_AXI_AROUND_Z[1], ROTATION_AXI_AROUND_Z[2]);

			float scnAspectRatio = mViewAspectRatio;
			// For the cases: video: 1920x1080, 1080x1920. Device: 1920x1080. Orientation: 90, 270.
			switch ((int) (Math.abs(mfPostRotationZ))) {
			case 90:
			case 270:
				scnAspectRatio = 1F / mViewAspectRatio;
				debugMsg("prepare(): adjust viewAspectRatio as %f for postRotation angleZ %d", scnAspectRatio, (int) (Math.abs(mfPostRotationZ)));
				break;
			}

			// Scale back to original view size.
			float sx = 1f, sy = 1f;
			// Without a 90 or 270 turn, scnAspectRatio equals the view ratio and both scales stay
			// 1. Example: a 1.78 view turned 90 degrees gives 0.5625, so sy = 0.5625 / 1.78 ≈
			// 0.32.
			if (scnAspectRatio < mViewAspectRatio) {
				sy = scnAspectRatio / mViewAspectRatio;
			} else {
				sx = mViewAspectRatio / scnAspectRatio;
			}
			debugMsg("prepare(), scale (%f, %f) for postRotation ", sx, sy);
			Matrix.scaleM(backgroundMatrix, 0, sx, sy, 1f);
		}

		if (mApplyKenBurns) {
			// Linear interpolation between begin and end by progress; progress outside 0..1
			// extrapolates past either end.
			float scale = mfBeginScale + (mfEndScale - mfBeginScale) * progress;
			float offsetX = mfBeginOffsetX + (mfEndOffsetX - mfBeginOffsetX) * progress;
			float offsetY = mfBeginOffsetY + (mfEndOffsetY - mfBeginOffsetY) * progress;
			debugMsg("prepare(), apply KenBurns Offset (%f, %f), scale %f", offsetX, offsetY, scale);

			Matrix.translateM(backgroundMatrix, 0, offsetX, offsetY, 0f);
			Matrix.scaleM(backgroundMatrix, 0, scale, scale, 1f);
		}

		float effectiveRotX = mGLFX.getParameter("rotateAngleX") != null ? ((FloatParam) mGLFX.getParameter("rotateAngleX")).getValue() : 0f;
		float effectiveRotY = mGLFX.getParameter("rotateAngleY") != null ? ((FloatParam) mGLFX.getParameter("rotateAngleY")).getValue() : 0f;
		float effectiveRotZ = mGLFX.getParameter("rotateAngleZ") != null ? ((FloatParam) mGLFX.getParameter("rotateAngleZ")).getValue() : 0f;
		if (effectiveRotX != 0f || effectiveRotY != 0f || effectiveRotZ != 0f) {
			debugMsg("prepare(), apply orientation rotation (%f, %f, %f)", effectiveRotX, effectiveRotY, effectiveRotZ);
			Matrix.rotateM(backgroundMatrix, 0, effectiveRotX, ROTATION_AXI_AROUND_X[0], ROTATION_AXI_AROUND_X[1], ROTATION_AXI_AROUND_X[2]);
			Matrix.rotateM(backgroundMatrix, 0, effectiveRotY, ROTATION_AXI_AROUND_Y[0], ROTATION_AXI_AROUND_Y[1], ROTATION_AXI_AROUND_Y[2]);
			Matrix.rotateM(backgroundMatrix, 0, effectiveRotZ, ROTATION_AXI_AROUND_Z[0], ROTATION_AXI_AROUND_Z[1], ROTATION_AXI_AROUND_Z[2]);
		}

		// The same 90/270 inversion as in init, here for the orientation rotation only.
		float scnAspectRatio = mViewAspectRatio;
		float srcAspectRatio = mSrcAspectRatio;
		// For the cases: video: 1920x1080, 1080x1920. Device: 1920x1080. Orientation: 90, 270.
		switch ((int) (Math.abs(effectiveRotZ))) {
		case 90:
		case 270:
			scnAspectRatio = 1F / mViewAspectRatio;
			debugMsg("prepare(): adjust viewAspectRatio as %f for orientation angleZ %d", scnAspectRatio, (int) (Math.abs(effectiveRotZ)));
			break;
		}

		// Scale the background to view size.
		float sx = 1f, sy = 1f;
		// Exactly one of the two factors becomes the ratio quotient, which is at most 1; the other
		// stays 1.
		if (scnAspectRatio < srcAspectRatio) {
			sx = scnAspectRatio / srcAspectRatio;
		} else {
			sy = srcAspectRatio / scnAspectRatio;
		}
		debugMsg("prepare(), scale (%f, %f) for orientation", sy, sx);
		Matrix.scaleM(backgroundMatrix, 0, sy, sx, 1f);

		// Every shape in the list receives the same transform.
		for (QuadRenderer shape : mGLShapeList) {
			shape.applyTransform(backgroundMatrix);
		}

		// Check if background is visible.

		// Get the inverse to calculate which points correspond to the screen border;
		float[] inv = new float[16];
		// Mapping the four screen corners at -1..1 through the inverse gives their positions in
		// the untransformed quad's space.
		Matrix.invertM(inv, 0, backgroundMatrix, 0);

		float[] topLeft = { -1, 1, 0, 1 };
		float[] topRight = { 1, 1, 0, 1 };
		float[] bottomLeft = { -1, -1, 0, 1 };
		float[] bottomRight = { 1, -1, 0, 1 };

		float[] resultTopLeft = new float[4];
		float[] resultTopRight = new float[4];
		float[] resultBottomLeft = new float[4];
		float[] resultBottomRight = new float[4];

		Matrix.multiplyMV(resultTopLeft, 0, inv, 0, topLeft, 0);
		Matrix.multiplyMV(resultTopRight, 0, inv, 0, topRight, 0);
		Matrix.multiplyMV(resultBottomLeft, 0, inv, 0, bottomLeft, 0);
		Matrix.multiplyMV(resultBottomRight, 0, inv, 0, bottomRight, 0);

		debugMsg("prepare(), mapped corner (%f, %f) (%f, %f) (%f, %f) (%f, %f)", resultTopLeft[0], resultTopLeft[1], resultTopRight[0], resultTopRight[1], resultBottomLeft[0], resultBottomLeft[1],
				resultBottomRight[0], resultBottomRight[1]);

		// The background is hidden when all screen corners map inside the source.
		if (!(resultTopLeft[0] < -1 || resultTopLeft[0] > 1) && !(resultTopLeft[1] < -1 || resultTopLeft[1] > 1) && !(resultTopRight[0] < -1 || resultTopRight[0] > 1)
				&& !(resultTopRight[1] < -1 || resultTopRight[1] > 1) && !(resultBottomLeft[0] < -1 || resultBottomLeft[0] > 1) && !(resultBottomLeft[1] < -1 || resultBottomLeft[1] > 1)
				&& !(resultBottomRight[0] < -1 || resultBottomRight[0] > 1) && !(resultBottomRight[1] < -1 || resultBottomRight[1] > 1)) {
			debugMsg("prepare(), background invisible");
			// False makes drawRenderObj skip all four background passes for this frame.
			mBackgroundVisible = false;
		} else {
			debugMsg("prepare(), background visible");
			mBackgroundVisible = true;
		}
	}

	/**
	 * Deletes the two extra programs and resets them to -1, so drawRenderObj draws nothing until a
	 * later init rebuilds them.
	 */
	@Override
	public void release() {
		super.release();
		releaseProgramObjectBlur();
		if (mProgramObjectDraw > 0) {
			GLES20.glDeleteProgram(mProgramObjectDraw);
			mProgramObjectDraw = -1;
		}
	}

	/**
	 * Releases the blur buffers after the base buffers, in the reverse of the order initAllFBO
	 * creates them.
	 */
	@Override
	public void releaseAllFBO() {
		super.releaseAllFBO();
		releaseFBOBuffer(mBlurredFBObj, mBlurredFBTexID);
		releaseFBOBuffer(mVBlurFBObj, mVBlurFBTexID);
		releaseFBOBuffer(mHBlurFBObj, mHBlurFBTexID);
	}

	/**
	 * Only a positive handle is deleted, and it is reset to -1, so a second call does nothing.
	 */
	private void releaseProgramObjectBlur() {
		if (mProgramObjectBlur > 0) {
			debugLog("releaseResource: mProgramObjectV=" + mProgramObjectBlur);
			GLES20.glDeleteProgram(mProgramObjectBlur);
			mProgramObjectBlur = -1;
		}
	}
}
