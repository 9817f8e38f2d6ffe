/*
 * Renders an edge effect in two passes. The first pass draws the incoming OES and FBO textures
 * through the "fragmentGrey" program into an offscreen texture, using a fixed local camera and an
 * uncropped plane. The second pass binds the output FBO or the primary framebuffer, chosen by
 * renderMode. It then draws the cropped, rotated planes from mGLShapeList with mProgramObject,
 * which samples that grey texture as u_texture0 together with the threshold, colour and texel-size
 * uniforms. The constructor builds the drawn plane. init creates the grey program, local matrices,
 * framebuffer and texture, which drawRenderObj needs. release deletes them, and all GL calls need
 * a current GL context.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Edge extends GLRenderObject
{
    /**
     * Fixed camera for the grey pass, filled in init; the second pass uses the caller's matrices
     * instead.
     */
    public float[] mLocalProjectionMatrix = new float[16];
    public float[] mLocalViewMatrix = new float[16];
    /**
     * -1 means the grey program is not built; release deletes it only when the value is positive.
     */
    public int mGreyProgramObject = -1;
    /**
     * Plane drawn only by the grey pass, built in init with an identity model matrix, so it
     * ignores the crop and rotation parameters.
     */
    public QuadRenderer mLocalShape;
    /**
     * One-element arrays because glGenFramebuffers and glGenTextures write generated names into an
     * array; -1 means not yet created.
     */
    public int[] m_GreyBuffer = {-1};    // For offscreen rendering
    public int[] m_GreyTexture = {-1};    // For offscreen rendering

    /**
     * Builds the single plane the second pass draws, bounded by the crop parameters and rotated by
     * the X/Y/Z angle parameters read from mGLFX.
     */
    public Edge(Map<String, Object> input){
        super(input);

        List<QuadRenderer> shapeList = mGLShapeList;
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"));

        shapeList.add(builder.build());
    }

    /**
     * Reads its inputs from the map by key; "renderToFBO" is unboxed to a primitive, so a missing
     * entry throws NullPointerException, and renderMode must be non-null for the equals checks.
     */
    @Override
    public void drawRenderObj(Map<String, Object> input) {
        // get input data
        boolean renderToFBO = (boolean)input.get("renderToFBO");
        String[] oesNameList = (String[]) input.get("oesNameList");
        int[] oesTextureList = (int[]) input.get("oesTexIDList");
        String[] fboNameList = (String[]) input.get("fboNameList");
        int[] fboTexIDList = (int[]) input.get("fboTexIDList");
        float[] projectionMatrix = (float[])input.get("projectionMatrix");
        float[] viewMatrix = (float[])input.get("viewMatrix");
        String renderMode = (String)input.get("renderMode");
        {
            // Get glfx parameter data
            IntParam degreeParam = (IntParam) (mGLFX.getParameter("IDS_Vi_Param_Degree_Name"));
            float threshold = degreeParam.getValue();
            // Inverts and rescales the degree: 0 gives about 100.4, 128 about 50.2 and 255 about
            // 0.39, so a larger degree gives a smaller threshold.
            threshold = (256f - threshold) * 100f / 255f;
            ColorParam foregroundColorParam = (ColorParam) (mGLFX.getParameter("IDS_Vi_Param_fColor_Name"));
            float fgRed = foregroundColorParam.getRed();
            float fgGreen = foregroundColorParam.getGreen();
            float fgBlue = foregroundColorParam.getBlue();
            // Channels come in 0..255 and are scaled to the 0..1 range the colour uniforms take;
            // 128 becomes about 0.502.
            fgRed /= 255.0f;
            fgGreen /= 255.0f;
            fgBlue /= 255.0f;

            ColorParam backgroundColorParam = (ColorParam) (mGLFX.getParameter("IDS_Vi_Param_bColor_Name"));
            float bkRed = backgroundColorParam.getRed();
            float bkGreen = backgroundColorParam.getGreen();
            float bkBlue = backgroundColorParam.getBlue();
            bkRed /= 255.0f;
            bkGreen /= 255.0f;
            bkBlue /= 255.0f;

            // Offscreen rendering for grey image
            if (mProgramObject != -1) {
                // The current viewport is saved because the grey pass switches to the offscreen
                // size and the second pass must restore it.
                int[] viewPort = {0, 0, 0, 0};
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewPort, 0);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_GreyBuffer[0]);
                GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", new Object[]{m_GreyBuffer[0]});
                GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, m_GreyTexture[0], 0);
                GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", new Object[]{m_GreyTexture[0]});
                // Check for completeness
                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                // An incomplete framebuffer is only logged, and drawing still goes ahead.
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    Log.e("Edge", "glCheckFramebufferStatus: fail");
                }

                GLES20.glClearColor(0f, 0f, 0f, 1.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                GLRenderThread.setActiveCount(0);   // reset active texture id

                // use program
                GLES20.glUseProgram(mGreyProgramObject);
                GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{mGreyProgramObject});

                // attach OES texture
                for(int i = 0;i < oesNameList.length;i++){
                    if(i < oesTextureList.length) {
                        attachOESTex(mGreyProgramObject, oesNameList[i], oesTextureList[i]);
                    }
                }

                // attach FBO texture
                for(int i = 0;i < fboNameList.length;i++){
                    if( i < fboTexIDList.length) {
                        attach2DTex(mGreyProgramObject, fboNameList[i], fboTexIDList[i]);
                    }
                }

                //set projection matrix and view matrix for shader
                int mProjectMatrixHandle = GLES20.glGetUniformLocation(mGreyProgramObject, "u_PMatrix");
                GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
                GLES20.glUniformMatrix4fv(mProjectMatrixHandle, 1, false, mLocalProjectionMatrix, 0);
                GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

                int mViewMatrixHandle = GLES20.glGetUniformLocation(mGreyProgramObject, "u_VMatrix");
                GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
                GLES20.glUniformMatrix4fv(mViewMatrixHandle, 1, false, mLocalViewMatrix, 0);
                GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

                // set viewport
                GLES20.glViewport(0, 0, mViewWidth, mViewHeight);

                // draw Shape
                mLocalShape.drawWithMatrix(mGreyProgramObject, true);

                GLES20.glFlush();

                // Bind for edge
                if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                    bindFrameBuffer(mOutFBObj, mOutFBTexID);
                    GLES20.glClearColor(0f, 0f, 0f, 1.f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())){
                    bindPrimaryFramebuffer();
                    GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
                }

                GLRenderThread.setActiveCount(0);   // reset active texture id

                // use program
                GLES20.glUseProgram(mProgramObject);
                GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{mProgramObject});

                // Bind uniform handlers to the program
                Set<UniformTextureBinding> handlers = mHandlerMap.keySet();
                for(UniformTextureBinding i : handlers){
                    i.bindToProgram(mProgramObject);
                    GLRenderThread.checkGlError("Handler doWork", new Object[0]);
                }

                // attach Grey texture
                attach2DTex( mProgramObject, "u_texture0", m_GreyTexture[0]);

                //set projection matrix and view matrix for shader
                int mProjectMatrixHandle2 = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
                GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
                GLES20.glUniformMatrix4fv(mProjectMatrixHandle2, 1, false, projectionMatrix, 0);
                GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

                int mViewMatrixHandle2= GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
                GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
                GLES20.glUniformMatrix4fv(mViewMatrixHandle2, 1, false, viewMatrix, 0);
                GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

                // set viewport
                GLES20.glViewport(viewPort[0], viewPort[1], viewPort[2], viewPort[3]);

                // Set uniform
                GLES20.glUniform1f(  GLES20.glGetUniformLocation( mProgramObject, "u_Threshold"), (float) threshold);
                GLES20.glUniform4f(  GLES20.glGetUniformLocation( mProgramObject, "u_FGColor"),   fgRed, fgGreen, fgBlue, 1.f);
                GLES20.glUniform4f(  GLES20.glGetUniformLocation( mProgramObject, "u_BKColor"),   bkRed, bkGreen, bkBlue, 1.f);
                // One grey texel in texture coordinates, since the texture is
                // mViewWidth×mViewHeight; for 1280x720 this is about 0.00078 by 0.00139.
                GLES20.glUniform2f(  GLES20.glGetUniformLocation( mProgramObject, "u_TexelSize"),  1.0f / mViewWidth, 1.0f / mViewHeight );

                List<QuadRenderer> shapeList = mGLShapeList;
                // Draws the constructor-built planes with the edge program, passing renderToFBO
                // through, and checks for a GL error after each one.
                for (QuadRenderer shape : shapeList) {
                    shape.drawWithMatrix(mProgramObject, renderToFBO);
                    GLRenderThread.checkGlError("draw shape:", new Object[0]);
                }
            }
        }
    }

    @Override
    public void init(Map<String, Object> input) {
        super.init(input);

        // Compile program
        mGreyProgramObject = buildProgram("vertex", "fragmentGrey");

        // Setup local projection and view matrices
        Matrix.frustumM(mLocalProjectionMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f,1.9999f, 10.0f);
        Matrix.setLookAtM(mLocalViewMatrix, 0, 0.0f, 0.0f, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.f, 0.f);
        float[] mModelMatrix = new float[16];
        Matrix.setIdentityM(mModelMatrix, 0);

        // set model matrix
        mLocalShape = null;
        Plane.PlaneBuilder shapeBuilder = new Plane.PlaneBuilder();
        mLocalShape = shapeBuilder.build();
        mLocalShape.resetVertices();
        mLocalShape.modifyVertices(mModelMatrix);

        // The grey texture is allocated once, at mViewWidth×mViewHeight with no initial data, and
        // each grey pass fills it; a later change in view size does not reallocate it here.
        GLES20.glGenFramebuffers(1, m_GreyBuffer, 0);
        GLES20.glGenTextures(1, m_GreyTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_GreyTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // OpenGL ES 2.0 needs clamp-to-edge wrapping and a non-mipmap minification filter to
        // sample a non-power-of-two texture, and clamping keeps border reads from wrapping to the
        // opposite side.
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void release() {
        super.release();

        // init creates the texture and framebuffer together, so the framebuffer name alone decides
        // whether to delete both. Resetting them to -1 makes a repeated release skip the deletes.
        if (m_GreyBuffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_GreyTexture, 0);
            m_GreyTexture[0] = -1;

            GLES20.glDeleteFramebuffers(1, m_GreyBuffer, 0);
            m_GreyBuffer[0] = -1;
        }

        // Resetting to -1 likewise keeps a second release from deleting the program name again.
        if (mGreyProgramObject > 0) {
            GLES20.glDeleteProgram(mGreyProgramObject);
            mGreyProgramObject = -1;
        }
    }
}
