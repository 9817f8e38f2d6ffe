/*
 * Blurs the input in three passes, each reading the texture the previous pass wrote. The first
 * pass draws the source textures with the main program into the first intermediate FBO, using a
 * helper quad whose vertices were reset with an identity matrix. The second pass runs the blur
 * program stepping along the height offset and writes into the second FBO. The third pass steps
 * along the width offset and mixes in the unblurred first-pass image under a box or shaped mask.
 * It draws the cropped, rotated plane to the output FBO or the screen. prepare computes the
 * per-frame blur degree, texel offsets, mask box and gradient depth, and must run before
 * drawRenderObj; init and initAllFBO set up the blur program and the two intermediate FBOs that
 * drawRenderObj needs.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.BoolParam;
import glfx.param.BoundingBoxParam;
import glfx.param.FloatParam;
import glfx.param.IntParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.QuadRenderer;
import app.gl.render.Plane;

import java.util.Map;

import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniform2f;
import static android.opengl.GLES20.glUniformMatrix4fv;
import static android.opengl.GLES20.glUseProgram;

public class GaussianBlur extends GLRenderObject {
    public static final String TAG                                = "GaussianBlur";

    public final static String BLUR_VERTEX_SHADER = "vertexBlur";
    public final static String BLUR_FRAGMENT_SHADER = "fragmentBlur";
    public final static String WIDTH_OFFSET = "texelWidthOffset";
    public final static String HEIGHT_OFFSET = "texelHeightOffset";

    /**
     * This is the reference size for the blur degree: prepare multiplies the parameter by the
     * larger view side over 1280, so a degree of 10 on a 1920-wide view becomes 15.
     */
    public final float          mDegreeBase                     = 1280.0f;
    public float                mDegree;
    public float                mfGradientDepthX                = 0.0f;
    public float                mfGradientDepthY                = 0.0f;
    public int                  mnInverse                       = 0;
    public int                  mnMaskType                      = 0;
    public float                mfMaskLeft;
    public float                mfMaskTop;
    public float                mfMaskRight;
    public float                mfMaskBottom;
    public float                mfMaskCenterX;
    public float                mfMaskCenterY;
    /**
     * These hold the squared half-width and half-height of the mask box, which the shader receives
     * as uMaskSqr.
     */
    public float                mfMaskWidthSqr;
    public float                mfMaskHeightSqr;

    public float mTexelWidthOffset = 0;
    public float mTexelHeightOffset = 0;

    /**
     * Each ID sits in a one-element array so initFBO can write the generated ID into it; -1 means
     * not allocated yet.
     */
    public final int[] mHBlurFBTexID = {-1};
    public final int[] mHBlurFBObj = {-1};
    public final int[] mVBlurFBTexID = {-1};
    public final int[] mVBlurFBObj = {-1};
    /**
     * The value -1 means the blur program is not built, and drawRenderObj then skips the frame.
     */
    public int mProgramObjectBlur = -1;

    public QuadRenderer mHBlurShape = null;

    /**
     * Constructs a new GaussianBlur instance with the specified extra params and
     * sets up the output shape and the shape used by the blur passes.
     */
    public GaussianBlur(Map<String, Object> extra) {
        super(extra);

        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds( mGLFX.getParameter("cropLeft"),
                        mGLFX.getParameter("cropTop"),
                        mGLFX.getParameter("cropWidth"),
                        mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                        mGLFX.getParameter("rotateAngleY"),
                        mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());

        // This default plane is used only by the two intermediate passes, which draw the full
        // frame rather than the cropped plane.
        mHBlurShape = new Plane.PlaneBuilder().build();
    }

    /**
     * The program is built once: later calls return while it is built, and a missing GLFX leaves
     * it at -1.
     */
    private void initProgramObjectBlur() {
        if (mProgramObjectBlur != -1) {
            GLRenderObject.debugLog("initProgram: already init");
            return;
        }

        if (mGLFX == null) {
            Log.e(TAG, "initGLRendererObj: null GLFX");
            return;
        }

        mProgramObjectBlur = buildProgram(BLUR_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
    }

    private void releaseProgramObjectBlur() {
        // Only a positive handle is deleted; resetting it to -1 lets a later init build the
        // program again.
        if (mProgramObjectBlur > 0) {
            GLRenderObject.debugLog("releaseResource: mProgramObjectV=" + mProgramObjectBlur);

            GLES20.glDeleteProgram(mProgramObjectBlur);
            mProgramObjectBlur = -1;
        }
    }

    /**
     * The first pass renders the source textures with the main program into the first intermediate
     * FBO.
     */
    private void renderToFBO(int program, String[] oesTexNameList, int[] oesTexIDList,
                             String[] tex2DNameList, int[] tex2DIDList, float[] mvpMatrix, float[] viewMatrix) {
        // This target is cleared each frame so nothing from the previous frame shows through.
        bindFrameBuffer(mHBlurFBObj, mHBlurFBTexID);
        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // attach shader program and OES/FBO texture
        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(program);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", program);
        for (int i = 0; i < oesTexNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(program, oesTexNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i < tex2DNameList.length && i < tex2DIDList.length; i++) {
            attach2DTex(mProgramObject, tex2DNameList[i], tex2DIDList[i]);
        }

        int PMatrixHandle = glGetUniformLocation(program, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(PMatrixHandle, 1, false, mvpMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        // pass the model view matrix to our shader
        int VMatrixHandle = glGetUniformLocation(program, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(VMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // The helper quad is drawn with the mask flag set to true whatever the caller's flag.
        mHBlurShape.drawWithMatrix(program, true);
        GLRenderThread.checkGlError("draw shape:");
    }

    /**
     * The second pass reads the first FBO and writes into the second one without clearing it
     * first.
     */
    private void horizontalBlur(int program, String[] oesTexNameList, int[] oesTexIDList, float[] mvpMatrix, float[] viewMatrix) {
        bindFrameBuffer(mVBlurFBObj, mVBlurFBTexID);

        // attach shader program and OES/FBO texture
        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(program);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", program);


        // Call UniformHandler's doWork functions
         for (UniformTextureBinding handler : mHandlerMap.keySet()) {
             handler.bindToProgram(program);
             GLRenderThread.checkGlError("Handler doWork");
         }

        int PMatrixHandle = glGetUniformLocation(program, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(PMatrixHandle, 1, false, mvpMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        // pass the model view matrix to our shader
        int VMatrixHandle = glGetUniformLocation(program, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(VMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        glUniform1f(glGetUniformLocation(program, "iDegree"), mDegree);
        int widthHanlder = glGetUniformLocation(program, WIDTH_OFFSET);
        int heightHanlder = glGetUniformLocation(program, HEIGHT_OFFSET);
        // The width offset is zero here, so the shader's samples step only along the height offset
        // set in prepare.
        glUniform1f(widthHanlder, 0.0f);
        glUniform1f(heightHanlder, mTexelHeightOffset);

        // The first pass's output is the only input texture in this pass.
        attach2DTex(program, "u_texture0", mHBlurFBTexID[0]);

        // Masking is off here, so the whole frame is blurred; the mask is applied only in the
        // final pass.
        glUniform1i(glGetUniformLocation(program, "uApplyMask"), 0);

        mHBlurShape.drawWithMatrix(program, true);
        GLRenderThread.checkGlError("draw shape:");
    }

    /**
     * The final pass picks its target from the render mode, as GammaCorrection does: the output
     * FBO is cleared to black, the screen is bound without clearing, and any other mode draws into
     * whatever is bound.
     */
    private void virticalBlur(int program, String renderMode, boolean showMask, float[] projectionMatrix, float[] viewMatrix) {
        if (renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);

            glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }

        // Use this program for drawing
        glUseProgram(program);
        GLRenderThread.checkGlError("glUseProgram: program=%d", program);
        GLRenderThread.setActiveCount(0);
        // Call UniformHandler's doWork functions
        for (UniformTextureBinding handler : mHandlerMap.keySet()) {
            handler.bindToProgram(program);
            GLRenderThread.checkGlError("Handler doWork");
        }

        int PMatrixHandle = glGetUniformLocation(program, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(PMatrixHandle, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        int VMatrixHandle = glGetUniformLocation(program, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(VMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        glUniform1f(glGetUniformLocation(program, "iDegree"), mDegree);
        int widthHanlder = glGetUniformLocation(program, WIDTH_OFFSET);
        int heightHanlder = glGetUniformLocation(program, HEIGHT_OFFSET);
        // This mirrors the second pass: only the width offset is nonzero, so the two passes
        // together blur along both axes.
        glUniform1f(widthHanlder, mTexelWidthOffset);
        glUniform1f(heightHanlder, 0.0f);

        // u_texture0 gets the result of the second pass, and u_textureSrc gets the unblurred
        // first-pass image for the mask to blend against.
        attach2DTex(program, "u_texture0", mVBlurFBTexID[0]);
        attach2DTex(program, "u_textureSrc", mHBlurFBTexID[0]);

        // Masking is on in this pass, so the mask type, inverse flag, center, gradient depth and
        // box size from prepare all take effect.
        glUniform1i(glGetUniformLocation(program, "uApplyMask"), 1);
        glUniform1i(glGetUniformLocation(program, "uMaskType"),         mnMaskType);
        glUniform1i(glGetUniformLocation(program, "uInverseMask"),      mnInverse);
        glUniform2f(glGetUniformLocation(program, "uMaskCenter"),       mfMaskCenterX, mfMaskCenterY);
        glUniform2f(glGetUniformLocation(program, "uGradientDepth"),    mfGradientDepthX, mfGradientDepthY);
        glUniform2f(glGetUniformLocation(program, "uMaskSqr"),          mfMaskWidthSqr, mfMaskHeightSqr);
        // The box's half extents are computed here from the stored edges, matching the values
        // prepare squared into uMaskSqr.
        glUniform2f(glGetUniformLocation(program, "uMaskSize"),         (mfMaskRight - mfMaskLeft) * 0.5f, (mfMaskBottom - mfMaskTop) * 0.5f);

        // Draw all shapes in object list
        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(program, showMask);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    /**
     * This computes per-frame values from the timing entries and effect parameters; each required
     * key is cast directly, so a missing key fails the unboxing.
     */
    @Override public void prepare(Map<String, Object> extra) {
        super.prepare(extra);

        final long startTime = (Long)extra.get("startTime");
        final long endTime = (Long)extra.get("endTime");
        final long timeUs = (Long)extra.get("timeUs");
        final float progressStart = (Float)extra.get("progressStart");
        final float progressEnd = (Float)extra.get("progressEnd");
        // Progress is interpolated linearly in time, for example start 0, end 1000, time 250 and a
        // progress range of 0 to 1 give 0.25.
        final float fProgress = progressStart + (float)(timeUs - startTime) / (float)(endTime - startTime) * (progressEnd - progressStart);
        int viewWidth, viewHeight;
        // The media size, when both keys are present, takes priority over the view size.
        if (extra.containsKey("mediaWidth") && extra.containsKey("mediaHeight")) {
            viewWidth = (Integer) extra.get("mediaWidth");
            viewHeight = (Integer) extra.get("mediaHeight");
        } else {
            viewWidth = (Integer) extra.get("viewWidth");
            viewHeight = (Integer) extra.get("viewHeight");
        }

        // The texel offsets are two over each dimension, for example a height of 1080 gives about
        // 0.00185.
        mTexelHeightOffset = 2.0f / (float)viewHeight;
        mTexelWidthOffset = 2.0f / (float)viewWidth;

        // The integer degree is scaled by the larger of the chosen width and height over the 1280
        // base.
        mDegree = ((IntParam)mGLFX.getParameter("IDS_Vi_Param_Degree_Name")).getValue();
        mDegree = (mDegree * Math.max(viewWidth, viewHeight)) / (float)mDegreeBase;

        mnInverse = 0;
        if (((BoolParam)mGLFX.getParameter("IDS_Vi_Param_InverseEffectArea_Name")).getValue())
            mnInverse = 1;

        mnMaskType = 0;
        // With no mask-type parameter the type stays 0.
        SelectionParam maskParam = (SelectionParam)mGLFX.getParameter("IDS_Vi_Param_MaskType_Name");
        if (maskParam != null) {
            mnMaskType = maskParam.getSelectedIndex();
        }

        // The default box spans 0 to 1 on both axes, which is used when no mask box parameter
        // exists.
        mfMaskLeft              = 0.0f;
        mfMaskTop               = 0.0f;
        mfMaskRight             = 1.0f;
        mfMaskBottom            = 1.0f;

        BoundingBoxParam maskBoxParam   = (BoundingBoxParam)mGLFX.getParameter("IDS_Vi_Param_Mask_Name");
        if (maskBoxParam != null) {
            // The box is moved to the current progress before its edges are read, so an animated
            // mask follows the timeline.
            maskBoxParam.applyProgress(fProgress);

            mfMaskLeft = maskBoxParam.getLeft();
            mfMaskTop = maskBoxParam.getTop();
            mfMaskRight = maskBoxParam.getRight();
            mfMaskBottom = maskBoxParam.getBottom();
        }

        // For a box from 0.2 to 0.6 the center is 0.4, the half-width 0.2 and the squared
        // half-width 0.04.
        mfMaskCenterX           = (mfMaskRight + mfMaskLeft) * 0.5f;
        mfMaskCenterY           = (mfMaskBottom + mfMaskTop) * 0.5f;
        mfMaskWidthSqr          = (mfMaskRight - mfMaskLeft) * 0.5f;
        mfMaskWidthSqr          *= mfMaskWidthSqr;
        mfMaskHeightSqr         = (mfMaskBottom - mfMaskTop) * 0.5f;
        mfMaskHeightSqr         *= mfMaskHeightSqr;

        mfGradientDepthX        = ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Depth_Name")).getValue();
        // Depth is floored at 0.001, so a zero or negative parameter still gives a positive
        // gradient.
        mfGradientDepthX        = Math.max(mfGradientDepthX, 0.001f);
        mfGradientDepthY        = mfGradientDepthX;

        // For mask type 0 only, depth is scaled by the box half-extents, the smaller result is
        // kept for both axes, and then the longer view axis is shrunk by the aspect ratio. For
        // example, depth 0.5 with a box 0.4 by 0.8 gives 0.1 and 0.2, so 0.1 is kept; on a 1920 by
        // 1080 view X becomes 0.1 times 1080 over 1920, about 0.056.
        if (mnMaskType == 0)
        {
            mfGradientDepthX = mfGradientDepthX * (mfMaskRight - mfMaskLeft) * 0.5f;
            mfGradientDepthY = mfGradientDepthY * (mfMaskBottom - mfMaskTop) * 0.5f;
            mfGradientDepthX = Math.min(mfGradientDepthX, mfGradientDepthY);
            mfGradientDepthY = mfGradientDepthX;

            // The aspect correction reads the mViewWidth and mViewHeight fields, not the local
            // sizes chosen above.
            if (mViewWidth > mViewHeight)
            {
                mfGradientDepthX = mfGradientDepthX * (float) mViewHeight / (float) mViewWidth;
            }
            if (mViewHeight > mViewWidth)
            {
                mfGradientDepthY = mfGradientDepthY * (float) mViewWidth / (float) mViewHeight;

            }
        }


    }

    /**
     * The blur program is built after the base init, and the helper quad's vertices are reset and
     * passed an identity matrix.
     */
    @Override public void init(Map<String, Object> args) {
        super.init(args);
        initProgramObjectBlur();

        final float[] projectionMatrix      = new float[16];
        Matrix.setIdentityM(projectionMatrix, 0);
        mHBlurShape.resetVertices();
        mHBlurShape.modifyVertices(projectionMatrix);
    }

    @Override public void release() {
        super.release();
        releaseProgramObjectBlur();

    }

    /**
     * Both intermediate FBOs are allocated at the view size.
     */
    @Override public void initAllFBO() {
        super.initAllFBO();
        initFBO(mHBlurFBObj, mHBlurFBTexID, mViewWidth, mViewHeight);
        initFBO(mVBlurFBObj, mVBlurFBTexID, mViewWidth, mViewHeight);
    }

    @Override public void releaseAllFBO() {
        super.releaseAllFBO();
        releaseFBOBuffer(mVBlurFBObj, mVBlurFBTexID);
        releaseFBOBuffer(mHBlurFBObj, mHBlurFBTexID);
    }

    @Override
    public void drawRenderObj(Map<String, Object> args) {
        final boolean           showMask                    = (Boolean)args.get("renderToFBO");
        final String[]          oesTexNameList              = (String[])args.get("oesNameList");
        final int[]             oesTexIDList                = (int[])args.get("oesTexIDList");
        final String[]          tex2DNameList               = (String[])args.get("fboNameList");
        final int[]             tex2DIDList                 = (int[])args.get("fboTexIDList");
        final float[]           projectionMatrix            = (float[])args.get("projectionMatrix");
        final float[]           viewMatrix                  = (float[])args.get("viewMatrix");
        final String            renderMode                  = (String)args.get("renderMode");

        // The frame is skipped if either program is missing, because every pass needs one of them.
        if (mProgramObject == -1 || mProgramObjectBlur == -1)
            return;

        // The first two passes take the view matrix from GLRenderThread, while the final pass uses
        // the one in the arguments. The three passes must run in this order because each pass
        // reads the previous pass's output.
        renderToFBO(mProgramObject, oesTexNameList, oesTexIDList, tex2DNameList, tex2DIDList, projectionMatrix, GLRenderThread.viewMatrix);
        horizontalBlur(mProgramObjectBlur, oesTexNameList, oesTexIDList, projectionMatrix, GLRenderThread.viewMatrix);
        virticalBlur(mProgramObjectBlur, renderMode, showMask, projectionMatrix, viewMatrix);
    }
}
