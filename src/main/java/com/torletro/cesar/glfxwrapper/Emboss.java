/*
 * Runs an emboss pass over one plane and feeds its shader a set of float uniforms. The constructor
 * builds the plane from the crop and rotate parameters. prepare calls the base prepare, then turns
 * the mask box, direction, mask type and depth parameters into fields. drawRenderObj binds the
 * target framebuffer, program, textures and matrices, then uploads those fields by name before
 * drawing. prepare must run before drawRenderObj for the uniforms to follow the current
 * parameters; until then the fields keep their last values.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.BoundingBoxParam;
import glfx.param.IntParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class Emboss extends GLRenderObject {
    /**
     * All fields start at 0 and are only overwritten when the matching parameter exists, so a
     * missing parameter makes the shader reuse the previous value.
     */
    public float fLeft, fTop, fRight, fBottom;
    public float fSqrWidth, fSqrHeight;
    public float fOffsetX1, fOffsetY1, fOffsetX2, fOffsetY2;
    public float fGradientDepth, fMaskType;

    public Emboss(Map<String, Object> paraMap) {
        super(paraMap);

        // This plane is the only shape drawrenderObj draws; its bounds come from the crop
        // parameters and its rotation from the three rotate angles.
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(
                mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());
    }

    /**
     * Copies the mask box edges and derives the sizes as edge differences, e.g. left 0.2, right
     * 0.8 gives fSqrWidth -0.6, and top 0.9, bottom 0.1 gives fSqrHeight 0.8.
     */
    private void prepareMask() {
        BoundingBoxParam maskParam = (BoundingBoxParam) mGLFX.getParameter("IDS_Vi_Param_Mask_Name");
        if (maskParam != null) {
            fBottom = (float) maskParam.getBottom();
            fRight = (float) maskParam.getRight();
            fTop = (float) maskParam.getTop();
            fLeft = (float) maskParam.getLeft();
            fSqrWidth = fLeft - fRight;
            fSqrHeight = fTop - fBottom;
        }
    }

    /**
     * The first sample always sits at zero offset, and the second is pushed along the chosen
     * direction. Axis steps use 0.005 and diagonal steps 0.0035 per axis, so both have about the
     * same length (0.0035 × √2 ≈ 0.00495). Index 0 leaves the two samples on the same spot. An
     * index outside 0–8 matches no case and keeps the previous second offset.
     */
    private void prepareDirection() {
        SelectionParam direction = (SelectionParam) mGLFX.getParameter("IDS_Vi_Param_Direction_Name");
        if (direction != null) {
            fOffsetX1 = 0;
            fOffsetY1 = 0;
            // Texture offset of the second sample for each of the eight directions
            switch ((int) direction.getSelectedIndex()) {
                case 0:
                    fOffsetX2 = fOffsetY2 = 0;
                    break;
                case 1:
                    fOffsetX2 = 0.0035f;
                    fOffsetY2 = 0.0035f;
                    break;
                case 2:
                    fOffsetX2 = 0;
                    fOffsetY2 = 0.005f;
                    break;
                case 3:
                    fOffsetX2 = -0.0035f;
                    fOffsetY2 = 0.0035f;
                    break;
                case 4:
                    fOffsetX2 = -0.005f;
                    fOffsetY2 = 0;
                    break;
                case 5:
                    fOffsetX2 = -0.0035f;
                    fOffsetY2 = -0.0035f;
                    break;
                case 6:
                    fOffsetX2 = 0;
                    fOffsetY2 = -0.005f;
                    break;
                case 7:
                    fOffsetX2 = 0.0035f;
                    fOffsetY2 = -0.0035f;
                    break;
                case 8:
                    fOffsetX2 = 0.005f;
                    fOffsetY2 = 0;
            }
        }
    }

    private void prepareGradientDepth() {
        IntParam depth = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Depth_Name");
        if (depth != null) {
            // The cast applies before the division, so it is a float division: depth 50 gives 0.25
            // and 200 gives 1.0.
            fGradientDepth = (float)depth.getValue() / 200;
        }
    }

    private void prepareMaskType() {
        SelectionParam maskType = (SelectionParam) mGLFX.getParameter("IDS_Vi_Param_MaskType_Name");
        if (maskType != null) {
            // Stored as a float because uploadFloat is the only way these fields reach the shader.
            fMaskType = (float)maskType.getSelectedIndex();
        }
    }

    @Override
    public void prepare(Map<String, Object> paraMap) {
        // The base prepare runs first; the four reads below only take parameter values and can run
        // in any order.
        super.prepare(paraMap);

        prepareMask();
        prepareDirection();
        prepareMaskType();
        prepareGradientDepth();
    }

    /**
     * Looks the location up by name on every call. GL returns -1 for a name the program doesn't
     * use, and glUniform1f on -1 is ignored, so such a uniform is skipped. It must be called while
     * mProgramObject is the program in use.
     */
    private void uploadFloat(String name, float value) {
        int loc_float = GLES20.glGetUniformLocation(mProgramObject, name);
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(loc_float, value);
        GLRenderThread.checkGlError("glUniform1f");
    }

	@Override
	public void drawRenderObj(Map<String, Object> paraMap) {
		// Each entry must be present with the type given: a missing renderToFBO fails on unboxing,
		// and missing arrays or renderMode fail where they are used.
		boolean pb_renderToFBO = (Boolean)paraMap.get("renderToFBO");
		String oesNameList[] = (String[])paraMap.get("oesNameList");
		int oesTexIds[] = (int[])paraMap.get("oesTexIDList");
		String fboNameList[] = (String[])paraMap.get("fboNameList");
		int fboTexIds[] = (int[])paraMap.get("fboTexIDList");
		float[] projectionMatrix = (float[])paraMap.get("projectionMatrix");
		float[] viewMatrix = (float[])paraMap.get("viewMatrix");
        String renderMode = (String)paraMap.get("renderMode");

		// -1 means no program is available; nothing is bound or drawn.
		if (mProgramObject == -1)
			return;

        // A mode that is neither FBO nor screen keeps whatever framebuffer is already bound. The
        // FBO is cleared to opaque black, so areas outside the plane come out black.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            // ** Bind FBO!!
            bindFrameBuffer(mOutFBObj, mOutFBTexID);

            //*** Clear color!!
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }

        GLRenderThread.setActiveCount(0);

		//*** Install the program object...
		GLES20.glUseProgram(mProgramObject);
		// Every uniform call below comes after glUseProgram, because glUniform calls apply to the
		// program currently in use.
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

		//*** Bind handler parameters...
		for (UniformTextureBinding obj : mHandlerMap.keySet())
		{
			obj.bindToProgram(mProgramObject);
			GLRenderThread.checkGlError("Handler doWork");
		}

		//*** Attach GL_TEXTURE_EXTERNAL textures...
		for (int idx=0; idx<oesNameList.length && idx<oesTexIds.length; idx++)
		{
			// Names and IDs are paired by index and the loop stops at the shorter array, so extra
			// entries in either one are ignored; the same holds for the 2D loop.
			attachOESTex(mProgramObject, oesNameList[idx], oesTexIds[idx]);
		}

		//*** Attach GL_TEXTURE_2D textures...
		for (int idx=0; idx<fboNameList.length && idx<fboTexIds.length; idx++)
		{
			attach2DTex(mProgramObject, fboNameList[idx], fboTexIds[idx]);
		}

		//*** Assign the glfx shader projection matrix u_PMatrix...
        int loc_PMatrix = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(loc_PMatrix, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

		//*** Assign the glfx shader view matrix u_VMatrix...
        int loc_VMatrix = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(loc_VMatrix, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        //*** Assign the glfx shader parameters...
        uploadFloat("fLeft", fLeft);
        uploadFloat("fTop", fTop);
        uploadFloat("fRight", fRight);
        uploadFloat("fBottom", fBottom);
        uploadFloat("fSqrWidth", fSqrWidth);
        uploadFloat("fSqrHeight", fSqrHeight);
        uploadFloat("fOffsetX1", fOffsetX1);
        uploadFloat("fOffsetY1", fOffsetY1);
        uploadFloat("fOffsetX2", fOffsetX2);
        uploadFloat("fOffsetY2", fOffsetY2);
        uploadFloat("fGradientDepth", fGradientDepth);
        uploadFloat("fMaskType", fMaskType);

		// Draw shape
		for (QuadRenderer obj : mGLShapeList)
		{
            // Each shape in the list is drawn with the same program and uniforms.
            obj.drawWithMatrix(mProgramObject, pb_renderToFBO);
			GLRenderThread.checkGlError("draw shape:");
		}
	}
}
