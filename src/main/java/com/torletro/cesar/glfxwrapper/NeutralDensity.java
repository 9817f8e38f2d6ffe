/*
 * Renders a shader effect onto a cropped, rotated plane, passing the shader a mask color with
 * alpha and a start/end pair. The constructor adds one plane built from the effect's crop and
 * rotation parameters. Each drawRenderObj call reads the target flags, texture lists and matrices
 * from the data map, then picks the output framebuffer. It binds the program, its handlers and the
 * named textures, sets the matrix and mask uniforms, and draws every shape in the list.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderThread;
import static android.opengl.GLES20.*;
import static app.gl.render.GLRenderThread.checkGlError;

import glfx.param.ColorParam;
import glfx.param.FloatParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class NeutralDensity extends GLRenderObject {

    public NeutralDensity(Map<String, Object> data) {
        super(data);
        // The plane's position and size come from the four crop parameters, and its orientation
        // from the three rotation angles.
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
    public void drawRenderObj(Map<String, Object> data) {
        // Each entry is cast without a check, so a missing renderToFBO key or a value of another
        // type throws here.
        boolean renderToFBO = (boolean) data.get("renderToFBO");
        String[] oesNameList = (String[]) data.get("oesNameList");
        int[] oesTexIDList = (int[]) data.get("oesTexIDList");
        String[] fboNameList = (String[]) data.get("fboNameList");
        int[] fboTexIDList = (int[]) data.get("fboTexIDList");
        float[] projectionMatrix = (float[]) data.get("projectionMatrix");
        float[] viewMatrix = (float[]) data.get("viewMatrix");
        String renderMode = (String) data.get("renderMode");

        ColorParam param_maskColor = (ColorParam) mGLFX.getParameter("IDS_Vi_Param_ReplaceColor_Name");
        // Channels arrive on a 0–255 scale and are divided down to the 0–1 range; for example 255
        // becomes 1.0 and 128 becomes about 0.502.
        float maskColor_r = (float)param_maskColor.getRed() / 255.0f;
        float maskColor_g = (float)param_maskColor.getGreen() / 255.0f;
        float maskColor_b = (float)param_maskColor.getBlue() / 255.0f;

        FloatParam param_start = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_StartPoint_Name");
        FloatParam param_end = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_EndPoint_Name");
        IntParam param_alpha = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Alpha_Name");

        // The start never goes past the end
        float start = Math.min(param_start.getValue(), param_end.getValue());
        // Only the start is clamped: with start 0.8 and end 0.3 both uniforms receive 0.3, while
        // start 0.2 and end 0.6 pass through unchanged.
        float end = param_end.getValue();
        float maskColor_a = (float)param_alpha.getValue() / 255.0f;

        // A program object of -1 skips the whole pass, leaving the target untouched.
        if (mProgramObject != -1) {

            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                // The offscreen target is cleared to opaque black before drawing; a mode matching
                // neither branch binds nothing and draws into whatever framebuffer is current.
                glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                glClear(GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                checkGlError("glBindFramebuffer:0");
            }

            // Reset before any handler binding or texture attach in this pass.
            GLRenderThread.setActiveCount(0);
            glUseProgram(mProgramObject);
            checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            for (UniformTextureBinding handler: mHandlerMap.keySet()) {
                handler.bindToProgram(mProgramObject);
                checkGlError("Handler doWork");
            }

            // Names and IDs are paired by index up to the shorter array, so surplus entries in
            // either are ignored.
            for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
                attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
            }

            for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
                attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
            }

            int location = glGetUniformLocation(mProgramObject, "u_PMatrix");
            checkGlError("glGetUniformLocation");
            // Apply projection and view transformations
            glUniformMatrix4fv(location, 1, false, projectionMatrix, 0);
            checkGlError("glUniformMatrix4fv");

            location = glGetUniformLocation(mProgramObject, "u_VMatrix");
            checkGlError("glGetUniformLocation");
            // Apply projection and view transformations
            glUniformMatrix4fv(location, 1, false, viewMatrix, 0);
            checkGlError("glUniformMatrix4fv");

            // These uniform calls must come after glUseProgram, because glUniform writes to the
            // program currently in use.
            glUniform4f(glGetUniformLocation(mProgramObject, "u_MaskColor"), maskColor_r, maskColor_g, maskColor_b, maskColor_a);
            glUniform1f(glGetUniformLocation(mProgramObject, "u_Start"), start);
            glUniform1f(glGetUniformLocation(mProgramObject, "u_End"),  end);

            for (QuadRenderer shape : mGLShapeList) {
                shape.drawWithMatrix(mProgramObject, renderToFBO);
                checkGlError("draw shape:");
            }
        }
    }
}
