/*
 * Shrinks a plane and fills the rest of the render target with a chosen background color. The
 * constructor builds one plane from the crop-bound and rotation parameters. prepare reads the
 * width and height ratios and the color parameter, then applies the resulting scale to the first
 * shape. drawRenderObj clears the selected framebuffer with that color, binds the program,
 * textures and projection and view matrices, and then draws every shape. The color fields default
 * to 0 until prepare sets them, so a draw before prepare clears to transparent black.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.ColorParam;
import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.List;
import java.util.Map;

public class ZoomOut extends GLRenderObject {
	public float	mfRatioW, mfRatioH;
	public float	mRed, mGreen, mBlue, mAlpha;
	public float[] mModelMatrix = new float[16];

	public ZoomOut( Map<String, Object> args) {
		super(args);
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
	public void drawRenderObj(Map<String, Object> args){
		// renderToFBO is passed to each shape's draw call, while renderMode decides which
		// framebuffer is bound and cleared.
		boolean renderToFBO = (Boolean)args.get("renderToFBO");
		String[] oesNameList = (String[]) args.get("oesNameList");
		int[] oesTexList = (int[]) args.get("oesTexIDList");
		String[] fboNameList = (String[]) args.get("fboNameList");
		int[] fboTexList = (int[]) args.get("fboTexIDList");
		float[] projectionMatrix = (float[]) args.get("projectionMatrix");
		float[] viewMatrix = (float[]) args.get("viewMatrix");
		String renderMode = (String)args.get("renderMode");

		// With mProgramObject at -1 the method returns before binding, clearing or drawing
		// anything.
		if (mProgramObject == -1) {
			return;
		}

		// Set framebuffer and clear it with the background color
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			// Clearing before the draw means the area outside the shrunken plane shows the
			// background color instead of earlier contents.
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			GLES20.glClearColor(mRed, mGreen, mBlue, mAlpha);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
		else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
			GLES20.glClearColor(mRed, mGreen, mBlue, mAlpha);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		// If renderMode matches neither mode, no framebuffer is bound or cleared here, and drawing
		// goes to whatever is currently bound.
		GLRenderThread.setActiveCount(0);
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
		// Apply Handlers
		for (UniformTextureBinding texture : mHandlerMap.keySet()) {
			texture.bindToProgram(mProgramObject);
			GLRenderThread.checkGlError("Handler doWork");
		}
		// bind the OES texture
		for (int i = 0; i < oesNameList.length && i < oesTexList.length; i++) {
			attachOESTex(mProgramObject, 
					oesNameList[i],
					oesTexList[i]);
		}
		// The 2D textures from the framebuffer lists follow the same index pairing and
		// shorter-array limit.
		for (int i = 0; i < fboNameList.length && i < fboTexList.length; i++) {
			attach2DTex(mProgramObject, 
					fboNameList[i],
					fboTexList[i]);
		}
		
		//PMatrix
		int uniformLocation = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
    	GLRenderThread.checkGlError("glGetUniformLocation");
    	// Uploads one 4x4 projection matrix from args, not transposed, read from offset 0; the
    	// view matrix below is uploaded the same way.
    	GLES20.glUniformMatrix4fv(uniformLocation, 1, false, projectionMatrix, 0); 
    	GLRenderThread.checkGlError("glUniformMatrix4fv");
    	
		//VMatrix
    	uniformLocation = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix"); 
    	GLRenderThread.checkGlError("glGetUniformLocation");
    	GLES20.glUniformMatrix4fv(uniformLocation, 1, false, viewMatrix, 0); 
    	GLRenderThread.checkGlError("glUniformMatrix4fv");
    	
		//DrawObj
		for (QuadRenderer shape : mGLShapeList) {
			shape.drawWithMatrix(mProgramObject, renderToFBO);
			GLRenderThread.checkGlError("draw shape:");
		}
	}
	
	@Override
	public void prepare(Map<String, Object> args) {
		super.prepare(args);
		FloatParam ratioW = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_RatioW_Name");
		FloatParam ratioH = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_RatioH_Name");
		mfRatioW = ratioW.getValue();
		mfRatioH = ratioH.getValue();
		
		// Maps ratio r to 1/(1 + 3.5r): r = 0 gives 1, and r = 1 gives 1/4.5, about 0.22, just
		// over a fifth of the width or height.
		mfRatioW = 1 + 3.5f * mfRatioW;
		mfRatioH = 1 + 3.5f * mfRatioH;
		mfRatioW = 1.0f / mfRatioW;
		mfRatioH = 1.0f / mfRatioH;
		
		ColorParam color = (ColorParam) mGLFX.getParameter("IDS_Vi_Param_bColor_Name");
		// Channels arrive as integers from 0 to 255 and are divided by 255 for glClearColor, so
		// 128 becomes about 0.502.
		mAlpha	= color.getAlpha()/(float)255;
		mRed	= color.getRed()/(float)255;
		mGreen	= color.getGreen()/(float)255;
		mBlue	= color.getBlue()/(float)255;
        // Rebuilt from identity on each call so an earlier scale is dropped; only the first shape
        // in mGLShapeList receives this matrix.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.scaleM(mModelMatrix, 0, mfRatioW, mfRatioH, 1.0f);
        mGLShapeList.get(0).applyTransform(mModelMatrix);
	}
}
