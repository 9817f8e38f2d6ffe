/*
 * Applies a three-pass GLES20 filter: a bright pass draws the incoming OES and 2D textures into
 * the first local framebuffer texture, a median pass reads that texture with a 3x3 neighbourhood
 * of one-texel offsets into the second, and a sharpen pass reads the second with five weighted
 * cross samples plus a tiled paper mask into the output framebuffer or the screen. The constructor
 * adds the cropped and rotated plane used only by the last pass. init computes the sharpen
 * weights, builds the three programs and allocates both view-sized textures, so it must run before
 * drawRenderObj. prepare recomputes the offsets and reloads the mask whenever the selected
 * background index changes. release deletes the GL objects and resets their handles to -1.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import app.diagnostics.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class ColorCrayon extends GLRenderObject
{
    public static final String DEBUG_TAG = "ColorCrayon";
    public static final boolean ENABLE_DEBUG_LOG = false;
    /**
     * Index of the paper mask currently loaded; -1 means none yet, and updatemask turns it into
     * the asset name paper0(N+1).png.
     */
    public int mMaskType;
    /**
     * One-element arrays so that glGen* can write the handle into them; -1 marks "not allocated",
     * which release and releaseFBOBuffer depend on.
     */
    public int[] m_MaskBuffer = {-1};
    public int[] m_MaskTexture = {-1};
    /**
     * Scale passed as uMaskCoordVect: the longer view side gets 1.375 and the shorter side is
     * scaled by the aspect ratio, so the mask texels stay square on screen.
     */
    public float[] fMaskVect = new float[2];

    public int mBrightProgramObject = -1;
    public int mMedianProgramObject = -1;
    public int mSharpenProgramObject = -1;

    /**
     * Ping-pong targets: index 0 receives the bright pass and index 1 receives the median pass;
     * both are generated, sized and deleted together.
     */
    public int[] m_LocalFrameBuffer = {-1, -1};
    public int[] m_LocalFrameTexture = {-1, -1};
    public QuadRenderer mLocalShape;

    /**
     * One-texel offsets of the 3x3 neighbourhood in row order, from (-x,-y) through the zero
     * centre fOffset4 to (x,y); they are filled in prepare.
     */
    public float[] fOffset0 = new float[2];
    public float[] fOffset1 = new float[2];
    public float[] fOffset2 = new float[2];
    public float[] fOffset3 = new float[2];
    public float[] fOffset4 = new float[2];
    public float[] fOffset5 = new float[2];
    public float[] fOffset6 = new float[2];
    public float[] fOffset7 = new float[2];
    public float[] fOffset8 = new float[2];

    /**
     * Sharpen kernel for the cross positions above (1), left (3), centre (4), right (5) and below
     * (7); the four outer weights equal -k and the centre equals 4k+1, so the weights always sum
     * to 1 and flat regions pass through unchanged.
     */
    public float mWeight1;
    public float mWeight3;
    public float mWeight4;
    public float mWeight5;
    public float mWeight7;

    public ColorCrayon(Map<String, Object> renderInfo)
    {
        super(renderInfo);
        // The crop/rotate plane goes into the inherited shape list, which only the final sharpen
        // pass draws; the intermediate passes use mLocalShape.
        List<QuadRenderer> shapes = mGLShapeList;
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        planeBuilder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));

        planeBuilder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"));
        shapes.add(planeBuilder.build());
        // Starting at -1 means the first prepare sees a differing index (0 by default) and loads a
        // mask.
        mMaskType = -1;
    }

    /*************************************************************************************
     * init
     * 1. Compute the sharpen weights
     * 2. Build the programs and the intermediate frame buffers
     *************************************************************************************/
    @Override
    public void init(Map<String, Object> renderInfo)
    {
        super.init(renderInfo);

        float[] tempM = null;
        // k = mViewWidth / 352. For example, a width of 704 gives k = 2, outer weights of -2 and a
        // centre of 4*2+1 = 9. Wider views sharpen more strongly.
        mWeight4 = mViewWidth/352.0f;
        mWeight1 = -1.0f * mWeight4;
        mWeight3 = -1.0f * mWeight4;
        mWeight5 = -1.0f * mWeight4;
        mWeight7 = -1.0f * mWeight4;
        mWeight4 *= 4.0f;
        mWeight4 += 1.0f;

        // setup the shape used by the intermediate passes
        tempM = new float[16];
        // An identity matrix keeps mLocalShape as an untransformed full plane, so the intermediate
        // passes cover the whole local texture whatever the crop or rotation is.
        Matrix.setIdentityM(tempM, 0);
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        mLocalShape = planeBuilder.build();
        mLocalShape.resetVertices();
        mLocalShape.modifyVertices(tempM);

        // Build the bright, median and sharpen programs
        mBrightProgramObject = buildProgram("vertex", "fragmentBright");
        mMedianProgramObject = buildProgram("vertex", "fragmentMedian");
        mSharpenProgramObject = buildProgram("vertex", "fragmentSharpen");
        // Build FrameBuffer Objects
        GLES20.glGenFramebuffers(2, m_LocalFrameBuffer, 0);
        GLES20.glGenTextures(2, m_LocalFrameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_LocalFrameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                                        mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_LocalFrameTexture[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    }

    /*************************************************************************************
     * prepare: Check if something need do before drawRenderObj.
     *************************************************************************************/
    @Override
    public void prepare(Map<String, Object> sourceInfo)
    {
        super.prepare(sourceInfo);

        // With no selection parameter, index 0 (paper01.png) is used.
        SelectionParam sp = (SelectionParam)mGLFX.getParameter("IDS_Vi_Param_TextureBackground_Name");
        int index = 0;
        if (null != sp)
        {
            index = sp.getSelectedIndex();
        }

        // The offsets are recomputed only inside this branch, so they reflect the view size at the
        // last change of background selection.
        if (mMaskType != index)
        {
            // One texel in normalized texture coordinates; for example, a width of 1280 gives
            // xOffset = 1/1280 = 0.00078125.
            float xOffset = 1.0f/mViewWidth;
            float yOffset = 1.0f/mViewHeight;

            fOffset0[0] = -xOffset;
            fOffset0[1] = -yOffset;
            fOffset1[0] = 0.0f;
            fOffset1[1] = -yOffset;
            fOffset2[0] = xOffset;
            fOffset2[1] = -yOffset;
            fOffset3[0] = -xOffset;
            fOffset3[1] = 0.0f;
            fOffset4[0] = 0.0f;
            fOffset4[1] = 0.0f;
            fOffset5[0] = xOffset;
            fOffset5[1] = 0.0f;
            fOffset6[0] = -xOffset;
            fOffset6[1] = yOffset;
            fOffset7[0] = 0.0f;
            fOffset7[1] = yOffset;
            fOffset8[0] = xOffset;
            fOffset8[1] = yOffset;

            // The index must be stored before updatemask, because the asset file name is built
            // from mMaskType.
            mMaskType = index;
            updatemask();
        }
    }

    /*************************************************************************************
     * release
     *************************************************************************************/
    @Override
    public void release()
    {
        super.release();

        // The mask texture is released first through the shared helper, then the local textures,
        // framebuffers and programs, each only if its handle was set.
        releaseFBOBuffer(m_MaskBuffer, m_MaskTexture);
        // Only element 0 is tested because both elements are generated and deleted as a pair.
        if (m_LocalFrameTexture[0] > 0)
        {
            GLES20.glDeleteTextures(2, m_LocalFrameTexture, 0);
            m_LocalFrameTexture[0] = -1;
            m_LocalFrameTexture[1] = -1;
        }
        if (m_LocalFrameBuffer[0] > 0)
        {
            GLES20.glDeleteFramebuffers(2, m_LocalFrameBuffer,0);
            m_LocalFrameBuffer[0] = -1;
            m_LocalFrameBuffer[1] = -1;
        }
        if (mBrightProgramObject > 0)
        {
            GLES20.glDeleteProgram(mBrightProgramObject);
            mBrightProgramObject = -1;
        }
        if (mMedianProgramObject > 0)
        {
            GLES20.glDeleteProgram(mMedianProgramObject);
            mMedianProgramObject = -1;
        }
        if (mSharpenProgramObject > 0)
        {
            GLES20.glDeleteProgram(mSharpenProgramObject);
            mSharpenProgramObject = -1;
        }
    }

    /**
     * Replaces the mask texture: it frees the old one, reads the PNG asset fully into memory,
     * decodes it, sets fMaskVect from the view aspect and uploads the pixels as an RGBA texture.
     * An IOException is logged and leaves the mask handles at their released values.
     */
    private void updatemask()
    {
        Bitmap bitmap = null;
        InputStream is = null;
        String filepath = null;
        try
        {
            releaseFBOBuffer(m_MaskBuffer, m_MaskTexture);

            filepath = mGLFX.getFilePath();
            // For example, index 0 gives ".../paper01.png" and index 2 gives ".../paper03.png".
            filepath += "/paper0" + (mMaskType+1) + ".png";
            is = mGLFX.getResources().getAssets().open(filepath);
            // The buffer is sized from available() and filled by a single read, so the whole asset
            // is expected in one call.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer, 0, buffer.length);
            is.close();
            is = null;
            bitmap =  BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Example for a 1920x1080 view: fMaskVect = (1.375, 1.375*1080/1920) = (1.375,
            // 0.7734375). A portrait view swaps the roles.
            if (mViewWidth > mViewHeight)
            {
                fMaskVect[0] = 1.375f;
                fMaskVect[1] = fMaskVect[0] * mViewHeight / mViewWidth;
            }
            else
            {
                fMaskVect[1] = 1.375f;
                fMaskVect[0] = fMaskVect[1] * mViewWidth / mViewHeight;
            }

            // A direct buffer is needed for glTexImage2D. The position is reset after
            // copyPixelsToBuffer so that the upload starts at the first pixel.
            ByteBuffer data = ByteBuffer.allocateDirect(bitmap.getByteCount());
            data.position(0);
            bitmap.copyPixelsToBuffer(data);
            data.position(0);
            // Generate the mask frame buffer and texture
            GLES20.glGenFramebuffers(1, m_MaskBuffer, 0);
            GLES20.glGenTextures(1, m_MaskTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_MaskTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, data);
            // REPEAT wraps the mask, so coordinates scaled by up to 1.375 tile the paper texture
            // instead of clamping it.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // The finally block still runs after this return.
            return;
        }
        catch (IOException e)
        {
            Log.e(DEBUG_TAG, e.toString());
        }
        finally
        {
            IoUtils.closeQuietly(is);
        }
    }
    /*************************************************************************************
     * draw: bright pass, median pass, then sharpen pass with the paper mask
     *************************************************************************************/
    @Override
    public void drawRenderObj(Map<String, Object> param)
    {
        // These keys must be present; a missing renderToFBO value fails on unboxing, and missing
        // name or ID arrays fail at their length reads.
        boolean renderToFBO = (boolean)param.get("renderToFBO");
        String[] oesNameList = (String[])param.get("oesNameList");
        int[] oesTexIDList = (int[])param.get("oesTexIDList");
        String[] fboNameList = (String[])param.get("fboNameList");
        int[] fboTexIDList = (int[])param.get("fboTexIDList");
        float[] pMatrix = (float[])param.get("projectionMatrix");
        float[] vMatrix = (float[])param.get("viewMatrix");
        String renderMode = (String)param.get("renderMode");

        // The method draws nothing until init has built the programs, and again after release
        // resets them to -1.
        if (mProgramObject == -1 || mBrightProgramObject == -1)
        {
            return;
        }

        int handle;
        // Pass 1 renders the bright program into local texture 0.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_LocalFrameBuffer[0]);
        GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_LocalFrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_LocalFrameTexture[0], 0);
        GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_LocalFrameTexture[0]);
        if( GLES20.glCheckFramebufferStatus( GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            Log.e(DEBUG_TAG, "glCheckFramebufferStatus: fail");
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Resets GLRenderThread's active count before this pass attaches its textures; each pass
        // repeats this reset.
        GLRenderThread.setActiveCount(0);

        GLES20.glUseProgram(mBrightProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mBrightProgramObject);

        // The shared parameter bindings are applied to each program in turn, because uniform state
        // belongs to the program and is not shared.
        for (UniformTextureBinding binding : mHandlerMap.keySet())
        {
            binding.bindToProgram(mBrightProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        int oesNamelength = oesNameList.length;
        int oesTexIDlength = oesTexIDList.length;
        // Each loop stops at the shorter of its two arrays, so an unmatched name or ID is ignored.
        for (int i = 0; i < oesNamelength && i < oesTexIDlength; ++i)
        {
            attachOESTex(mBrightProgramObject, oesNameList[i], oesTexIDList[i]);
        }
        int fboNameLenth = fboNameList.length;
        int fboTexIDLenth = fboTexIDList.length;
        for (int i = 0; i < fboNameLenth && i < fboTexIDLenth; ++i)
        {
            attach2DTex(mBrightProgramObject, fboNameList[i], fboTexIDList[i]);
        }
        handle = GLES20.glGetUniformLocation(mBrightProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(handle, 1, false, pMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        handle = GLES20.glGetUniformLocation(mBrightProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(handle, 1, false, vMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        GLES20.glDisable(GLES20.GL_BLEND);
        // The untransformed local plane fills the whole framebuffer.
        mLocalShape.drawWithMatrix(mBrightProgramObject, true);
        GLES20.glFlush();

        // Pass 2 reads the bright result through u_texture0 and writes median output into local
        // texture 1.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_LocalFrameBuffer[1]);
        GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_LocalFrameBuffer[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_LocalFrameTexture[1], 0);
        GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_LocalFrameTexture[1]);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            Log.e(DEBUG_TAG, "glCheckFramebufferStatus: fail");
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLRenderThread.setActiveCount(0);

        GLES20.glUseProgram(mMedianProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mMedianProgramObject);

        for (UniformTextureBinding binding : mHandlerMap.keySet())
        {
            binding.bindToProgram(mMedianProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }
        attach2DTex(mMedianProgramObject, "u_texture0", m_LocalFrameTexture[0]);

        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(handle, 1, false, pMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(handle, 1, false, vMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        // All nine neighbourhood offsets are sent so that the median shader can sample the full
        // 3x3 block around each texel.
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset0");
        GLES20.glUniform2fv(handle, 1, fOffset0, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset1");
        GLES20.glUniform2fv(handle, 1, fOffset1, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset2");
        GLES20.glUniform2fv(handle, 1, fOffset2, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset3");
        GLES20.glUniform2fv(handle, 1, fOffset3, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset4");
        GLES20.glUniform2fv(handle, 1, fOffset4, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset5");
        GLES20.glUniform2fv(handle, 1, fOffset5, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset6");
        GLES20.glUniform2fv(handle, 1, fOffset6, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset7");
        GLES20.glUniform2fv(handle, 1, fOffset7, 0);
        handle = GLES20.glGetUniformLocation(mMedianProgramObject, "uOffset8");
        GLES20.glUniform2fv(handle, 1, fOffset8, 0);

        GLES20.glDisable(GLES20.GL_BLEND);
        mLocalShape.drawWithMatrix(mMedianProgramObject, true);
        GLES20.glFlush();

        // Pass 3 targets the object's output framebuffer or the primary framebuffer, depending on
        // renderMode.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString()))
        {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString()))
        {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(mSharpenProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mSharpenProgramObject);

        for (UniformTextureBinding binding : mHandlerMap.keySet())
        {
            binding.bindToProgram(mSharpenProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }
        // The sharpen pass reads the median result from local texture 1.
        attach2DTex(mSharpenProgramObject, "u_texture0", m_LocalFrameTexture[1]);

        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(handle, 1, false, pMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(handle, 1, false, vMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        // Only the cross-shaped five taps are used here, paired with the weights from init.
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uOffset1");
        GLES20.glUniform2fv(handle, 1, fOffset1, 0);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uOffset3");
        GLES20.glUniform2fv(handle, 1, fOffset3, 0);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uOffset4");
        GLES20.glUniform2fv(handle, 1, fOffset4, 0);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uOffset5");
        GLES20.glUniform2fv(handle, 1, fOffset5, 0);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uOffset7");
        GLES20.glUniform2fv(handle, 1, fOffset7, 0);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uWeight1");
        GLES20.glUniform1f(handle, mWeight1);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uWeight3");
        GLES20.glUniform1f(handle, mWeight3);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uWeight4");
        GLES20.glUniform1f(handle, mWeight4);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uWeight5");
        GLES20.glUniform1f(handle, mWeight5);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uWeight7");
        GLES20.glUniform1f(handle, mWeight7);
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "u_Mask");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // The mask is bound explicitly to texture unit 3, and u_Mask is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_MaskTexture[0]);
        GLES20.glUniform1i(handle, 3);
        GLRenderThread.checkGlError("glUniform1f");
        handle = GLES20.glGetUniformLocation(mSharpenProgramObject, "uMaskCoordVect");
        GLES20.glUniform2fv(handle, 1, fMaskVect, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Only this pass draws the cropped and rotated plane, and renderToFBO is passed through to
        // it.
        for (QuadRenderer shape : mGLShapeList)
        {
            shape.drawWithMatrix(mSharpenProgramObject, renderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
        GLES20.glFlush();
        // Blending stays disabled across all three passes and is turned back on for later drawing.
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    /**
     * ENABLE_DEBUG_LOG is a false constant, so this method formats and logs nothing unless that
     * constant is changed.
     */
    public static void debugLog(String msg, Object...args)
    {
        if (ENABLE_DEBUG_LOG)
        {
            Log.e(DEBUG_TAG, String.format(msg, args));
        }
    }
}
