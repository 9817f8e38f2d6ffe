/*
 * Draws the input textures through one shader program that takes a level value, onto a single
 * plane placed by the crop and rotation parameters. The constructor builds that plane once from
 * the effect's parameters. drawRenderObj then picks the target framebuffer from the render mode
 * and activates the program. It binds the handler uniforms, the external and 2D textures and the
 * projection and view matrices, sets the level uniform, and draws every shape in the list.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.QuadRenderer;
import app.gl.render.Plane;

import java.util.Map;

import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniformMatrix4fv;

public class GammaCorrection extends GLRenderObject {

    public GammaCorrection(Map<String, Object> extra) {
        super(extra);
        // The plane's bounds come from the crop parameters and its rotation from the three
        // rotate-angle parameters, so the drawn quad covers only the cropped, rotated area.
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds( mGLFX.getParameter("cropLeft"),
                        mGLFX.getParameter("cropTop"),
                        mGLFX.getParameter("cropWidth"),
                        mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                         mGLFX.getParameter("rotateAngleY"),
                         mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> args) {
        // The flag read from the "renderToFBO" key is handed to each shape's drawWithMatrix call
        // as its mask argument.
        final boolean           showMask                    = (Boolean)args.get("renderToFBO");
        final String[]          oesTexNameList              = (String[])args.get("oesNameList");
        final int[]             oesTexIDList                = (int[])args.get("oesTexIDList");
        final String[]          tex2DNameList               = (String[])args.get("fboNameList");
        final int[]             tex2DIDList                 = (int[])args.get("fboTexIDList");
        final float[]           projectionMatrix            = (float[])args.get("projectionMatrix");
        final float[]           viewMatrix                  = (float[])args.get("viewMatrix");
        final String            renderMode                  = (String)args.get("renderMode");
        // The integer parameter is divided by ten to give the shader level, so a parameter value
        // of 15 becomes a level of 1.5.
        final float             fLevel                      = ((IntParam)mGLFX.getParameter("IDS_Vi_Param_Level_Name")).getValue() / 10f;

        // All argument casts above run before this check, and the method draws nothing while no
        // program has been built.
        if (mProgramObject == -1)
            return;

        // attach shader program and OES/FBO texture
        if (renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
            // In FBO mode the output target is cleared to opaque black before drawing. A mode
            // string that matches neither branch leaves whatever framebuffer is bound as the
            // target.
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }
        // The shared active count is reset before the handler and texture bindings below, so each
        // frame starts binding from zero.
        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        // Call UniformHandler's doWork functions
        for (UniformTextureBinding handler : mHandlerMap.keySet()) {
            handler.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }
        // Names and texture IDs are paired by index, and the loop stops at the shorter array, so
        // unmatched entries are ignored.
        for (int i = 0; i < oesTexNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(mProgramObject, oesTexNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i < tex2DNameList.length && i < tex2DIDList.length; i++) {
            attach2DTex(mProgramObject, tex2DNameList[i], tex2DIDList[i]);
        }
        int PMatrixHandle = glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(PMatrixHandle, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        int VMatrixHandle = glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        glUniformMatrix4fv(VMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // The level is looked up and set with no error check, unlike the matrix uniforms above.
        glUniform1f(glGetUniformLocation(mProgramObject, "u_Level"), fLevel);

        // Draw all shapes in object list
        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(mProgramObject, showMask);
            GLRenderThread.checkGlError("draw shape:");
        }
    }
}
