/*
 * Renders a magnifier effect as one rotated and cropped plane, drawn with a shader that gets
 * zoomed texture coordinates and a frame mask texture. init sizes an off-screen bitmap to the view
 * and creates the mask texture and the coordinate buffer, which prepare then writes into, so init
 * must come before prepare. Each prepare call reads the effect parameters and rewrites the zoomed
 * coordinates. It redraws and uploads the oval or rectangular frame mask only when a cached value
 * changed. drawRenderObj then binds the target, textures, matrices and uniforms and draws the
 * shapes, and release deletes the mask texture.
 */
package com.torletro.cesar.glfxwrapper;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.opengl.GLUtils;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.PositionParam;
import glfx.param.UniformTextureBinding;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

public class Magnifier extends GLRenderObject
{
    public FloatBuffer mTxCoordBuffer;
    public Bitmap mBmpFrame;
    public Canvas mCanvasFrame;
    /**
     * Last frame color in alpha, red, green, blue order, compared against the color parameter in
     * prepare to decide whether the mask is redrawn.
     */
    public float[] mFrameColor = new float[4];
    /**
     * Frame width parameter as a fraction (parameter / 100); the stroke in pixels is derived from
     * it and mRadius on each prepare.
     */
    public float mFrameWidth;
    public float mFrameFeather;
    /**
     * Raw aspect-ratio parameter; 100 leaves both axis ratios at 1.
     */
    public float mFrameAspectRatio;
    /**
     * Per-axis scales of the frame rectangle; after a change one is the reciprocal of the other.
     */
    public float mFrameRatioX = 1.0f;
    public float mFrameRatioY = 1.0f;
    public float[] mCenter = new float[2];
    /**
     * GL name of the frame mask texture; -1 means not created or already deleted, which release
     * checks.
     */
    public int[] m_FrameTexture = {-1};
    public float mMagnifySize;
    public float mRadius;
    /**
     * View width over height, set in init and used to scale the radius.
     */
    public float mRatio;
    /**
     * 0 draws an oval frame; any other value draws a rectangle.
     */
    public int mMagnifyType;

    public Magnifier(Map<String, Object> GLFX)
    {
        super(GLFX);

        // The single quad takes its crop bounds and rotation from effect parameters at
        // construction.
        mGLShapeList.add(new Plane.PlaneBuilder()
            .setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"))
            .setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"))
            .build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> mapGLInfo)
    {
        boolean isNeedBlend = (boolean) mapGLInfo.get("renderToFBO");
        String[] oesTexNameList = (String[]) mapGLInfo.get("oesNameList");
        int[] oesTextIDList = (int[]) mapGLInfo.get("oesTexIDList");
        String[] fboTexNameList = (String[]) mapGLInfo.get("fboNameList");
        int[] fboTexIDList = (int[]) mapGLInfo.get("fboTexIDList");
        float[] mMVPMatrix = (float[]) mapGLInfo.get("projectionMatrix");
        float[] mViewMatrix = (float[]) mapGLInfo.get("viewMatrix");
        String renderMode = (String) mapGLInfo.get("renderMode");
        // Nothing is drawn while the program object is -1.
        if (mProgramObject != -1) {
            // RENDER_TO_FBO clears the output target to opaque black first; a mode matching
            // neither branch leaves whatever framebuffer is current bound.
            if (renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) { //render to FBO
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                glClearColor(0.f, 0.f, 0.f, 1.f);
                glClear(GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) { //render to screen
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }
            // The active count is reset to zero before the mask, OES and FBO textures are
            // attached, in that order.
            GLRenderThread.setActiveCount(0);
            glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
            for (UniformTextureBinding handler : mHandlerMap.keySet()) {
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // attach mask texture
            attach2DTex(mProgramObject, "u_txMask", m_FrameTexture[0]);
            //attach some OES texture
            for (int i = 0; i < oesTexNameList.length && i < oesTextIDList.length; i++) {
                attachOESTex(mProgramObject, oesTexNameList[i], oesTextIDList[i]);
            }
            //attach some fbo texture
            for (int i = 0; i < fboTexNameList.length && i < fboTexIDList.length; i++) {
                attach2DTex(mProgramObject, fboTexNameList[i], fboTexIDList[i]);
            }

            // set the viewProjection matrix
            int mMVPMatrixHandle = glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            // set the view matrix
            int mMVMatrixHandle = glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(mMVMatrixHandle, 1, false, mViewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            // attach the texture coordinate
            int mTxCoordHandle = glGetAttribLocation(mProgramObject, "a_MagTxCords");
            // Rewinds so the pointer reads the eight floats prepare wrote from the start.
            mTxCoordBuffer.position(0);
            glVertexAttribPointer(mTxCoordHandle, 2, GL_FLOAT, false, 0, mTxCoordBuffer);
            glEnableVertexAttribArray(mTxCoordHandle);

            // Set the magnifier type
            int ntypeLocation = glGetUniformLocation(mProgramObject, "u_Type");
            glUniform1i(ntypeLocation, mMagnifyType);

            // Set the magnifier center location
            int pCenterLocation = glGetUniformLocation(mProgramObject, "u_Center");
            glUniform2fv(pCenterLocation, 1, mCenter, 0);

            // Set the magnifier size
            int pRadiusLocation = glGetUniformLocation(mProgramObject, "u_Radius");
            glUniform1f(pRadiusLocation, mRadius);

            // Set the magnifier screen ratio
            int fAspectRatioLocation = glGetUniformLocation(mProgramObject, "u_AspectRatio");
            glUniform1f(fAspectRatioLocation, mRatio);

            // Set the frame aspect ratio
            int fFrameAspectRatioLocationX = glGetUniformLocation(mProgramObject, "u_FrameAspectRatioX");
            // The shader receives reciprocals: an aspect parameter of 0 gives mFrameRatioX about
            // 3.162 and uploads about 0.316.
            glUniform1f(fFrameAspectRatioLocationX, 1.0f/mFrameRatioX);
            int fFrameAspectRatioLocationY = glGetUniformLocation(mProgramObject, "u_FrameAspectRatioY");
            glUniform1f(fFrameAspectRatioLocationY, 1.0f/mFrameRatioY);

            for (QuadRenderer shape : mGLShapeList) {
                shape.drawWithMatrix(mProgramObject, isNeedBlend);
                GLRenderThread.checkGlError("draw shape:");
            }
        }

    }

    @Override
    public void init(Map<String, Object> mapGLInfo)
    {
        super.init(mapGLInfo);

        int viewWidth = mViewWidth;
        int viewHeight = mViewHeight;
        mRatio = (float)viewWidth / (float)viewHeight;
        // NaN never equals the size parameter, so the next prepare recomputes the radius and uploads the mask.
        mMagnifySize = Float.NaN;
        // The mask bitmap matches the view size, so the frame rectangle computed in pixels in
        // prepare lands at the same proportional place in the texture.
        mBmpFrame = Bitmap.createBitmap(viewWidth,
                viewHeight,
                Bitmap.Config.ARGB_8888);
        mCanvasFrame = new Canvas(mBmpFrame);

        // The texture gets no pixels here; prepare uploads the bitmap into it.
        glGenTextures(1, m_FrameTexture, 0);
        glBindTexture(GL_TEXTURE_2D, m_FrameTexture[0]);

        // Clamp-to-edge wrapping and a non-mipmap minification filter are what OpenGL ES 2.0
        // requires for a view-sized, possibly non-power-of-two texture with a single level.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

        if (mTxCoordBuffer != null) {
            mTxCoordBuffer = null;
        }

        // 4 vertices x 2 coordinates x 4 bytes
        mTxCoordBuffer = ByteBuffer.allocateDirect(4 * 4 * 2)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void prepare(Map<String, Object> mapGLInfo)
    {
        super.prepare(mapGLInfo);

        // Set when any value affecting the mask changes; magnify strength is not among them
        // because it only affects the coordinates, which are rewritten on every call.
        boolean needToDraw = false;

        ColorParam colorParam = (ColorParam) mGLFX.getParameter("IDS_Vi_Param_FrameColor_Name");
        if (colorParam.getAlpha() != mFrameColor[0] ||
            colorParam.getRed() != mFrameColor[1] ||
            colorParam.getGreen() != mFrameColor[2] ||
            colorParam.getBlue() != mFrameColor[3]) {
            mFrameColor[0] = colorParam.getAlpha();
            mFrameColor[1] = colorParam.getRed();
            mFrameColor[2] = colorParam.getGreen();
            mFrameColor[3] = colorParam.getBlue();
            needToDraw = true;
        }

        // mCenter
        PositionParam centerPositionParam = (PositionParam) mGLFX.getParameter("IDS_Vi_Param_CenterPosition_Name");
        if (centerPositionParam.getX() != mCenter[0]||
            centerPositionParam.getY() != mCenter[1]) {
            mCenter[0] = centerPositionParam.getX();
            mCenter[1] = centerPositionParam.getY();
            needToDraw = true;
        }

        // mMagnifySize
        IntParam magnifySizeParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_EffectSize_Name");
        if (magnifySizeParam.getValue() != mMagnifySize) {
            mMagnifySize = magnifySizeParam.getValue();
            // Size 50 on a 16:9 view gives 50 / 200 * 1.778 ≈ 0.444.
            mRadius = (mMagnifySize / 200.0f) * mRatio;
            needToDraw = true;
        }

        // mMagnifyStrength
        IntParam magnifyStrengthParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Magnify_Name");
        // Parameter 0 gives strength 1, meaning no zoom, and 10 gives 2.
        float fMagnifyStrength = (10.f + (float)magnifyStrengthParam.getValue()) / 10.f;
        float[] fTxCoord = new float[]{
            0, 0,
            1, 0,
            0, 1,
            1, 1,
        };
        // Each corner is pulled toward the center by the strength: with center (0.5, 0.5) and
        // strength 2, 0 maps to 0.25 and 1 to 0.75, so the quad samples the middle half of the
        // source.
        fTxCoord[0] = (fTxCoord[0] - mCenter[0]) / fMagnifyStrength + mCenter[0];
        fTxCoord[1] = (fTxCoord[1] - mCenter[1]) / fMagnifyStrength + mCenter[1];
        fTxCoord[2] = (fTxCoord[2] - mCenter[0]) / fMagnifyStrength + mCenter[0];
        fTxCoord[3] = (fTxCoord[3] - mCenter[1]) / fMagnifyStrength + mCenter[1];
        fTxCoord[4] = (fTxCoord[4] - mCenter[0]) / fMagnifyStrength + mCenter[0];
        fTxCoord[5] = (fTxCoord[5] - mCenter[1]) / fMagnifyStrength + mCenter[1];
        fTxCoord[6] = (fTxCoord[6] - mCenter[0]) / fMagnifyStrength + mCenter[0];
        fTxCoord[7] = (fTxCoord[7] - mCenter[1]) / fMagnifyStrength + mCenter[1];
        mTxCoordBuffer.position(0);
        mTxCoordBuffer.put(fTxCoord, 0, fTxCoord.length);

        // mFrameWidth
        IntParam frameWidthParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_FrameWidth_Name");
        float fFrameWidth = (float)frameWidthParam.getValue() / 100.f;
        // Compared as the fraction, before the variable is reused below; a pixel-width change
        // caused by size alone is already caught by the size check.
        if (fFrameWidth != mFrameWidth) {
            mFrameWidth = fFrameWidth;
            needToDraw = true;
        }
        // fFrameWidth is reused as the stroke width in pixels: radius 0.444, height 1080 and width
        // parameter 10 give 0.444 * 1080 / 1.8 * 0.1 ≈ 26.7.
        fFrameWidth = mRadius * (float)mViewHeight / 1.8f * mFrameWidth;

        // mFrameRatio
        IntParam frameAspectRatioParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_AspectRatio_Name");
        if (frameAspectRatioParam.getValue() != mFrameAspectRatio){
            mFrameAspectRatio = frameAspectRatioParam.getValue();
            mFrameRatioX = 1.0f;
            mFrameRatioY = 1.0f;

            if (mFrameAspectRatio < 100){
                // Parameter 50 gives X = 0.5 * 2.1622777 + 1 ≈ 2.081 and Y ≈ 0.481; parameter 0
                // gives X ≈ 3.162.
                mFrameRatioX = ((100-mFrameAspectRatio)/100)*2.1622777f + 1.0f;
                mFrameRatioY = 1.0f/mFrameRatioX;
            } else if (mFrameAspectRatio > 100){
                // Above 100 the Y axis grows the same way, so 150 gives Y ≈ 2.081 and X ≈ 0.481.
                mFrameRatioY = ((mFrameAspectRatio-100)/100)*2.1622777f + 1.0f;
                mFrameRatioX = 1.0f/mFrameRatioY;
            }

            needToDraw = true;
        }

        // mMagnifyType
        IntParam typeParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_MagnifyType_Name;Circle;Box");
        if (typeParam.getValue() != mMagnifyType) {
            mMagnifyType = typeParam.getValue();
            needToDraw = true;
        }

        // mFrameFeather
        IntParam frameFeatherParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Feather_Name");
        // Feather is a fraction of half the pixel stroke, floored at 0.1 so BlurMaskFilter always
        // receives a positive radius, even when the stroke is zero.
        float fFrameFeather = Math.max(((float)frameFeatherParam.getValue() / 100.f) * (fFrameWidth / 2.0f), 0.1f);
        if (fFrameFeather != mFrameFeather) {
            mFrameFeather = fFrameFeather;
            needToDraw = true;
        }

        if (needToDraw == true) {
            Paint paintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The paint uses the parameter's ARGB values, the same ones just cached in
            // mFrameColor.
            paintFrame.setARGB(colorParam.getAlpha(),
                               colorParam.getRed(),
                               colorParam.getGreen(),
                               colorParam.getBlue());
            paintFrame.setStyle(Paint.Style.STROKE);

            paintFrame.setStrokeWidth(fFrameWidth);
            paintFrame.setMaskFilter(new BlurMaskFilter(fFrameFeather, BlurMaskFilter.Blur.NORMAL));
            // Clearing first leaves everything outside the stroke fully transparent, so a zero
            // width uploads an empty mask.
            mCanvasFrame.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (fFrameWidth > 0){
                RectF rectF = new RectF();
                // Both half extents use mViewHeight * mRadius, so with equal ratios the frame is
                // square in pixels: 1080 * 0.444 ≈ 480 px either side of the center, with Y
                // measured downward in bitmap space.
                rectF.left = mCenter[0] * mViewWidth - (float) mViewHeight * mRadius * mFrameRatioX;
                rectF.right = mCenter[0] * mViewWidth + (float) mViewHeight * mRadius * mFrameRatioX;
                rectF.top = mCenter[1] * mViewHeight - (float) mViewHeight * mRadius * mFrameRatioY;
                rectF.bottom = mCenter[1] * mViewHeight + (float) mViewHeight * mRadius * mFrameRatioY;
                if (mMagnifyType == 0) {
                    mCanvasFrame.drawOval(rectF, paintFrame);
                } else {
                    mCanvasFrame.drawRect(rectF, paintFrame);
                }
            }

            // Rebinds the mask texture before replacing its level 0 with the whole bitmap, because
            // drawing or other setup may have left a different texture bound.
            glBindTexture(GL_TEXTURE_2D, m_FrameTexture[0]);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, GL_RGBA, mBmpFrame, 0);
        }
    }

    @Override
    public void release()
    {
        super.release();

        // The -1 reset makes a second release, or a release before init, skip the delete.
        if (m_FrameTexture[0] >= 0) {
            glDeleteTextures(1, m_FrameTexture, 0);
            m_FrameTexture[0] = -1;
        }
    }

}
