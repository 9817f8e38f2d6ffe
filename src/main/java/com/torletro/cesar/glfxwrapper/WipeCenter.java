/*
 * Draws one plane, bounded by the effect's crop parameters, with the object's shader program.
 * drawRenderObj picks the target framebuffer from the render mode, then binds the program, its
 * texture bindings and the OES and 2D textures passed in the parameter map. It sets the projection
 * and view matrices plus the view's aspect ratio and corner distance, then draws every shape in
 * the inherited list.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;
import java.util.Set;

public class WipeCenter extends GLRenderObject {

    public WipeCenter(Map<String, Object> param) {
        super(param);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder.build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> param) {
        // Every key must be present: a missing renderToFBO fails on unboxing, and a missing
        // renderMode fails at equals below, both with NullPointerException.
        boolean isRenderToFBO          = (Boolean) param.get("renderToFBO");
        String[] oesTexNameList        = (String[])param.get("oesNameList");
        int[] oesTexIDList             = (int[])param.get("oesTexIDList");
        String[] fboTexNameList        = (String[])param.get("fboNameList");
        int[] fboTexIDList             = (int[])param.get("fboTexIDList");
        float[] projectionMatrix       = (float[]) param.get("projectionMatrix");
        float[] viewMatrix             = (float[]) param.get("viewMatrix");
        String renderMode              = (String)  param.get("renderMode");

        // When mProgramObject is -1, nothing is bound, cleared or drawn.
        if (mProgramObject != -1) {
            // The FBO target is cleared to opaque black before drawing. The screen target is not
            // cleared, and any other mode keeps whatever framebuffer is already bound.
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj,mOutFBTexID);
                GLES20.glClearColor(0f, 0f, 0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
            }

            GLRenderThread.setActiveCount(0);

            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            Set<UniformTextureBinding> handlers = mHandlerMap.keySet();
            for (UniformTextureBinding handler : handlers) {
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // Names and IDs pair by index; a name with no ID is skipped, so three names and two
            // IDs attach only the first two.
            for (int i = 0; i < oesTexNameList.length; i++)
            {
                if (i < oesTexIDList.length) {
                    String oesTexName = oesTexNameList[i];
                    int oesTexID = oesTexIDList[i];
                    attachOESTex(mProgramObject, oesTexName, oesTexID);
                }
            }

            for (int i = 0; i < fboTexNameList.length; i++)
            {
                if (i < fboTexIDList.length) {
                    String fboTexName = fboTexNameList[i];
                    int fboTexID = fboTexIDList[i];
                    attach2DTex(mProgramObject, fboTexName, fboTexID);
                }
            }

            int uniProjMatrix = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(uniProjMatrix, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            int uniViewMatrix = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(uniViewMatrix, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

            // A 1920x1080 view gives u_Ratio ≈ 1.778 and u_MaxRadius ≈ 1.020; a square view gives
            // 1 and ≈ 0.707.
            float ratioH2V = (float)mViewWidth/(float)mViewHeight;
            GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramObject, "u_Ratio"), ratioH2V);
            // distance from the centre to a corner, with x scaled by the aspect ratio
            GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramObject, "u_MaxRadius"), (float)Math.sqrt(0.25f*ratioH2V*ratioH2V + 0.25f));

            for (QuadRenderer shape : mGLShapeList) {
                // isRenderToFBO comes from its own key, separate from renderMode, and is passed to
                // each shape's draw.
                shape.drawWithMatrix(mProgramObject, isRenderToFBO);
                GLRenderThread.checkGlError("draw shape:", new Object[0]);
            }
        }

    }
}
