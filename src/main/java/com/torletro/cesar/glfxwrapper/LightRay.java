/*
 * Draws a cropped, rotated plane with a shader whose ray effect is driven by degree, centre and
 * per-step scale uniforms. The constructor builds the single plane from crop and rotation
 * parameters, and init fills the scale tables from the view size. drawRenderObj reads the effect
 * parameters, binds the target framebuffer, program, textures and matrices, then draws every
 * shape. init must run before drawRenderObj, since the scale arrays it uploads are created there.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.IntParam;
import glfx.param.PositionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class LightRay extends GLRenderObject {
    /**
     * Sets the length of both scale tables and the element count handed to glUniform1fv for them.
     */
    public int mMaxDegree = 35;

    public float[] mScaleX;
    public float[] mScaleY;

    public LightRay(Map<String, Object> param) {
        super(param);
        // Crop bounds and rotation angles are passed as parameter objects taken from mGLFX when
        // the object is built.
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
    public void init(Map<String, Object> param) {
        super.init(param);
        mScaleX = new float[mMaxDegree];
        mScaleY = new float[mMaxDegree];
        // Step 0 keeps full size, so the first entry of each table is exactly 1.
        mScaleX[0] = 1.0f;
        mScaleY[0] = 1.0f;
        for (int i = 1; i < mMaxDegree; i++) {
            // Each step widens the width by two pixels; at width 320, step 1 gives 320 / 322,
            // about 0.9938.
            mScaleX[i] = mViewWidth / (float) (mViewWidth + i + i);
            int ratioHeight = mViewWidth + i + i;
            // Integer math keeps the view aspect and truncates: at 320x240, step 1 gives 322 * 240
            // / 320 = 241, so mScaleY is 240 / 241. A view width of zero throws
            // ArithmeticException here.
            ratioHeight = (ratioHeight * mViewHeight) / mViewWidth;
            mScaleY[i] = mViewHeight / (float) ratioHeight;
        }
    }

    @Override
    public void drawRenderObj(Map<String, Object> param) {
        final boolean isRenderToFBO = (boolean) param.get("renderToFBO");
        final String[] oesNamelist = (String[]) param.get("oesNameList");
        final int[] oesTexIDlist = (int[]) param.get("oesTexIDList");
        final String[] fboNamelist = (String[]) param.get("fboNameList");
        final int[] fboTexIDlist = (int[]) param.get("fboTexIDList");
        final float[] projectionMatrix = (float[]) param.get("projectionMatrix");
        final float[] viewMatrix = (float[]) param.get("viewMatrix");
        final String renderMode = (String) param.get("renderMode");

        IntParam degreeParam = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Degree_Name");
        // Scales the user value from a 320-pixel reference width with truncating integer division;
        // a value of 10 at width 640 becomes 20. It is then capped at offset plus range.
        int degreeValue = degreeParam.getValue() * mViewWidth / 320;
        int degreeMax = degreeParam.getOffset() + degreeParam.getRange();
        degreeValue = Math.min(degreeValue, degreeMax);

        PositionParam positionParam = (PositionParam) mGLFX.getParameter("IDS_Vi_Param_Position_Name");
        final int degree = degreeValue;
        final float centerX = positionParam.getX();
        final float centerY = positionParam.getY();
        // Parameters are read first, but nothing touches GL state when no program exists.
        if (mProgramObject == -1) {
            return;
        }
        // If renderMode matches neither mode, no framebuffer is bound and the current binding
        // stays in use.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            // The offscreen target is cleared to opaque black before drawing.
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:" + 0);
        }
        GLRenderThread.setActiveCount(0);
        // Add program to OpenGL ES environment
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        // Pass in the effect parameters.
        for (UniformTextureBinding b : mHandlerMap.keySet()) {
            b.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }
        // Pairs stop at the shorter array, so extra names or IDs are skipped.
        for (int i_oes = 0; i_oes < oesNamelist.length && i_oes < oesTexIDlist.length; i_oes++) {
            attachOESTex(mProgramObject, oesNamelist[i_oes], oesTexIDlist[i_oes]);
        }
        for (int i_fbo = 0; i_fbo < fboNamelist.length && i_fbo < fboTexIDlist.length; i_fbo++) {
            attach2DTex(mProgramObject, fboNamelist[i_fbo], fboTexIDlist[i_fbo]);
        }

        // Pass in the projection matrix.
        int mProjMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mProjMatrixHandle, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        // Pass in the view matrix.
        int mViewMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mViewMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // Pass in the effect parameter: Degree
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramObject, "u_Degree"), degree);
        // Pass in the effect parameter: Center
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgramObject, "u_Center"), centerX, centerY);
        // Pass in the effect parameter: ScaleX
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(mProgramObject, "u_ScaleX"), mMaxDegree, mScaleX, 0);
        // Pass in the effect parameter: ScaleY
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(mProgramObject, "u_ScaleY"), mMaxDegree, mScaleY, 0);

        // Each shape is drawn with the program and uniforms set above; here that is the single
        // plane from the constructor.
        for (QuadRenderer r : mGLShapeList) {
            r.drawWithMatrix(mProgramObject, isRenderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
    }
}
