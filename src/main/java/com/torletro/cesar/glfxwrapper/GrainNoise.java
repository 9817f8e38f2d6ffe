/*
 * Renders a film-grain effect: a quad built from the crop and rotation parameters is drawn with a
 * shader that samples a random noise texture. initAllFBO fills and uploads that noise texture,
 * sized 1.25 times the view. Before each draw, prepare sets the grain strength and two random
 * offsets, which drawRenderObj then passes as uniforms. drawRenderObj targets the output
 * framebuffer or the screen depending on render mode, binds the input textures, matrices and noise
 * texture, then draws every quad. releaseAllFBO frees the noise objects along with the inherited
 * ones.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.IntParam;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class GrainNoise extends GLRenderObject {
    public static final String DEBUG_TAG = "GrainNoise";
    public static final boolean ENABLE_DEBUG_LOG = false;

    /**
     * One-element arrays because glGenFramebuffers and glGenTextures write their ids into an
     * array; both stay -1 until initAllFBO runs.
     */
    public int[] m_NoiseBuffer = new int[] {-1};
    public int[] m_NoiseTexture = new int[] {-1};

    /**
     * Written by prepare and read by drawRenderObj, so prepare must run before each draw for fresh
     * values.
     */
    public float mGrain;
    public float mOffsetX;
    public float mOffsetY;

    public GrainNoise(Map<String, Object> effect) {
        super(effect);
        List<QuadRenderer> rendererList = this.mGLShapeList;
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        // Each crop and rotation parameter is read once here, so the plane's geometry is fixed
        // when the object is constructed.
        planeBuilder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        planeBuilder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
        rendererList.add(planeBuilder.build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> effect) {
        boolean renderToFBO = ((Boolean) effect.get("renderToFBO")).booleanValue();
        String[] oesNameList = (String[]) effect.get("oesNameList");
        int[] oesTexIDList = (int[]) effect.get("oesTexIDList");
        String[] fbNameList = (String[]) effect.get("fboNameList");
        int[] fbTexIDList = (int[]) effect.get("fboTexIDList");
        float[] pMatrix = (float[]) effect.get("projectionMatrix");
        float[] vMatrix = (float[]) effect.get("viewMatrix");
        String curRenderMode = (String) effect.get("renderMode");
        // Nothing is drawn while no shader program exists (-1).
        if (mProgramObject != -1) {
            // Only RENDER_TO_FBO clears its target, to opaque black; a mode matching neither
            // branch leaves whatever framebuffer is currently bound.
            if (curRenderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                android.opengl.GLES20.glClearColor(0f, 0f, 0f, 1f);
                android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT);
            } else if (curRenderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
            }
            GLRenderThread.setActiveCount(0);
            android.opengl.GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
            // Names and ids are paired by index; if the arrays differ in length, the extra entries
            // of the longer one are ignored.
            for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
                attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
            }
            for (int i = 0; i < fbNameList.length && i < fbTexIDList.length; i++) {
                attach2DTex(mProgramObject, fbNameList[i], fbTexIDList[i]);
            }
            int u_PMatrix = android.opengl.GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            android.opengl.GLES20.glUniformMatrix4fv(u_PMatrix, 1, false, pMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            int u_VMatrix = android.opengl.GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            android.opengl.GLES20.glUniformMatrix4fv(u_VMatrix, 1, false, vMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            int uniformLocation = android.opengl.GLES20.glGetUniformLocation(mProgramObject, "u_distortionMask");
            // The noise texture always uses unit 3, and u_distortionMask is pointed at that unit.
            android.opengl.GLES20.glActiveTexture(android.opengl.GLES20.GL_TEXTURE3);
            android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, this.m_NoiseTexture[0]);
            android.opengl.GLES20.glUniform1i(uniformLocation, 3);
            // Uniform locations are looked up again on every draw rather than cached.
            android.opengl.GLES20.glUniform1f(android.opengl.GLES20.glGetUniformLocation(mProgramObject, "u_OffsetX"), this.mOffsetX);
            android.opengl.GLES20.glUniform1f(android.opengl.GLES20.glGetUniformLocation(mProgramObject, "u_OffsetY"), this.mOffsetY);
            android.opengl.GLES20.glUniform1f(android.opengl.GLES20.glGetUniformLocation(mProgramObject, "u_Grain"), this.mGrain);
            for (QuadRenderer renderer : this.mGLShapeList) {
                renderer.drawWithMatrix(mProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:", new Object[0]);
            }
        }
    }

    @Override
    public void initAllFBO() {
        super.initAllFBO();
        // The noise is larger than the view, e.g. an 800x600 view gives a 1000x750 texture of
        // 3,000,000 RGBA bytes.
        int w = (int) (mViewWidth * 1.25f);
        int h = (int) (mViewHeight * 1.25f);
        // RGBA noise texture; only the first channel of each pixel gets a random value
        byte[] newData = new byte[(w * h) * 4];
        int count = 0;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Math.random() is below 1, so values run from 0 to 254. Casting values above 127
                // to byte makes them negative in Java, but the unsigned upload reads them back as
                // 0 to 254. The G, B and alpha bytes stay 0.
                newData[count] = (byte) (Math.random() * 255.0d);
                count += 4;
            }
        }
        // The framebuffer id is generated here so releaseAllFBO can pass it to releaseFBOBuffer
        // together with the texture.
        GLES20.glGenFramebuffers(1, this.m_NoiseBuffer, 0);
        GLES20.glGenTextures(1, this.m_NoiseTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_NoiseTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(newData));
        // Clamping avoids wrap-around seams when offsets shift the samples, and linear filtering
        // smooths the scaled noise.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void prepare(Map<String, Object> effect) {
        super.prepare(effect);
        // The integer grain parameter is divided by 255 to get a float, e.g. 128 becomes about
        // 0.502.
        this.mGrain = ((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Grain_Name")).getValue() / 255.0f;
        // Both offsets fall in [0, 0.2) and are picked again on each prepare call, so the noise
        // sampling position changes between calls.
        this.mOffsetX = (float) Math.random() * 0.2f;
        this.mOffsetY = (float) Math.random() * 0.2f;
    }

    // Debug logging is disabled in this build.
    public static void debugLog(String fmt, Object... values) {
    }

    @Override
    public void releaseAllFBO() {
        super.releaseAllFBO();
        // The inherited buffers are released first, then the noise framebuffer and texture created
        // in initAllFBO.
        releaseFBOBuffer(this.m_NoiseBuffer, this.m_NoiseTexture);
    }
}
