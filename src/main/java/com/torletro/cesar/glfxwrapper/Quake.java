/*
 * Shakes a single textured plane by moving it around a circle, one angle step at a time. prepare
 * turns the frequency, start-angle, step and quake-level parameters into an angle and a small x/y
 * translation. It stores the translation in mModelMatrix, applies it to the first shape and counts
 * the frame. drawRenderObj then binds the target, clears it to the chosen background colour, binds
 * the shader inputs and draws the shape. prepare must therefore run before each draw for the
 * offset to change.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.ColorParam;
import glfx.param.FloatParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class Quake extends GLRenderObject {
    public static final float ROCKING_BOUNDARY = 0.4f;

    public float mModelMatrix[] = new float[16];
    public float mfOldProgress = -1f;

    public int mDirection = 0;
    public int mFrameCount = 0;
    public float mfStrength;
    public long mlBeatingDuration;

    /**
     * Builds the one plane this effect draws from the crop rectangle and rotation angles in the
     * effect parameters; prepare relies on it being element 0 of mGLShapeList.
     */
    public Quake(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add (builder.build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> args) {
        boolean renderToFBO         = (Boolean)   args.get("renderToFBO");
        String[] oesNameList        = (String[])  args.get("oesNameList");
        int[] oesTexIDList          = (int[])     args.get("oesTexIDList");
        String[] fboNameList        = (String[])  args.get("fboNameList");
        int[] fboTexIDList          = (int[])     args.get("fboTexIDList");
        float[] projectionMatrix    = (float[])   args.get("projectionMatrix");
        float[] viewMatrix          = (float[])   args.get("viewMatrix");
        String sRenderMode          = (String)    args.get("renderMode");

        // The background colour parameter holds 0–255 channels, and dividing by 255 gives the 0–1
        // range glClearColor takes; for example, red 128 becomes about 0.502.
        ColorParam bColorParam = (ColorParam)mGLFX.getParameter("IDS_Vi_Param_bColor_Name");
        float red = (float)bColorParam.getRed() / 255.0f;
        float green = (float)bColorParam.getGreen() / 255.0f;
        float blue = (float)bColorParam.getBlue() / 255.0f;

        // Without a built program nothing is bound, cleared or drawn, and the target is left as it
        // was.
        if (mProgramObject != -1) {
            if (sRenderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
            } else
            if (sRenderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError ("glBindFramebuffer:0");
            }

            // Clears whichever framebuffer is bound, so areas the shifted plane no longer covers
            // show the background colour; if the mode matches neither branch, the previously bound
            // framebuffer is cleared.
            GLES20.glClearColor(red, green, blue, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram (mProgramObject);
            GLRenderThread.checkGlError ("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            for(UniformTextureBinding tb : mHandlerMap.keySet()) {
                tb.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // Names and texture ids are paired by index, and only up to the shorter of the two
            // lists, so an extra name or id is ignored; the FBO loop below works the same way.
            for (int index = 0; index < oesNameList.length && index < oesTexIDList.length; index ++) {
                attachOESTex(mProgramObject, oesNameList[index], oesTexIDList[index]);
            }

            for (int index = 0; index < fboNameList.length && index < fboTexIDList.length; index ++) {
                attach2DTex(mProgramObject, fboNameList[index], fboTexIDList[index]);
            }

            int projMatrix = GLES20.glGetUniformLocation (mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError ("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(projMatrix, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError ("glUniformMatrix4fv");

            int viewMatrixObj = GLES20.glGetUniformLocation (mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError ("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(viewMatrixObj, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError ("glUniformMatrix4fv");

            // Each shape draws with the translation that prepare last applied to it.
            for (QuadRenderer shape : mGLShapeList) {
                shape.drawWithMatrix(mProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:");
            }
        }
    }

    @Override
    public void prepare(Map<String, Object> prepareArgs) {
        super.prepare(prepareArgs);

        long startTimeUS    = (Long)prepareArgs.get("startTime");
        long endTimeUS      = (Long)prepareArgs.get("endTime");
        long actualTimeUS   = (Long)prepareArgs.get("timeUs");

        IntParam frequencyParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Frequency_Name");
        // Inverts the slider so that a higher value means fewer frames per angle step: with range
        // 10, offset 0 and value 3, frequencyValue is 8. It is used as an integer divisor below,
        // so it must not come out as 0, or the division throws ArithmeticException.
        int frequencyValue      = frequencyParam.getRange() + frequencyParam.getOffset() + 1 - frequencyParam.getValue();

        IntParam startParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_AngleStart_Name");
        // The start parameter counts 30-degree steps, so a value of 2 gives 60 degrees.
        int startValue  = (int) startParam.getValue()*30;

        FloatParam stepFloatParam   = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_AngleStep_Name");
        // The float step is scaled to degrees and truncated toward zero, so 0.5 gives 90.
        int  stepValue              = (int)(stepFloatParam.getValue() * 180);

        FloatParam strengthParam    = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Quake_Level_Name");
        float fRealQuakeLevel       = (float)strengthParam.getValue();

        // The angle advances by one step every frequencyValue frames
        int realAngle = startValue+(mFrameCount/ frequencyValue) * stepValue;
        float rad;
        // Degrees to radians. Example: start 30, step 90, frequencyValue 8 and mFrameCount 17 give
        // 30 + (17/8)*90 = 210 degrees, about 3.665 radians.
        rad = (float)realAngle * 0.017453292f;
        // The level is divided by the view width and height to form the offsets; at 210 degrees
        // with level 10 and width 1000, fCosX is about -0.866*10/1000 ≈ -0.00866.
        float fCosX = (float)Math.cos(rad) * fRealQuakeLevel / mViewWidth;
        float fSinY = (float)Math.sin(rad) * fRealQuakeLevel / mViewHeight;

        // The matrix is rebuilt from identity each frame, so offsets never accumulate and only the
        // current angle decides the shift.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, fCosX, fSinY, 0f);

        mGLShapeList.get(0).applyTransform(mModelMatrix);

        // Counting after the transform means the first prepared frame uses mFrameCount 0, which is
        // exactly the start angle.
        mFrameCount++;
    }
}
