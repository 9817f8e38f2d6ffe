/*
 * Renders a brush-style effect in five GPU passes. The input textures from the draw map are
 * blurred twice, each time as a horizontal pass followed by a vertical pass with the blur program:
 * once with three times the brush size into the mask texture, and once with the brush size into
 * the intensity texture. The main program then combines both textures with the inputs under a gray
 * threshold. init must run before drawRenderObj, because it builds the blur program, the local
 * camera, the local quad and the three framebuffer/texture pairs that the passes share; release
 * frees them.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import static android.opengl.GLES20.*;

import android.opengl.Matrix;
import android.util.Log;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChinesePainting2 extends GLRenderObject
{
	/**
	 * Full-view quad with an identity transform, drawn by every blur pass. It is built in init and
	 * is separate from the cropped plane in mGLShapeList.
	 */
	public QuadRenderer mLocalShape;

	/**
	 * Camera used only by the blur passes; the last pass uses the matrices from the draw map
	 * instead.
	 */
	public float[] mLocalProjectionMatrix = new float[16];
	public float[] mLocalViewMatrix = new float[16];

    /**
     * Built from the vertex and fragmentBlur shaders in init; it is -1 before that and again after
     * release.
     */
    public int mBlurProgramObject = -1;

    /**
     * Each id sits in a one-element array because the GLES20 gen and delete calls fill and read
     * int arrays; -1 marks a pair not yet created or already deleted. The frame pair holds the
     * horizontal blur at half width and full height, while the mask and intensity pairs hold the
     * vertical results at half width and half height.
     */
    public int[] m_FrameBuffer = {-1};
    public int[] m_FrameTexture = {-1};
    public int[] m_IntensityBuffer = {-1};
    public int[] m_IntensityTexture = {-1};
    public int[] m_MaskBuffer = {-1};
    public int[] m_MaskTexture = {-1};

    /**
     * Adds the one cropped and rotated plane that the last pass draws; no GL objects are created
     * here.
     */
    public ChinesePainting2(Map<String, Object> loader)
	{
		super(loader);

		List<QuadRenderer> list = mGLShapeList;
		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
		builder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
		list.add(builder.build());
    }

    @Override
	public void drawRenderObj(Map<String, Object> loader)
	{
		boolean     renderToFBO     = (Boolean)loader.get("renderToFBO");
		String[]    oesNameList     = (String[])loader.get("oesNameList");
        int[]       oesTexIDList    = (int[])loader.get("oesTexIDList");
        String[]    fboNameList     = (String[])loader.get("fboNameList");
        int[]       fboTexIDList    = (int[])loader.get("fboTexIDList");
        float[]     pMatrix         = (float[])loader.get("projectionMatrix");
        float[]     vMatrix         = (float[])loader.get("viewMatrix");
        String      renderMode      = (String)loader.get("renderMode");

        IntParam paramSize                = (IntParam)mGLFX.getParameter("IDS_Vi_Param_BrushSize_Name");
        int brushSize = paramSize.getValue();
        int intensityDeviation = brushSize * 3;

        IntParam        paramThreshold      = (IntParam)mGLFX.getParameter("IDS_Vi_Param_GrayDegree_Name");
        // The cast comes before the division, so this is float division: a setting of 128 gives
        // about 0.502, which the last pass receives as u_Threshold.
        float         grayDegree = (float)paramThreshold.getValue() / 255;

        if(mProgramObject != -1)
        {
            int[] viewport = new int[4];

            glGetIntegerv(GL_VIEWPORT, viewport, 0);

            //---------------- I. horizontal blur pass -----------------------//
            glBindFramebuffer(GL_FRAMEBUFFER, m_FrameBuffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_FrameBuffer[0]);

            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, m_FrameTexture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_FrameTexture[0]);

            // An incomplete framebuffer is only logged, and the pass still runs.
            int eStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if (eStatus != GL_FRAMEBUFFER_COMPLETE)
                Log.e("Woodcut", "glCheckFramebufferStatus: fail");

            glClearColor(0f, 0f, 0f, 1f);
            glClear(GL_COLOR_BUFFER_BIT);

            GLRenderThread.setActiveCount(0);
            glUseProgram(mBlurProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mBlurProgramObject);

            // u_texture1 is the frame texture that the horizontal passes fill. The input textures
            // are attached after it, and these bindings serve all four blur passes because the
            // blur program stays in use until pass V.
            attach2DTex(mBlurProgramObject, "u_texture1", m_FrameTexture[0]);

            for (int i = 0; i<oesNameList.length && i<oesTexIDList.length; ++i)
            {
                attachOESTex(mBlurProgramObject, oesNameList[i], oesTexIDList[i]);
            }
            for (int i = 0; i<fboNameList.length && i<fboTexIDList.length; ++i)
            {
                attach2DTex(mBlurProgramObject, fboNameList[i], fboTexIDList[i]);
            }

            int localPMatrixLoc = glGetUniformLocation(mBlurProgramObject, "u_PMatrix");
            glUniformMatrix4fv(localPMatrixLoc, 1, false, mLocalProjectionMatrix, 0);

            int localVMatrixLoc = glGetUniformLocation(mBlurProgramObject, "u_VMatrix");
            glUniformMatrix4fv(localVMatrixLoc, 1, false, mLocalViewMatrix, 0);

            // u_IntensityConvert, u_TxIndex, u_Radius and u_TexelSize are the per-pass switches.
            // Their locations are looked up once here and reused in passes II to IV.
            int intensityConvertLoc = glGetUniformLocation(mBlurProgramObject, "u_IntensityConvert");
            glUniform1i(intensityConvertLoc, 1);
            int txIndexLoc = glGetUniformLocation(mBlurProgramObject, "u_TxIndex");
            glUniform1i(txIndexLoc, 0);
            int radiusLoc = glGetUniformLocation(mBlurProgramObject, "u_Radius");
            glUniform1i(radiusLoc, intensityDeviation);
            int texelSizeLoc = glGetUniformLocation(mBlurProgramObject, "u_TexelSize");
            // A step of one pixel along x only, for example 1/1080 and 0 on a 1080-pixel-wide
            // view, so this pass blurs horizontally.
            glUniform2f(texelSizeLoc, 1f / mViewWidth, 0f);

            // Matches the frame texture size, for example 540 by 1920 on a 1080 by 1920 view; the
            // integer division drops an odd last pixel.
            glViewport(0, 0, mViewWidth / 2, mViewHeight);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);
            glFlush();

            //---------------- II. vertical blur pass into the mask -----------------------//
            glBindFramebuffer(GL_FRAMEBUFFER, m_MaskBuffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_MaskBuffer[0]);

            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, m_MaskTexture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_MaskTexture[0]);

            eStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if (eStatus != GL_FRAMEBUFFER_COMPLETE)
                Log.e("Woodcut", "glCheckFramebufferStatus: fail");

            glClearColor(0f, 0f, 0f, 1f);
            glClear(GL_COLOR_BUFFER_BIT);

            // Only the switches change for the vertical pass. u_Radius keeps the value from pass
            // I, so the mask gets the three-times radius in both directions.
            glUniform1i(intensityConvertLoc, 0);
            glUniform1i(txIndexLoc, 1);
            glUniform2f(texelSizeLoc, 0, 1f / mViewHeight);

            // Half by half, the size of the mask texture.
            glViewport(0, 0, mViewWidth / 2, mViewHeight / 2);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);

            //---------------- III. horizontal blur pass -----------------------//
            glBindFramebuffer(GL_FRAMEBUFFER, m_FrameBuffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_FrameBuffer[0]);

            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, m_FrameTexture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_FrameTexture[0]);

            eStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if (eStatus != GL_FRAMEBUFFER_COMPLETE)
                Log.e("Woodcut", "glCheckFramebufferStatus: fail");

            glClearColor(0f, 0f, 0f, 1f);
            glClear(GL_COLOR_BUFFER_BIT);

            // Back to the horizontal settings, now with the plain brush size as the radius.
            glUniform1i(intensityConvertLoc, 1);
            glUniform1i(txIndexLoc, 0);
            glUniform1i(radiusLoc, brushSize);
            glUniform2f(texelSizeLoc, 1f / mViewWidth, 0f);

            glViewport(0, 0, mViewWidth / 2, mViewHeight);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);
            glFlush();

            //---------------- IV. vertical blur pass into the intensity texture -----------------------//
            glBindFramebuffer(GL_FRAMEBUFFER, m_IntensityBuffer[0]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_IntensityBuffer[0]);

            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, m_IntensityTexture[0], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_IntensityTexture[0]);

            eStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if (eStatus != GL_FRAMEBUFFER_COMPLETE)
                Log.e("Woodcut", "glCheckFramebufferStatus: fail");

            glClearColor(0f, 0f, 0f, 1f);
            glClear(GL_COLOR_BUFFER_BIT);

            // Vertical settings again; the radius stays at the brush size set in pass III.
            glUniform1i(intensityConvertLoc, 0);
            glUniform1i(txIndexLoc, 1);
            glUniform2f(texelSizeLoc, 0, 1f / mViewHeight);

            glViewport(0, 0, mViewWidth / 2, mViewHeight / 2);
            mLocalShape.drawWithMatrix(mBlurProgramObject, true);

            //---------------- V. last pass -----------------------//
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString()))
            {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);

	            // Only the output framebuffer is cleared; screen output is drawn over what is
	            // already there.
	            glClearColor(0f, 0f, 0f , 1f);
                glClear(GL_COLOR_BUFFER_BIT);
            }
            else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString()))
            {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }

            GLRenderThread.setActiveCount(0);
            glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            // Handler bindings go first, then the intensity and mask results, then the same input
            // textures the blur passes used.
            Iterator<UniformTextureBinding> it = mHandlerMap.keySet().iterator();
            while (it.hasNext())
            {
                UniformTextureBinding handler = it.next();
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }
            attach2DTex(mProgramObject, "u_textureIntensity", m_IntensityTexture[0]);
            attach2DTex(mProgramObject, "u_textureMask", m_MaskTexture[0]);
            for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; ++i)
            {
                attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
            }
            for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; ++i)
            {
                attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
            }

            int pMatrixLoc = glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(pMatrixLoc, 1, false, pMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int vMatrixLoc = glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(vMatrixLoc, 1, false, vMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int thresholdLoc = glGetUniformLocation(mProgramObject, "u_Threshold");
            glUniform1f(thresholdLoc, grayDegree);

            // Restores the viewport saved before pass I, so the final draw covers the caller's
            // target.
            glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            for (QuadRenderer shape : mGLShapeList)
            {
                shape.drawWithMatrix(mProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:");
            }
        }
    }

	@Override
	public void init(Map<String, Object> loader)
	{
		super.init(loader);

		mBlurProgramObject = this.buildProgram("vertex", "fragmentBlur");

		// The eye sits at z = 2 looking at the origin, with the near plane at 1.9999. At z = 0 the
		// visible half-extent is 1 × 2 / 1.9999 ≈ 1.00005, so a square spanning -1 to 1 there
		// fills almost exactly the blur viewport.
		Matrix.frustumM(mLocalProjectionMatrix, 0, -1f, 1f, -1f, 1f, 1.9999f, 10f);

		//Init ViewMatrix
		Matrix.setLookAtM(mLocalViewMatrix, 0, 0f, 0f, 2f, 0f, 0f, 0f, 0f, 1f, 0f);

		// An identity matrix, so modifyVertices leaves the vertices where resetVertices put them.
		float[] mtxRotate = new float[16];
		Matrix.setIdentityM(mtxRotate, 0);

		mLocalShape = null;
		mLocalShape = new Plane.PlaneBuilder().build();
		mLocalShape.resetVertices();
		mLocalShape.modifyVertices(mtxRotate);

		// Texture sizes come from mViewWidth and mViewHeight as they are when init runs, while
		// drawRenderObj derives its viewports from the same fields on every frame.
		glGenFramebuffers(1, m_FrameBuffer, 0);
        glGenTextures(1, m_FrameTexture, 0);
        glBindTexture(GL_TEXTURE_2D, m_FrameTexture[0]);

        // Set up texture size and format. We don't actually pass it an image, we'll be rendering to it
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, mViewWidth / 2, mViewHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // Use texture clamping because we don't need repeated textures, and it lets us use non-power-of-two textures
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        // Linear filtering
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

        // Intensity target at half width and half height, written by pass IV and read by the last
        // pass as u_textureIntensity.
        glGenFramebuffers(1, m_IntensityBuffer, 0);
        glGenTextures(1, m_IntensityTexture, 0);
        glBindTexture(GL_TEXTURE_2D, m_IntensityTexture[0]);

        // Set up texture size and format. We don't actually pass it an image, we'll be rendering to it
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, mViewWidth / 2, mViewHeight / 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // Use texture clamping because we don't need repeated textures, and it lets us use non-power-of-two textures
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        // Linear filtering
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

        // Mask target, the same size as the intensity target, written by pass II and read as
        // u_textureMask.
        glGenFramebuffers(1, m_MaskBuffer, 0);
        glGenTextures(1, m_MaskTexture, 0);
        glBindTexture(GL_TEXTURE_2D, m_MaskTexture[0]);

        // Set up texture size and format. We don't actually pass it an image, we'll be rendering to it
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, mViewWidth / 2, mViewHeight / 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // Use texture clamping because we don't need repeated textures, and it lets us use non-power-of-two textures
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        // Linear filtering
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

	}

    /**
     * Releases the base class first. Each texture and framebuffer pair is deleted only when its
     * framebuffer id is positive, and both ids are then set to -1, so a second call deletes
     * nothing; the blur program follows the same rule.
     */
    @Override public void release()
    {
        super.release();

        if (m_FrameBuffer[0] > 0)
        {
            glDeleteTextures(1, m_FrameTexture, 0);
            m_FrameTexture[0] = -1;

            glDeleteFramebuffers(1, m_FrameBuffer, 0);
            m_FrameBuffer[0] = -1;
        }

        if (m_IntensityBuffer[0] > 0)
        {
            glDeleteTextures(1, m_IntensityTexture, 0);
            m_IntensityTexture[0] = -1;

            glDeleteFramebuffers(1, m_IntensityBuffer, 0);
            m_IntensityBuffer[0] = -1;
        }

        if (m_MaskBuffer[0] > 0)
        {
            glDeleteTextures(1, m_MaskTexture, 0);
            m_MaskTexture[0] = -1;

            glDeleteFramebuffers(1, m_MaskBuffer, 0);
            m_MaskBuffer[0] = -1;
        }

        if (mBlurProgramObject > 0) {
            glDeleteProgram(mBlurProgramObject);
            mBlurProgramObject = -1;
        }

    }
}
