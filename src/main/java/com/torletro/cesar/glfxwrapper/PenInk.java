/*
 * Renders an ink effect on one plane. Each frame, a separable blur shader runs four offscreen
 * passes into half-size textures, then a second shader combines two of those textures with the
 * caller's input textures. The constructor adds the output plane, placed by the crop and rotation
 * parameters. init compiles both programs, sets up a fixed local camera and allocates the three
 * framebuffer/texture pairs that drawRenderObj renders into. release deletes them and resets each
 * handle to -1. The passes rely on GL state carried from one pass to the next: the program in use,
 * its uniform values and its bound textures.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;

import java.util.List;
import java.util.Map;

public class PenInk extends GLRenderObject {

    public float mLocalProjectionMatrix[] = new float[16];
    public float mLocalViewMatrix[] = new float[16];
    public QuadRenderer mLocalShape;
    public int mBlurProgramObject = -1;
    public int mUnsharpProgramObject = -1;

    // framebuffer and texture handles, -1 while not allocated
    public int m_W2HBuffer[] = {-1};
    /**
     * Half-width, full-height intermediate that holds a horizontal blur. Pass 1 writes it with
     * radius 60, and pass 3 overwrites it with radius 5.
     */
    public int m_W2HTexture[] = {-1};
    /**
     * Half-width, half-height target for the vertical radius-60 pass with u_Inv_Adj set to 1. The
     * combining shader reads it as u_textureDodge.
     */
    public int m_W2H2_Blur60_Inv_Buffer[] = {-1};
    public int m_W2H2_Blur60_Inv_Texture[] = {-1};
    /**
     * Half-width, half-height target for the vertical radius-5 pass. The combining shader reads it
     * as u_textureBlur.
     */
    public int m_W2H2_Blur5_Buffer[] = {-1};
    public int m_W2H2_Blur5_Texture[] = {-1};

    /**
     * Builds the output plane from the crop rectangle (left, top, width, height) and the X, Y and
     * Z rotation angles in the effect parameters. drawRenderObj draws every shape in mGLShapeList
     * with the combining shader, so the final image appears on this plane.
     */
    public PenInk(Map<String, Object> param) {
        super(param);
        List<QuadRenderer> shapeList = mGLShapeList;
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

    @Override
    public void drawRenderObj(Map<String, Object> param) {

        // Each value is cast or unboxed from the map without checks. A missing renderToFBO entry,
        // or one of the wrong type, throws before anything is drawn, and the four name and ID
        // arrays must be non-null.
        boolean renderToFBO = (boolean) param.get("renderToFBO");
        String[] oesNameList = (String[]) param.get("oesNameList");
        int[] oesTexIDList = (int[]) param.get("oesTexIDList");
        String[] fboNameList = (String[]) param.get("fboNameList");
        int[] fboTexIDList = (int[]) param.get("fboTexIDList");
        float[] realProjectionMatrix = (float[]) param.get("projectionMatrix");
        float[] realViewMatrix = (float[]) param.get("viewMatrix");
        String renderMode = (String) param.get("renderMode");
        FloatParam blacknessFloatParam = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_Blackness_Name");
        // The blackness value is halved before it reaches the shader as u_AdjustLevel, e.g. 0.8
        // becomes 0.4.
        float effectAdj = (blacknessFloatParam.getValue() * 0.5f);

        // When the base program handle is still -1, the method returns before any GL state or the
        // viewport is changed.
        if (mProgramObject == -1) {
            return;
        }
        // save viewport setting
        final int[] vp = new int[4];
        // The passes shrink the viewport to fit the half-size targets, so this copy lets the final
        // draw restore the caller's viewport.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp, 0);

        {
            // Pass 1 is a horizontal blur with radius 60 into the half-width texture. u_TexelSize
            // (1/width, 0) steps along x only. For a 1280x720 view, the step is 1/1280 and the
            // viewport is 640x720.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_W2HBuffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_W2HBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m_W2HTexture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_W2HTexture[0]);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("Edge", "glCheckFramebufferStatus: fail");
            }
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(mBlurProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mBlurProgramObject);

            for (UniformTextureBinding uniformTextureBind :
                    mHandlerMap.keySet()) {
                uniformTextureBind.bindToProgram(mBlurProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            attach2DTex(mBlurProgramObject, "u_texture1", m_W2HTexture[0]);
            // Names and IDs are paired by index, and the loop stops at the shorter array, so any
            // surplus entries are ignored. The same rule holds for the FBO lists.
            for (int idx = 0; idx < oesNameList.length && idx < oesTexIDList.length; ++idx) {
                attachOESTex(mBlurProgramObject, oesNameList[idx], oesTexIDList[idx]);
            }
            for (int idx = 0; idx < fboNameList.length && idx < fboTexIDList.length; ++idx) {
                attach2DTex(mBlurProgramObject, fboNameList[idx], fboTexIDList[idx]);
            }

            // The offscreen passes use the local camera from init, not the caller's matrices, so
            // the intermediates do not depend on the caller's camera.
            int u_PMatrixLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_PMatrix");
            GLES20.glUniformMatrix4fv(u_PMatrixLoc, 1, false, mLocalProjectionMatrix, 0);
            int u_VMatrixLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_VMatrix");
            GLES20.glUniformMatrix4fv(u_VMatrixLoc, 1, false, mLocalViewMatrix, 0);

            int u_TxIndexLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TxIndex");
            GLES20.glUniform1i(u_TxIndexLoc, 0);
            int u_Radius = GLES20.glGetUniformLocation(mBlurProgramObject, "u_Radius");
            GLES20.glUniform1i(u_Radius, 60);
            int u_TexelSizeLocation = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TexelSize");
            GLES20.glUniform2f(u_TexelSizeLocation, 1f / mViewWidth, 0.0f);
            int u_Inv_Adj = GLES20.glGetUniformLocation(mBlurProgramObject, "u_Inv_Adj");
            GLES20.glUniform1i(u_Inv_Adj, 0);
            // The width is halved with integer division, so an odd width such as 1281 gives a
            // 640-pixel viewport, matching the texture size from init.
            GLES20.glViewport(0, 0, (mViewWidth / 2), mViewHeight);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);
            GLES20.glFlush();
        }

        {
            // Pass 2 is a vertical blur into the texture later read as u_textureDodge. There is no
            // glUseProgram or re-attach here, so it depends on the blur program, its textures and
            // u_Radius 60 staying in place from pass 1. Only the index, the direction and
            // u_Inv_Adj (now 1) change. For 1280x720, the step is (0, 1/720) on a 640x360
            // viewport.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_W2H2_Blur60_Inv_Buffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_W2H2_Blur60_Inv_Buffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m_W2H2_Blur60_Inv_Texture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_W2H2_Blur60_Inv_Texture[0]);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("Woodcut", "glCheckFramebufferStatus: fail");
            }
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            {
                int u_TxIndexLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TxIndex");
                GLES20.glUniform1i(u_TxIndexLoc, 1);
                int u_TexelSizeLocation = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TexelSize");
                GLES20.glUniform2f(u_TexelSizeLocation, 0f, 1.0f / mViewHeight);
                int u_Inv_Adj = GLES20.glGetUniformLocation(mBlurProgramObject, "u_Inv_Adj");
                GLES20.glUniform1i(u_Inv_Adj, 1);
                GLES20.glViewport(0, 0, (mViewWidth / 2), (mViewHeight / 2));
                mLocalShape.drawWithMatrix(mBlurProgramObject, true);
                GLES20.glFlush();
            }
        }

        {
            // Pass 3 repeats pass 1 with radius 5 and overwrites the horizontal result that pass 2
            // has already used. If passes 2 and 3 were swapped, the radius-60 result would be
            // lost.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_W2HBuffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_W2HBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m_W2HTexture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_W2HTexture[0]);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("Edge", "glCheckFramebufferStatus: fail");
            }
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(mBlurProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mBlurProgramObject);

            for (UniformTextureBinding uniformTextureBind :
                    mHandlerMap.keySet()) {
                uniformTextureBind.bindToProgram(mBlurProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            attach2DTex(mBlurProgramObject, "u_texture1", m_W2HTexture[0]);
            for (int idx = 0; idx < oesNameList.length && idx < oesTexIDList.length; ++idx) {
                attachOESTex(mBlurProgramObject, oesNameList[idx], oesTexIDList[idx]);
            }
            for (int idx = 0; idx < fboNameList.length && idx < fboTexIDList.length; ++idx) {
                attach2DTex(mBlurProgramObject, fboNameList[idx], fboTexIDList[idx]);
            }

            int u_PMatrixLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_PMatrix");
            GLES20.glUniformMatrix4fv(u_PMatrixLoc, 1, false, mLocalProjectionMatrix, 0);
            int u_VMatrixLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_VMatrix");
            GLES20.glUniformMatrix4fv(u_VMatrixLoc, 1, false, mLocalViewMatrix, 0);

            int u_TxIndexLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TxIndex");
            GLES20.glUniform1i(u_TxIndexLoc, 0);
            int u_Radius = GLES20.glGetUniformLocation(mBlurProgramObject, "u_Radius");
            GLES20.glUniform1i(u_Radius, 5);
            int u_TexelSizeLocation = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TexelSize");
            GLES20.glUniform2f(u_TexelSizeLocation, 1f / mViewWidth, 0.0f);
            int u_Inv_Adj = GLES20.glGetUniformLocation(mBlurProgramObject, "u_Inv_Adj");
            GLES20.glUniform1i(u_Inv_Adj, 0);
            GLES20.glViewport(0, 0, (mViewWidth / 2), mViewHeight);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);
            GLES20.glFlush();
        }

        {
            // Pass 4 is a vertical blur of the radius-5 result into the texture read as
            // u_textureBlur. u_Inv_Adj is not set here, so it keeps the 0 written in pass 3, and
            // u_Radius keeps 5.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_W2H2_Blur5_Buffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_W2H2_Blur5_Buffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m_W2H2_Blur5_Texture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_W2H2_Blur5_Texture[0]);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("Woodcut", "glCheckFramebufferStatus: fail");
            }
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            {
                int u_TxIndexLoc = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TxIndex");
                GLES20.glUniform1i(u_TxIndexLoc, 1);
                int u_TexelSizeLocation = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TexelSize");
                GLES20.glUniform2f(u_TexelSizeLocation, 0f, 1.0f / mViewHeight);
                GLES20.glViewport(0, 0, (mViewWidth / 2), (mViewHeight / 2));
                mLocalShape.drawWithMatrix(mBlurProgramObject, true);
                GLES20.glFlush();
            }
        }

        // RENDER_TO_FBO targets the object's output framebuffer and clears it to opaque black.
        // RENDER_TO_SCREEN binds the primary framebuffer without clearing. renderMode is compared
        // by its enum name and must not be null.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString()))
        {
            // render to FBO
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString()))
        {
            // render to screen
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }
        GLRenderThread.setActiveCount(0);

        // The final pass switches to the combining shader and draws with the caller's camera
        // instead of the local one.
        GLES20.glUseProgram(mUnsharpProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mUnsharpProgramObject);

        for (UniformTextureBinding uniformTextureBind :
                mHandlerMap.keySet()) {
            uniformTextureBind.bindToProgram(mUnsharpProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        // attach the blurred and the inverted blurred textures
        attach2DTex(mUnsharpProgramObject, "u_textureBlur", m_W2H2_Blur5_Texture[0]);
        // Both intermediates are half-width or smaller, so the combining shader samples them
        // through the linear filtering set in init when they are spread over the restored full
        // viewport.
        attach2DTex(mUnsharpProgramObject, "u_textureDodge", m_W2H2_Blur60_Inv_Texture[0]);

        // attach OES texture
        for (int idx = 0; idx < oesNameList.length && idx < oesTexIDList.length; ++idx)
        {
            attachOESTex(mUnsharpProgramObject, oesNameList[idx], oesTexIDList[idx]);
        }

        // attach FBO texture
        for (int idx = 0; idx < fboNameList.length && idx < fboTexIDList.length; ++idx)
        {
            attach2DTex(mUnsharpProgramObject, fboNameList[idx], fboTexIDList[idx]);
        }

        // set uniform
        int u_PMatrixLoc = GLES20.glGetUniformLocation(mUnsharpProgramObject, "u_PMatrix");
        // The caller's projection and view matrices place the constructor's plane, unlike the
        // offscreen passes, which use the local camera.
        GLES20.glUniformMatrix4fv(u_PMatrixLoc, 1, false, realProjectionMatrix, 0);
        int u_VMatrixLoc = GLES20.glGetUniformLocation(mUnsharpProgramObject, "u_VMatrix");
        GLES20.glUniformMatrix4fv(u_VMatrixLoc, 1, false, realViewMatrix, 0);
        int u_AdjustLevelLoc = GLES20.glGetUniformLocation(mUnsharpProgramObject, "u_AdjustLevel");
        GLES20.glUniform1f(u_AdjustLevelLoc, effectAdj);

        // restore the saved viewport
        GLES20.glViewport(vp[0], vp[1], vp[2], vp[3]);

        // draw shape
        for (QuadRenderer shape :
                mGLShapeList)
        {
            // The caller's renderToFBO flag passes through to each shape here, while the offscreen
            // passes always pass true.
            shape.drawWithMatrix(mUnsharpProgramObject, renderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
        GLES20.glFlush();
    }

    @Override
    public void init(Map<String, Object> extraParam) {
        super.init(extraParam);

        String vertexShaderName = "vertex";
        String fragment_BlurShaderName = "fragmentBlur";
        String fragmentShaderName = "fragmentUnsharp";
        // Both programs share the same vertex shader. Their handles stay -1 until these calls, and
        // release deletes them only when they are positive.
        mBlurProgramObject = buildProgram(vertexShaderName, fragment_BlurShaderName);
        mUnsharpProgramObject = buildProgram(vertexShaderName, fragmentShaderName);

        float aspectRatio = 1.0f;
        float near = 1.9999f;
        float far = 10.0f;
        float left = -aspectRatio, right = aspectRatio, bottom = -aspectRatio, top = aspectRatio;
        // The frustum's near plane spans -1 to 1 in x and y, with near at 1.9999 and far at 10.
        Matrix.frustumM(mLocalProjectionMatrix, 0, left, right, bottom, top, near, far);
        // The eye sits at (0, 0, 2), looks at the origin and has y up. The z = 0 plane lies at
        // distance 2, just past the near plane, so its visible half-extent is 2 / 1.9999 ≈
        // 1.00005, and a square from -1 to 1 there nearly fills the target.
        Matrix.setLookAtM(mLocalViewMatrix, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0);
        // identity matrix
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        mLocalShape = null;
        // The local plane uses the builder's defaults, with no crop or rotation, unlike the
        // constructor's plane, and then gets the identity model transform.
        mLocalShape = new Plane.PlaneBuilder().build();
        mLocalShape.resetVertices();
        mLocalShape.modifyVertices(modelMatrix);

        // prepare FB for first render
        GLES20.glGenFramebuffers(1, m_W2HBuffer, 0);
        // Sizes come from mViewWidth and mViewHeight as they stand when init runs, halved with
        // integer division. A 1280x720 view gives 640x720 here and 640x360 for the other two
        // textures.
        GLES20.glGenTextures(1, m_W2HTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_W2HTexture[0]);
        // Passing null allocates storage without uploading pixels. The framebuffers created here
        // have no attachment until drawRenderObj attaches these textures on each frame.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                mViewWidth / 2, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // OpenGL ES 2.0 requires clamp-to-edge wrapping and a non-mipmap minification filter for
        // non-power-of-two textures such as 640x720. Clamping also makes blur taps past the border
        // reuse the edge texel.
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // prepare FB for Blur_W_2_H_2
        GLES20.glGenFramebuffers(1, m_W2H2_Blur60_Inv_Buffer, 0);
        // Same setup as the first texture, but at half height, for the radius-60 vertical pass.
        GLES20.glGenTextures(1, m_W2H2_Blur60_Inv_Texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_W2H2_Blur60_Inv_Texture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                mViewWidth / 2, mViewHeight / 2, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // prepare FB for Blur_W_2_H_2
        GLES20.glGenFramebuffers(1, m_W2H2_Blur5_Buffer, 0);
        // Same half-width, half-height setup, for the radius-5 vertical pass.
        GLES20.glGenTextures(1, m_W2H2_Blur5_Texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_W2H2_Blur5_Texture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                mViewWidth / 2, mViewHeight / 2, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void release() {
        super.release();

        // Each texture is deleted together with its framebuffer, only when the framebuffer handle
        // is positive, and both handles are reset to -1. A second call, or a call before init,
        // therefore deletes nothing.
        if (m_W2H2_Blur5_Buffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_W2H2_Blur5_Texture, 0);
            m_W2H2_Blur5_Texture[0] = -1;
            GLES20.glDeleteFramebuffers(1, m_W2H2_Blur5_Buffer, 0);
            m_W2H2_Blur5_Buffer[0] = -1;
        }
        if (m_W2H2_Blur60_Inv_Buffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_W2H2_Blur60_Inv_Texture, 0);
            m_W2H2_Blur60_Inv_Texture[0] = -1;
            GLES20.glDeleteFramebuffers(1, m_W2H2_Blur60_Inv_Buffer, 0);
            m_W2H2_Blur60_Inv_Buffer[0] = -1;
        }
        if (m_W2HBuffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_W2HTexture, 0);
            m_W2HTexture[0] = -1;
            GLES20.glDeleteFramebuffers(1, m_W2HBuffer, 0);
            m_W2HBuffer[0] = -1;
        }
        // Program handles follow the same rule: each is deleted only when positive and then reset
        // to -1.
        if (mBlurProgramObject > 0) {
            GLES20.glDeleteProgram(mBlurProgramObject);
            mBlurProgramObject = -1;
        }
        if (mUnsharpProgramObject > 0) {
            GLES20.glDeleteProgram(mUnsharpProgramObject);
            mUnsharpProgramObject = -1;
        }
    }
}
