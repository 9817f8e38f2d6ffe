/*
 * Draws the source through two shader passes. The first pass renders the OES and FBO input
 * textures with the base program onto a plain, untransformed plane in a private blur framebuffer.
 * The second pass binds that framebuffer's texture as u_texture0 for the blur program and draws
 * the cropped, rotated plane to the output framebuffer or the screen. init builds the blur program
 * and resets the plain plane, and initAllFBO sizes the blur framebuffer to the view. release and
 * releaseAllFBO free both, after the base class resources, and drawing is skipped until both
 * programs exist.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class RadialBlur extends GLRenderObject {

    public static final String TAG = "RadialBlur";
    public static final String BLUR_VERTEX_SHADER = "vertex";
    public static final String BLUR_FRAGMENT_SHADER = "fragmentBlur";

    // For center blur
    public final int mBlurFBTexID[] = {-1};
    /**
     * The intermediate target's texture and framebuffer ids are kept in one-element arrays and
     * passed to initFBO, bindFrameBuffer and releaseFBOBuffer; -1 marks them as not yet created.
     */
    public final int mBlurFBObj []= {-1};
    /**
     * -1 means the blur program has not been built or has been released, and drawRenderObj checks
     * for it.
     */
    public int mProgramObjectBlur = -1;
    /**
     * A plane built without crop or rotation, used as the full-size target of the first pass.
     */
    public QuadRenderer mBlurShape = null;

    /**
     * Builds the blur program once, and a repeat call only logs. Without an effect object it logs
     * an error and leaves the id at -1, so drawRenderObj draws nothing.
     */
    private void initProgramObjectBlur() {
        if (mProgramObjectBlur != -1) {
            debugLog("initProgram: already init");
            return;
        }

        if (mGLFX == null) {
            Log.e(TAG, "initGLRendererObj: null GLFX");
            return;
        }

        mProgramObjectBlur = buildProgram(BLUR_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
    }

    /**
     * Deletes only a real program id and resets it to -1, so a later init can build the program
     * again and repeated releases do nothing.
     */
    private void releaseProgramObjectBlur() {
        if (mProgramObjectBlur > 0) {
            debugLog("releaseResource: mProgramObjectV=" + mProgramObjectBlur);
            GLES20.glDeleteProgram(mProgramObjectBlur);
            mProgramObjectBlur = -1;
        }
    }

    public RadialBlur(Map<String, Object> params) {
        super(params);

        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());
        // Kept apart from mGLShapeList so the first pass fills the whole blur framebuffer while
        // the second pass applies the crop and rotation.
        mBlurShape = new Plane.PlaneBuilder().build();
    }

    /**
     * Second pass: it samples the intermediate texture that renderToFBO filled, so it must run
     * after that pass in the same frame.
     */
    private void radialBlur(int program, String renderMode, boolean renderToFBO, float[] projectionMatrix, float[] viewMatrix) {
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            // The output framebuffer is cleared to opaque black before drawing; the screen is not
            // cleared on this path.
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError ("glBindFramebuffer:0");
        }

        GLES20.glUseProgram(program);
        GLRenderThread.checkGlError ("glUseProgram: program=%d", program);

        GLRenderThread.setActiveCount(0);
        for(UniformTextureBinding tb : mHandlerMap.keySet()) {
            tb.bindToProgram(program);
            GLRenderThread.checkGlError("Handler doWork");
        }

        int projMatrix = GLES20.glGetUniformLocation (program, "u_PMatrix");
        GLRenderThread.checkGlError ("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(projMatrix, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError ("glUniformMatrix4fv");

        int viewMatrixObj = GLES20.glGetUniformLocation (program, "u_VMatrix");
        GLRenderThread.checkGlError ("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(viewMatrixObj, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError ("glUniformMatrix4fv");

        // The intermediate texture is bound under u_texture0, in addition to any handler textures
        // bound above.
        attach2DTex(program, "u_texture0", mBlurFBTexID[0]);

        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(program, renderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    /**
     * First pass: whatever the render mode, it targets the blur framebuffer and clears it to
     * opaque black.
     */
    private void renderToFBO(int program, String[] oesNameList, int[] oesTexIDList, String[] fboNameList, int[] fbotexIDList, float[] projectionMatrix, float[] viewMatrix) {
        bindFrameBuffer(mBlurFBObj, mBlurFBTexID);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(program);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", program);

        // Names and ids are paired by index, only up to the shorter list.
        for (int index = 0; index < oesNameList.length && index < oesTexIDList.length; index ++) {
            attachOESTex(program, oesNameList[index], oesTexIDList[index]);
        }

        for (int index = 0; index < fboNameList.length && index < fbotexIDList.length; index ++) {
            attach2DTex(mProgramObject, fboNameList[index], fbotexIDList[index]);
        }

        int projMatrix = GLES20.glGetUniformLocation (program, "u_PMatrix");
        GLRenderThread.checkGlError ("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(projMatrix, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError ("glUniformMatrix4fv");

        int viewMatrixObj = GLES20.glGetUniformLocation (program, "u_VMatrix");
        GLRenderThread.checkGlError ("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(viewMatrixObj, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError ("glUniformMatrix4fv");

        // Draws the plain plane with the FBO flag set, since this pass always writes into the blur
        // framebuffer.
        mBlurShape.drawWithMatrix(program, true);
        GLRenderThread.checkGlError("draw shape:");
    }

    @Override
    public void drawRenderObj(Map<String, Object> args) {
        boolean renderToFBO         = (Boolean)   args.get("renderToFBO");
        String[] oesNameList        = (String[])  args.get("oesNameList");
        int[] oesTexIDList          = (int[])     args.get("oesTexIDList");
        String[] fboNameList        = (String[])  args.get("fboNameList");
        int[] fbotexIDList          = (int[])     args.get("fboTexIDList");
        float[] projectionMatrix    = (float[])   args.get("projectionMatrix");
        float[] viewMatrix          = (float[])   args.get("viewMatrix");
        String sRenderMode          = (String)    args.get("renderMode");

        // Both programs must exist or the frame is not drawn at all. The first pass uses the
        // shared GLRenderThread.viewMatrix, while the blur pass uses the view matrix passed in
        // args.
        if (mProgramObject != -1 && mProgramObjectBlur != -1) {
            // First pass renders the source into the blur FBO, second pass blurs it to the output
            renderToFBO(mProgramObject, oesNameList, oesTexIDList, fboNameList, fbotexIDList, projectionMatrix, GLRenderThread.viewMatrix);
            radialBlur(mProgramObjectBlur, sRenderMode, renderToFBO, projectionMatrix, viewMatrix);
        }
    }

    @Override
    public void init(Map<String, Object> initArgs) {
        super.init(initArgs);

        // Runs after the base init and is guarded, so calling init again does not rebuild an
        // existing blur program.
        initProgramObjectBlur();

        // Resets the plain plane's vertices and applies an identity matrix, so it keeps its
        // default, untransformed position.
        float[] worldMatrix = new float[16];
        Matrix.setIdentityM(worldMatrix, 0);
        mBlurShape.resetVertices();
        mBlurShape.modifyVertices(worldMatrix);
    }

    @Override
    public void initAllFBO() {
        super.initAllFBO();
        // The blur framebuffer is sized to the current view, so the first pass renders at view
        // resolution.
        initFBO(mBlurFBObj, mBlurFBTexID, mViewWidth, mViewHeight);
    }

    @Override
    public void release() {
        super.release();
        // The blur program is freed after the base class releases its own resources.
        releaseProgramObjectBlur();
    }

    @Override
    public void releaseAllFBO() {
        super.releaseAllFBO();
        // Frees the intermediate framebuffer and texture after the base class frees its FBOs.
        releaseFBOBuffer(mBlurFBObj, mBlurFBTexID);
    }

}
