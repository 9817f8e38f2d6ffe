/*
 * Draws one quad through a shader fed with focus-region settings. The constructor builds the quad
 * from crop bounds and three rotation angles. Each drawRenderObj call reads width, height,
 * position, depth, alpha and background colour from the effect's parameters. It scales and squares
 * the sizes, normalises alpha and colour to 0 to 1, binds the target and textures, uploads the
 * matrices and uniforms, and draws. init only defers to the superclass.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;

import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.PositionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.List;
import java.util.Map;

public class Focus extends GLRenderObject {
	/**
	 * The quad is built once in the constructor; init adds no shapes.
	 */
	public Focus(Map<String, Object> params) {
		super(params);
		// initialize a quad.
    	List<QuadRenderer> shapeList = mGLShapeList;

    	Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
    	builder.setBounds(mGLFX.getParameter("cropLeft"),
    						mGLFX.getParameter("cropTop"),
    						mGLFX.getParameter("cropWidth"),
    						mGLFX.getParameter("cropHeight"));
    	builder.setRotation(mGLFX.getParameter("rotateAngleX"),
    						mGLFX.getParameter("rotateAngleY"),
    						mGLFX.getParameter("rotateAngleZ"));
    	shapeList.add(builder.build());
	}
	
	@Override
	public void drawRenderObj(Map<String, Object> params) {
		boolean flipY = (Boolean) (params.get("renderToFBO"));
		String[] oesNameList = (String[]) params.get("oesNameList");
		int[] oesTexIDList = (int[]) params.get("oesTexIDList");
		String[] fboNameList = (String[]) params.get("fboNameList");
		int[] fboTexIDList = (int[]) params.get("fboTexIDList");
		
		float[] projectionMatrix = (float[]) params.get("projectionMatrix");
		float[] viewMatrix = (float[]) params.get("viewMatrix");
		
		String renderMode = (String) params.get("renderMode");
		
		// focus size is given for a 320x240 frame and scaled to the view
		int  mFocusDimensionSqr_x = ((IntParam) mGLFX.getParameter("IDS_Vi_Param_Width_Name")).getValue() * mViewWidth / 320;
		int  mFocusDimensionSqr_y = ((IntParam) mGLFX.getParameter("IDS_Vi_Param_Height_Name")).getValue() * mViewHeight / 240;
		// Each size is clamped to at least 1 and then squared, so 160 becomes 25,600 and a zero or
		// negative size becomes 1.
		mFocusDimensionSqr_x = Math.max(1, mFocusDimensionSqr_x) * Math.max(1, mFocusDimensionSqr_x);
		mFocusDimensionSqr_y = Math.max(1, mFocusDimensionSqr_y) * Math.max(1, mFocusDimensionSqr_y);
		// These parameters are read and cast before the program check, so each must exist with its
		// cast type even when nothing is drawn.
		PositionParam posParam = (PositionParam)mGLFX.getParameter("IDS_Vi_Param_Position_Name");
		float pX = posParam.getX();
		float pY = posParam.getY();
		// The integer depth is offset by half, e.g. 3 becomes 3.5.
		float depth = ((IntParam)mGLFX.getParameter("IDS_Vi_Param_Depth_Name")).getValue() + 0.5f;
		// 0 to 255 maps to 0 to 1, e.g. 128 gives about 0.502.
		float alpha = ((IntParam)mGLFX.getParameter("IDS_Vi_Param_Alpha_Name")).getValue() / 255f;
		ColorParam bColor = (ColorParam) mGLFX.getParameter("IDS_Vi_Param_bColor_Name");
		// Colour channels are normalised the same way as alpha.
		float r = bColor.getRed() / 255f;
		float g = bColor.getGreen() / 255f;
		float b = bColor.getBlue() / 255f;
		
		if (mProgramObject != -1) {
			if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
				bindFrameBuffer(mOutFBObj, mOutFBTexID);
				GLES20.glClearColor(0f, 0f, 0f, 1f);
		        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
				bindPrimaryFramebuffer();
				GLRenderThread.checkGlError("glBindFramebuffer:0");
				
			}
			
			// Set the max active texturr units to zero.
			GLRenderThread.setActiveCount(0);
			// Following just update uniform parameters of the program object
			GLES20.glUseProgram(mProgramObject);
			GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
			for (UniformTextureBinding obj : mHandlerMap.keySet()) {
				obj.bindToProgram(mProgramObject);
				GLRenderThread.checkGlError("Handler doWork");
			}
			for (int index = 0; index < oesNameList.length && index < oesTexIDList.length; index++) {
				attachOESTex(mProgramObject, oesNameList[index], oesTexIDList[index]);
			}
			for (int index = 0; index < fboNameList.length && index < fboTexIDList.length; index++) {
				attach2DTex(mProgramObject, fboNameList[index], fboTexIDList[index]);
			}
			
			// update projection matrix
			int uPLoc = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			// Unlike the flip effect, this uses the projection matrix passed in the draw
			// parameters.
			GLES20.glUniformMatrix4fv(uPLoc, 1, false, projectionMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");

			// update view matrix
			int uVLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			GLES20.glUniformMatrix4fv(uVLoc, 1, false, viewMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");
			
			// update u_v2ViewDimension
			int uVDLoc = GLES20.glGetUniformLocation(mProgramObject, "u_v2ViewDimension");
			// Sent in pixels, the same units as the scaled focus sizes.
			GLES20.glUniform2f(uVDLoc, (float)mViewWidth, (float)mViewHeight);
			// update u_v2FocusDimensionSqr
			int uFDSLoc = GLES20.glGetUniformLocation(mProgramObject, "u_v2FocusDimensionSqr");
			// These are squared pixel sizes, not plain widths and heights.
			GLES20.glUniform2f(uFDSLoc, (int)mFocusDimensionSqr_x, (int)mFocusDimensionSqr_y);
			// update u_v2FocusCenter
			int uFCLoc = GLES20.glGetUniformLocation(mProgramObject, "u_v2FocusCenter");
			GLES20.glUniform2f(uFCLoc, pX, pY);
			// update u_Depth
			int uDepthLoc = GLES20.glGetUniformLocation(mProgramObject, "u_Depth");
			GLES20.glUniform1f(uDepthLoc, depth);
			// update u_Alpha
			int uAlphaLoc = GLES20.glGetUniformLocation(mProgramObject, "u_Alpha");
			GLES20.glUniform1f(uAlphaLoc, alpha);
			// update u_v4BKColor
			int uv4BKColorLoc = GLES20.glGetUniformLocation(mProgramObject, "u_v4BKColor");
			// The background colour is always opaque; transparency is controlled separately
			// through u_Alpha.
			GLES20.glUniform4f(uv4BKColorLoc, r, g, b, 1.0f);
			
			// Draws every shape in the list; the constructor adds a single quad.
			for (QuadRenderer shape : mGLShapeList) {
				shape.drawWithMatrix(mProgramObject, flipY);
				GLRenderThread.checkGlError("draw shape:");
			}
		}
	}
	
	@Override
	public void init(Map<String, Object> obj) {
		super.init(obj);
		
	}
}
