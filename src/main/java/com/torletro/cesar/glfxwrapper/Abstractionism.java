/*
 * Renders an effect in three passes. First the blur program draws a horizontal pass into a
 * half-width texture. Next it draws a vertical pass with color quantization into a half-width,
 * half-height texture. Finally the main program samples that result onto the crop plane, drawing
 * into the output framebuffer or the screen. init must run before drawRenderObj, because it builds
 * the blur program, the local camera matrices and the offscreen framebuffer/texture pairs sized
 * from the view, and release deletes them. The blur radius and the color count are read from
 * effect parameters on every frame.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.FloatParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class Abstractionism extends GLRenderObject {
    /**
     * Local projection and view matrices used only for the offscreen blur passes, so those passes
     * ignore the caller's camera.
     */
    public float[] mLocalProjectionMatrix = new float[16];
    public float[] mLocalViewMatrix = new float[16];

    public QuadRenderer mLocalShape;
    /**
     * Stays -1 until init builds the program; release checks for a positive id before deleting it.
     */
    public int mBlurProgramObject = -1;

    /**
     * Each id sits in a one-element array because glGenFramebuffers and glGenTextures write into
     * an array; -1 marks an id that was never created or was already deleted.
     */
    public int[] m_WHBuffer = new int[] {-1};
    public int[] m_WHTexture = new int[] {-1};
    public int[] m_W2HBuffer = new int[] {-1};
    public int[] m_W2HTexture = new int[] {-1};
    public int[] m_W2H2Buffer = new int[] {-1};
    public int[] m_W2H2Texture = new int[] {-1};

    public Abstractionism(Map<String, Object> args) {
        super(args);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        // The visible plane is bounded by the crop parameters and rotated by the three rotation
        // parameters; it is the only shape drawn in the final pass.
        builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());
    }

    @Override
    public void init(Map<String, Object> args) {
        super.init(args);

        mBlurProgramObject = buildProgram("vertex", "fragmentBlur");

        // The near plane is just inside the camera distance of 2, so at z=0 the frustum's
        // half-extent is 1 × 2 / 1.9999 ≈ 1.00005, and geometry spanning -1..1 at z=0 fills the
        // viewport almost exactly.
        Matrix.frustumM(mLocalProjectionMatrix, 0, -1, 1, -1, 1, 1.9999f, 10f);
        Matrix.setLookAtM(mLocalViewMatrix, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0);

        float[] transM = new float[16];
        // An identity transform, so the reset local quad is given no extra transform.
        Matrix.setIdentityM(transM, 0);

        mLocalShape = null;
        mLocalShape = new Plane.PlaneBuilder().build();
        mLocalShape.resetVertices();
        mLocalShape.modifyVertices(transM);


        // Full-size pair; its texture storage is sized to the view at init time.
        GLES20.glGenFramebuffers(1, m_WHBuffer, 0);
        GLES20.glGenTextures(1, m_WHTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_WHTexture[0]);
        // Passing null allocates storage without uploading pixels; the size is fixed here, so a
        // later change of view size is not reflected until init runs again.
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                mViewWidth,
                mViewHeight,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                null);
        // Clamp-to-edge wrapping and non-mipmapped linear filtering are what OpenGL ES 2.0
        // requires for non-power-of-two textures to be complete, and view sizes are usually not
        // powers of two.
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);

        // Half-width, full-height target for the horizontal pass; for a 1920×1080 view this is
        // 960×1080.
        GLES20.glGenFramebuffers(1, m_W2HBuffer, 0);
        GLES20.glGenTextures(1, m_W2HTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_W2HTexture[0]);
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                mViewWidth/2,
                mViewHeight,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                null);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);

        // Half-width, half-height target for the vertical pass; for 1920×1080 this is 960×540, and
        // integer division truncates odd sizes, so 1081 becomes 540.
        GLES20.glGenFramebuffers(1, m_W2H2Buffer, 0);
        GLES20.glGenTextures(1, m_W2H2Texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_W2H2Texture[0]);
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                mViewWidth/2,
                mViewHeight/2,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                null);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
    }

    @Override
    public void release() {
        super.release();

        // Each texture is deleted only when its framebuffer id is positive, so calling release
        // twice, or without init, deletes nothing.
        if (m_W2H2Buffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_W2H2Texture, 0);
            m_W2H2Texture[0] = -1;
            GLES20.glDeleteFramebuffers(1, m_W2H2Buffer, 0);
            m_W2H2Buffer[0] = -1;
        }

        if (m_W2HBuffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_W2HTexture, 0);
            m_W2HTexture[0] = -1;
            GLES20.glDeleteFramebuffers(1, m_W2HBuffer, 0);
            m_W2HBuffer[0] = -1;
        }

        if (m_WHBuffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_WHTexture, 0);
            m_WHTexture[0] = -1;
            GLES20.glDeleteFramebuffers(1, m_WHBuffer, 0);
            m_WHBuffer[0] = -1;
        }

        if (mBlurProgramObject > 0) {
            GLES20.glDeleteProgram(mBlurProgramObject);
            mBlurProgramObject = -1;
        }
    }
    @Override
    public void drawRenderObj(Map<String, Object> args) {
        // Each key must be present with the right type; a missing renderToFBO fails on unboxing,
        // and a missing renderMode fails at equals below.
        boolean renderToFBO = (boolean) args.get("renderToFBO");
        String[] oesNameList = (String[]) args.get("oesNameList");
        int[] oesTexIDList = (int[]) args.get("oesTexIDList");
        String[] fboNameList = (String[]) args.get("fboNameList");
        int[] fboTexIDList = (int[]) args.get("fboTexIDList");
        float[] projM = (float[]) args.get("projectionMatrix");
        float[] viewM = (float[]) args.get("viewMatrix");
        String renderMode = (String) args.get("renderMode");

        FloatParam radiusParam = (FloatParam)(mGLFX.getParameter("IDS_Vi_Param_Detail_Name"));
        // The detail parameter is a fraction of the view width, truncated to whole texels; for
        // example 0.01 × 1920 = 19.2 gives a radius of 19.
        int radius = (int)(radiusParam.getValue() * mViewWidth);
        IntParam quantizerParam = (IntParam)(mGLFX.getParameter("IDS_Vi_Param_ColorCount_Name"));
        int quantizer = quantizerParam.getValue();

        // If the main program was not built, nothing at all is drawn, including the offscreen
        // passes.
        if (mProgramObject != -1) {
            int[] previousVPSize = new int[4];
            // The caller's viewport is saved because both offscreen passes shrink it, and it is
            // restored before the final draw.
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousVPSize, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_W2HBuffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", new Object[]{m_W2HBuffer[0]});
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_W2HTexture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", new Object[]{m_W2HTexture[0]});
            // A framebuffer that is not complete is only logged; drawing goes on regardless.
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                    != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("Edge", "glCheckFramebufferStatus: fail");
            }
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(mBlurProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{mBlurProgramObject});
            // The shared uniform handlers are bound to the blur program here and again to the main
            // program in the final pass.
            for (UniformTextureBinding handler : mHandlerMap.keySet()) {
                handler.bindToProgram(mBlurProgramObject);
                GLRenderThread.checkGlError("Handler doWork", new Object[0]);
            }

            attach2DTex(mBlurProgramObject,"u_texture1",m_W2HTexture[0]);
            // Attach OES and 2D textures
            for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
                attachOESTex(mBlurProgramObject, oesNameList[i], oesTexIDList[i]);
            }
            for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
                attach2DTex(mBlurProgramObject, fboNameList[i], fboTexIDList[i]);
            }

            //need a separate projection/view matrix for this program
            int projM_handle = GLES20.glGetUniformLocation(mBlurProgramObject, "u_PMatrix");
            // The local matrices are used instead of projM and viewM, so the offscreen quad covers
            // the whole target regardless of the scene camera.
            GLES20.glUniformMatrix4fv(projM_handle, 1, false,
                    mLocalProjectionMatrix, 0);
            int viewM_handle = GLES20.glGetUniformLocation(mBlurProgramObject, "u_VMatrix");
            GLES20.glUniformMatrix4fv(viewM_handle, 1, false,
                    mLocalViewMatrix, 0);

            int tx_index_handle = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TxIndex");
            GLES20.glUniform1i(tx_index_handle, 0);

            int radius_handle = GLES20.glGetUniformLocation(mBlurProgramObject, "u_Radius");
            GLES20.glUniform1i(radius_handle, radius);

            int step_handle = GLES20.glGetUniformLocation(mBlurProgramObject, "u_TexelSize");
            // The step is one full-view texel in x and zero in y, so this pass samples along rows;
            // for a width of 1920 it is 1/1920.
            GLES20.glUniform2f(step_handle, 1.0f / mViewWidth, 0);

            int quantizer_handle = GLES20.glGetUniformLocation(mBlurProgramObject, "u_Quantizer");
            // Quantization is given 0 in the horizontal pass; the color-count parameter is sent
            // only in the vertical pass.
            GLES20.glUniform1i(quantizer_handle, 0);

            // The viewport matches the 960×1080 size of the pass-one texture for a 1920×1080 view.
            GLES20.glViewport(0, 0, mViewWidth/2, mViewHeight);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);
            GLES20.glFlush();

            // ============== pass 2 ==============
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_W2H2Buffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", new Object[]{m_W2H2Buffer[0]});
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_W2H2Texture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", new Object[]{m_W2H2Texture[0]});
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                    != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("Woodcut", "glCheckFramebufferStatus: fail");
            }
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // The blur program is still in use, so all pass-one uniforms and textures carry over;
            // only the source index, the step direction and the quantizer are changed.
            GLES20.glUniform1i(tx_index_handle, 1);

            // The step switches to one texel in y, e.g. 1/1080, so this pass samples along
            // columns.
            GLES20.glUniform2f(step_handle, 0.0f, 1.0f / mViewHeight);

            GLES20.glUniform1i(quantizer_handle, quantizer);

            // The viewport matches the half-width, half-height pass-two texture.
            GLES20.glViewport(0, 0, mViewWidth/2, mViewHeight/2);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);

            // renderMode is compared with the enum names; any other value leaves the pass-two
            // framebuffer bound for the final draw.
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                // The output framebuffer is cleared before drawing, while the screen path draws
                // without clearing.
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
            }
            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{mProgramObject});
            // pass parameter to shader
            for (UniformTextureBinding handler : mHandlerMap.keySet()) {
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork", new Object[0]);
            }
            // The pass-two result becomes the main program's input texture.
            attach2DTex(mProgramObject,"u_texture0",m_W2H2Texture[0]);

            //Project the object to the screen
            projM_handle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            // The final pass uses the caller's projection and view matrices, so the crop plane is
            // placed by the scene camera.
            GLES20.glUniformMatrix4fv(projM_handle, 1, false,
                    projM, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            viewM_handle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(viewM_handle, 1, false,
                    viewM, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

            step_handle = GLES20.glGetUniformLocation(mProgramObject, "u_TexelShift");
            // The shift is one full-view texel negative in x and positive in y, e.g. (-1/1920,
            // 1/1080).
            GLES20.glUniform2f(step_handle, -1.0f / mViewWidth, 1.0f / mViewHeight);

            // The saved viewport is restored before the final draw, so the output is not limited
            // to the half-size region of the offscreen passes.
            GLES20.glViewport(previousVPSize[0], previousVPSize[1], previousVPSize[2], previousVPSize[3]);

            // The plane list holds the crop plane added by the constructor, drawn with the
            // renderToFBO flag from the arguments.
            for (QuadRenderer shape : mGLShapeList) {
                shape.drawWithMatrix(mProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:", new Object[0]);
            }
        }
    }
}
