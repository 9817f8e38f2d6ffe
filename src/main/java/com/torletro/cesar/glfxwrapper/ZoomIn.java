/*
 * Builds one plane from the crop-bound and rotation parameters. Each prepare turns the width and
 * height ratio parameters into a scale and applies it to that plane. A ratio of 0 leaves the plane
 * unscaled, and larger ratios enlarge it.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.Matrix;

import glfx.param.FloatParam;
import app.gl.render.Plane;
import app.gl.render.GLRenderObject;
import app.gl.render.QuadRenderer;

import java.util.List;
import java.util.Map;

public class ZoomIn extends GLRenderObject {
	public float	mfRatioW, mfRatioH;
	public float[] mModelMatrix = new float[16];
	public ZoomIn( Map<String, Object> args) {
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
	public void prepare(Map<String, Object> args) {
		super.prepare(args);
		FloatParam ratioW = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_RatioW_Name");
		FloatParam ratioH = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_RatioH_Name");
		mfRatioW = ratioW.getValue();
		mfRatioH = ratioH.getValue();
		
		// Maps ratio r to 1/(1 - 0.4375r): r = 0 gives 1, and r = 1 gives 1/0.5625, about 1.78.
		mfRatioW = 1 - 0.4375f * mfRatioW;
		mfRatioH = 1 - 0.4375f * mfRatioH;
		mfRatioW = 1.0f / mfRatioW;
		mfRatioH = 1.0f / mfRatioH;
		
        // The matrix is rebuilt from identity on each call, so a scale stored by an earlier
        // prepare is discarded, not multiplied in.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.scaleM(mModelMatrix, 0, mfRatioW, mfRatioH, 1.0f);
        mGLShapeList.get(0).applyTransform(mModelMatrix);
	}
}
