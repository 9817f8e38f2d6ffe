/*
 * Builds a grid-of-shots effect. Progress through the clip is cut into segment×segment shots plus
 * one final step; each grid shot places the frame into one grid cell and flashes, and the cell
 * then stays in an offscreen framebuffer that keeps earlier cells between frames. prepare turns
 * time and parameters into a list of TransformInfo entries and decides whether that buffer must be
 * cleared. drawRenderObj draws each entry into the offscreen buffer with the local program, then
 * composites that buffer onto the crop plane with the main program. init must run before prepare,
 * and prepare before each draw, since they share mOldShot, mOldSegment and m_bNeedReset across
 * frames.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import app.gl.render.GLRenderThread;
import glfx.param.FloatParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContinuousShooting extends GLRenderObject {

    /**
     * Time spans measured back from the end of each shot, in the units of startTime and endTime;
     * prepare turns them into fractions of a shot, and the flash runs between the two, so this one
     * must stay larger than the second.
     */
    public static final int FLASH_TIME_BOUND = 135000;
    public static final int FLASH_TIME_BOUND_2 = 67000;

    /**
     * Placement for one quad drawn into the offscreen buffer: translation and scale in the plane's
     * coordinate space, plus the value written to the fAdjust uniform for that draw.
     */
    protected class TransformInfo {
        public double dTransX = 0.0;
        public double dTransY = 0.0;
        public double dScaleX = 1.0;
        public double dScaleY = 1.0;
        public float fAdjust = 0.0f;

        public TransformInfo() {}
    }

    /**
     * Scratch matrix rebuilt for every quad in init and drawRenderObj; it carries no state between
     * calls.
     */
    public float[] mTransformMatrix = new float[16];
    /**
     * Rebuilt by each prepare and drawn in order by drawRenderObj; the current shot's entry is
     * always added last, so it lands over earlier cells.
     */
    public List<TransformInfo> mTransformInfoList = new ArrayList<ContinuousShooting.TransformInfo>();

    public QuadRenderer mShootingShape;
    /**
     * Program for the offscreen pass, built in init from the vertex and fragmentShooting shaders
     * and deleted in release; -1 means none.
     */
    public int mLocalProgramObject = -1;

    /**
     * Quarter turns 0..3 derived from orientationAngle, read by adjustTranslation.
     */
    public int mOrientation;
    public int mSegment;
    public int mShot;
    /**
     * Shot index seen by the previous prepare; compared with the new one to detect backward seeks
     * and to list only cells the offscreen buffer does not hold yet.
     */
    public int mOldShot = 0;

    public int mTotalShot;
    /**
     * Cell scale per axis: 1/mSegment minus 3/view size, which leaves a small gap between cells;
     * e.g. 2 segments on a 1080-wide view give 0.5 - 0.00278 = 0.49722.
     */
    public double mSegmentWidth;
    public double mSegmentHeight;
    public double mFlashProgressBound;
    public double mFlashProgressBound2;

    public int mOldSegment;
    /**
     * Set when the offscreen buffer must be cleared before the next offscreen pass; drawRenderObj
     * clears it back to false after clearing.
     */
    public boolean m_bNeedReset;

    public ContinuousShooting(Map<String, Object> args) {
        super(args);
        // Output quad for the main program: the crop rectangle with the effect's rotation,
        // textured in drawRenderObj with the offscreen buffer.
        mGLShapeList.add(new Plane.PlaneBuilder()
                .setBounds(mGLFX.getParameter("cropLeft"),
                           mGLFX.getParameter("cropTop"),
                           mGLFX.getParameter("cropWidth"),
                           mGLFX.getParameter("cropHeight"))
                .setRotation(mGLFX.getParameter("rotateAngleX"),
                             mGLFX.getParameter("rotateAngleY"),
                             mGLFX.getParameter("rotateAngleZ")).build());
    }

    //when device orientation rotates, we need to modify translation as clockwise order 
    private void adjustTranslation(TransformInfo info) {
        // Negates exactly one offset, chosen by quadrant, so magnitudes stay the same and the
        // point moves to a neighbouring quadrant; a zero offset counts as non-positive. Example
        // for orientation 1: (0.5, 0.5) becomes (-0.5, 0.5), and (-0.5, 0.5) becomes (-0.5, -0.5).
        if (mOrientation == 0) { //original
            return;
        }

        if (mOrientation == 1) { //rotate 90, clockwise
            if (info.dTransX > 0) {
                if (info.dTransY > 0) {
                    info.dTransX *= -1.0;
                } else {
                    info.dTransY *= -1.0;
                }
            } else {
                if (info.dTransY > 0) {
                    info.dTransY *= -1.0;
                } else {
                    info.dTransX *= -1.0;
                }
            }
        } else if (mOrientation == 2) { //rotate 180, clockwise
            // Half turn flips both signs, e.g. (0.5, -0.5) becomes (-0.5, 0.5).
            info.dTransX *= -1.0;
            info.dTransY *= -1.0;
        } else if (mOrientation == 3) { //rotate 270, clockwise (rotate 90, counterclockwise)
            // Mirrors the orientation 1 rules in the other direction: (0.5, 0.5) becomes (0.5,
            // -0.5).
            if (info.dTransX > 0) {
                if (info.dTransY > 0) {
                    info.dTransY *= -1.0;
                } else {
                    info.dTransX *= -1.0;
                }
            } else {
                if (info.dTransY > 0) {
                    info.dTransX *= -1.0;
                } else {
                    info.dTransY *= -1.0;
                }
            }
        }

    }

    @Override
    public void drawRenderObj(Map<String, Object> renderArguments) {
        // Each value is cast or unboxed without checks, so every key must be present with the
        // expected type; name and texture ID arrays are paired by index.
        boolean bDrawResultToFrameBuffer = (Boolean) renderArguments.get("renderToFBO");
        String[] oesNameList = (String[]) renderArguments.get("oesNameList");
        int[] oesTexIDList = (int[]) renderArguments.get("oesTexIDList");
        String[] fboNameList = (String[]) renderArguments.get("fboNameList");
        int[] fboTexIDList = (int[]) renderArguments.get("fboTexIDList");
        float[] projectionMatrix = (float[]) renderArguments.get("projectionMatrix");
        float[] viewMatrix = (float[]) renderArguments.get("viewMatrix");
        String renderMode = (String) renderArguments.get("renderMode");
        if (mProgramObject == -1)
            return;

        //bind mOffScreenFBObj to draw
        bindFrameBuffer(mOffScreenFBObj, mOffScreenFBTexID);

        // Clearing happens only on reset, so cells drawn in earlier frames stay in the offscreen
        // buffer and prepare may list only newly reached shots.
        if (m_bNeedReset) {
            m_bNeedReset = false;
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        //activeCounter is reset on glUseProgram call
        GLRenderThread.setActiveCount(0);

        //use local program to draw into mOffScreenFBObj
        GLES20.glUseProgram(mLocalProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mLocalProgramObject);

        // Effect parameters are bound to the local program as well, so the shooting shader sees
        // the same uniforms as the main one.
        for (UniformTextureBinding handler : mHandlerMap.keySet()) {
            handler.bindToProgram(mLocalProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(mLocalProgramObject, oesNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
            attach2DTex(mLocalProgramObject, fboNameList[i], fboTexIDList[i]);
        }

        //pass matrix to u_PMatrix/u_VMatrix of the vertex shader
        int mPMatrixHandle = GLES20.glGetUniformLocation(mLocalProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mPMatrixHandle, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        int mVMatrixHandle = GLES20.glGetUniformLocation(mLocalProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mVMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // Looked up once; each quad writes its own fAdjust before drawing, so only entries
        // carrying 0.5 are drawn with the flash value.
        int iFlashAdjustHandle = GLES20.glGetUniformLocation(mLocalProgramObject, "fAdjust");
        for (TransformInfo info : mTransformInfoList) {
            //draw info to mOffScreenFBObj
            Matrix.setIdentityM(mTransformMatrix, 0);
            // translateM then scaleM on an identity matrix gives T·S, so the quad is scaled about
            // its centre first and then moved to its cell.
            Matrix.translateM(mTransformMatrix, 0, (float) info.dTransX, (float) info.dTransY, 0.0f);
            Matrix.scaleM(mTransformMatrix, 0, (float) info.dScaleX, (float) info.dScaleY, 1.0f);
            mShootingShape.applyTransform(mTransformMatrix);
            GLES20.glUniform1f(iFlashAdjustHandle, info.fAdjust);
            mShootingShape.drawWithMatrix(mLocalProgramObject, true);
            GLES20.glFlush();
        }

        //set frame buffer
        if (renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
            // Bind the frame buffer so that we draw on that texture 
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }
        //activeCounter is reset on glUseProgram call
        GLRenderThread.setActiveCount(0);

        // use mProgramObject to draw
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        for (UniformTextureBinding handler : mHandlerMap.keySet()) {
            handler.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        //pass matrix to u_PMatrix/u_VMatrix of the vertex shader
        mPMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mPMatrixHandle, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        mVMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mVMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        //use information from previous program
        if (oesNameList.length > 0) {
            // The offscreen buffer's texture takes the first OES or 2D input name, so the main
            // program samples the composed grid in place of the raw input.
            attach2DTex(mProgramObject, oesNameList[0], mOffScreenFBTexID[0]);
        }
        if (fboNameList.length > 0) {
            attach2DTex(mProgramObject, fboNameList[0], mOffScreenFBTexID[0]);
        }

        for (QuadRenderer obj : mGLShapeList) {
            obj.drawWithMatrix(mProgramObject, bDrawResultToFrameBuffer);
            GLRenderThread.checkGlError("draw shape:");
        }
        GLES20.glFlush();
    }

    @Override
    public void init(Map<String, Object> args) {
        super.init(args);

        // Upright until prepare reads orientationAngle.
        mOrientation = 0;

        IntParam paramSegment = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Segment_Name");
        // Seeding mOldSegment with the current value keeps the first prepare from treating the
        // segment count as changed.
        mOldSegment = paramSegment.getValue();

        Matrix.setIdentityM(mTransformMatrix, 0);
        // The shooting quad starts from identity vertices; drawRenderObj applies each entry's
        // transform to it before every draw.
        mShootingShape = new Plane.PlaneBuilder().build();
        mShootingShape.resetVertices();
        mShootingShape.modifyVertices(mTransformMatrix);

        mLocalProgramObject = buildProgram("vertex", "fragmentShooting");

        // Makes the first offscreen pass start from a cleared buffer.
        m_bNeedReset = true;
    }

    @Override
    public void prepare(Map<String, Object> args) {
        super.prepare(args);

        long startTime = (Long) args.get("startTime");
        long endTime = (Long) args.get("endTime");
        long timeUs = (Long) args.get("timeUs");
        float progressStart = (Float) args.get("progressStart");
        float progressEnd = (Float) args.get("progressEnd");

        //parse orientation here
        if (mGLFX.getParameter("orientationAngle") != null) {
            // Truncation toward zero maps 90 to 1 (90/89.9 = 1.001) and -90 to -1; the next line
            // folds negatives, so -90 becomes 3 and 360 becomes 0.
            mOrientation = (int) (((FloatParam) mGLFX.getParameter("orientationAngle")).getValue() / 89.9f);
            mOrientation = (mOrientation + 4) % 4;
        }

        IntParam paramSegment = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Segment_Name");
        mSegment = paramSegment.getValue();
        // One shot per cell plus a final step (shot == mTotalShot) that grows the last cell back
        // to full frame; mSegment must be at least 1, since it is used as a divisor below.
        mTotalShot = mSegment * mSegment;
        mSegmentWidth = 1.0 / mSegment - 3.0 / mViewWidth;
        mSegmentHeight = 1.0 / mSegment - 3.0 / mViewHeight;

        // min(mTotalShot, 16) caps the flash duration after 16 shots
        mFlashProgressBound = 1.0 - (FLASH_TIME_BOUND * (Math.min(mTotalShot, 16) + 1)) / (double) (endTime - startTime);
        mFlashProgressBound2 = 1.0 - (FLASH_TIME_BOUND_2 * (Math.min(mTotalShot, 16) + 1)) / (double) (endTime - startTime);

        //rescaled progress [progressStart, progressEnd] -> [0.0, 1.0]
        double dProgress = ((timeUs - startTime) / (double) (endTime - startTime)) * (progressEnd - progressStart) + progressStart;
        // keeps shot below mTotalShot + 1
        dProgress = Math.min(dProgress, 0.9999989867210388);

        // shot is the whole part and dShotProgress the fractional part of (mTotalShot+1)·progress;
        // e.g. 4 shots at progress 0.5 give 2.5, so shot 2 is half done.
        int shot = (int) ((mTotalShot + 1) * dProgress);
        double dShotProgress = ((mTotalShot + 1) * dProgress - shot);

        // Segment changes, need to reset 
        // mOldShot > shot, progress moved backwards
        if (mSegment != mOldSegment || mOldShot > shot) {
            m_bNeedReset = true;
        }

        mOldSegment = mSegment;

        //setup transform information
        TransformInfo info = null;
        TransformInfo prev = null;
        // Rebuilt from scratch on each call; while the buffer is not cleared, it only needs quads
        // for shots not yet drawn.
        mTransformInfoList.clear();

        info = new TransformInfo();
        // Shot 0 shrinks the full frame toward the top-left cell until mFlashProgressBound and
        // then holds it there; reset is forced every frame, so the moving frame leaves no trail in
        // the buffer.
        if (shot == 0) {
            m_bNeedReset = true;
            if (dShotProgress < mFlashProgressBound) {
                // Linear from full frame (offset 0, scale 1) to the top-left cell centre; with 2
                // segments at half the bound, the offset is (-0.25, 0.25) and the scale is 0.75.
                info.dTransX = ((1.0 / mSegment) - 1.0) * dShotProgress / mFlashProgressBound;
                info.dTransY = (1.0 - (1.0 / mSegment)) * dShotProgress / mFlashProgressBound;

                info.dScaleX = 1.0 - (1.0 - 1.0 / mSegment) * dShotProgress / mFlashProgressBound;
                info.dScaleY = 1.0 - (1.0 - 1.0 / mSegment) * dShotProgress / mFlashProgressBound;
            } else {
                // transX transY is the first segment translation 
                info.dTransX = (1.0 / mSegment) - 1.0;
                info.dTransY = 1.0 - (1.0 / mSegment);

                // Use mSegmentWidth Height to compensate the viewport 
                info.dScaleX = mSegmentWidth;
                info.dScaleY = mSegmentHeight;
            }
            adjustTranslation(info);
        } else if (shot == mTotalShot) {
            // Entering the last shot clears the buffer once; later frames draw the growing quad
            // over the previous one.
            if (mOldShot != shot)
                m_bNeedReset = true;
            // transX transY is the origin point offset 
            info.dTransX = (1.0 - mSegmentWidth) * (1.0 - dShotProgress);
            info.dTransY = (mSegmentHeight - 1.0) * (1.0 - dShotProgress);
            info.dScaleX = mSegmentWidth + (1.0 - mSegmentWidth) * dShotProgress;
            info.dScaleY = mSegmentHeight + (1.0 - mSegmentHeight) * dShotProgress;
            adjustTranslation(info);
        } else {
            int old = mOldShot;
            // buffer will be cleared, shot went backwards or jumped ahead from 0: rebuild all previous shots
            if (m_bNeedReset || old > shot || ((shot - old > 1 && old == 0))) {
                old = 0;
            }

            // Lists cells old..shot-1 that the buffer may not hold; when old equals shot, the loop
            // is empty and only the current cell is listed.
            for (int i = old; i < shot; i++) {
                prev = new TransformInfo();
                // Cells fill row by row from the top-left: i = 4 with 3 segments is row 1, column
                // 1, whose centre is (3/3 - 1, 1 - 3/3) = (0, 0).
                int lineID = i / mSegment;
                int lineShift = i - lineID * mSegment;
                prev.dTransX = (((1.0 / mSegment) * (1.0 + 2.0 * lineShift)) - 1.0);
                prev.dTransY = (1.0 - (1.0 / mSegment) * (1.0 + 2.0 * lineID));

                prev.dScaleX = mSegmentWidth;
                prev.dScaleY = mSegmentHeight;
                prev.fAdjust = 0.f;
                adjustTranslation(prev);
                mTransformInfoList.add(prev);
            }

            // current shot transform information
            int lineID = shot / mSegment;
            int lineShift = shot - lineID * mSegment;
            info.dTransX = (((1.0 / mSegment) * (1.0 + 2.0 * lineShift)) - 1.0);
            info.dTransY = (1.0 - (1.0 / mSegment) * (1.0 + 2.0 * lineID));

            info.dScaleX = mSegmentWidth;
            info.dScaleY = mSegmentHeight;
            adjustTranslation(info);
        }

        // Only grid shots can flash; during the final shot, fAdjust keeps its default of 0.
        if (shot < mTotalShot) {
            if (dShotProgress > mFlashProgressBound && dShotProgress < mFlashProgressBound2)
                info.fAdjust = 0.5f;
            else
                info.fAdjust = 0.f;
        }

        // Added last, so it is drawn over the cells listed before it.
        mTransformInfoList.add(info);
        mOldShot = shot;
    }

    @Override
    public void release() {
        super.release();
        // Only a positive handle is deleted, and resetting it to -1 keeps a second release from
        // deleting it again.
        if (mLocalProgramObject > 0) {
            GLES20.glDeleteProgram(mLocalProgramObject);
            mLocalProgramObject = -1;
        }
    }

}
