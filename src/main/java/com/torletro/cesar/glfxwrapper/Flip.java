/*
 * Draws a flip transition as a thin box of six quads spun about the X or Y axis. init builds a
 * perspective frustum for the view's aspect ratio, reads the direction parameter and adds the six
 * faces to mGLShapeList in a fixed order. prepare turns the current time into a progress value and
 * rebuilds the world matrix, which pushes the box back from the camera and rotates it by up to 180
 * degrees. drawRenderObj binds target, program and textures, uploads world, local projection and
 * view matrices, and draws each face with back-face culling while telling the shader which face it
 * is.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;

import java.util.Iterator;
import java.util.Map;

public class Flip extends GLRenderObject {

	/**
	 * Direction index from the selection parameter, or 0 when that parameter is absent. Values 0
	 * and 1 turn about X and 2 and 3 about Y, in opposite senses.
	 */
	public int mDirection;
	/**
	 * Half the box depth. The front and back faces sit at z = +0.2 and -0.2, the side faces are
	 * scaled to this size, and prepare pushes the box back by at least this much.
	 */
	public float mHalfThinkness = 0.2f;
	/**
	 * Perspective matrix built in init and uploaded as u_PMatrix in place of the projection matrix
	 * from the draw map.
	 */
	public float[] localProjectionMatrix = new float[16];

	/**
	 * Per-frame transform set in prepare, holding the push-back along z and the flip rotation.
	 */
	public float[] mWorldMatrix = new float[16];

	public Flip(Map<String, Object> data) {
		super(data);
	}

	@Override
	public void drawRenderObj(Map<String, Object> map) {
		boolean renderToFBO = (Boolean) map.get("renderToFBO");
		String[] oesNameList = (String[]) map.get("oesNameList");
		int[] oesTexIDList = (int[]) map.get("oesTexIDList");
		String[] fboNameList = (String[]) map.get("fboNameList");
		int[] fboTexIDList = (int[]) map.get("fboTexIDList");
		float[] projectionMatrix = (float[]) map.get("projectionMatrix");
		float[] viewMatrix = (float[]) map.get("viewMatrix");
		String renderMode = (String) map.get("renderMode");

		if (this.mProgramObject != -1) {
			if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
				bindFrameBuffer(mOutFBObj, mOutFBTexID);
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
				bindPrimaryFramebuffer();
				GLRenderThread.checkGlError("glBindFramebuffer:0");
			}

			// Front faces are clockwise and back faces are culled, so only box faces turned toward
			// the camera are drawn. Culling is switched off again at the end so later draws are
			// unaffected.
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glFrontFace(GLES20.GL_CW);
			GLES20.glCullFace(GLES20.GL_BACK);

			GLRenderThread.setActiveCount(0);
			GLES20.glUseProgram(this.mProgramObject);
			GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", this.mProgramObject);

			Iterator<UniformTextureBinding> it = mHandlerMap.keySet().iterator();
			while (it.hasNext()) {
				UniformTextureBinding handler = it.next();
				handler.bindToProgram(mProgramObject);
				GLRenderThread.checkGlError("Handler doWork");
			}

			for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
				attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
			}

			for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
				attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
			}

			int matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_WMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mWorldMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");

			matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			GLES20.glUniformMatrix4fv(matrixHandle, 1, false, localProjectionMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");

			matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
			GLRenderThread.checkGlError("glGetUniformLocation");
			GLES20.glUniformMatrix4fv(matrixHandle, 1, false, viewMatrix, 0);
			GLRenderThread.checkGlError("glUniformMatrix4fv");

			// u_TxIndex tells the shader which face is drawn: front, back, then the sides
			int txIndexHandle = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");
			// Indices 0 to 5 are the faces in the order init adds them, so init must run first.
			// Index 2 stays set for all four side faces.
			GLES20.glUniform1i(txIndexHandle, 0);
			mGLShapeList.get(0).drawWithMatrix(mProgramObject, renderToFBO);
			GLES20.glUniform1i(txIndexHandle, 1);
			mGLShapeList.get(1).drawWithMatrix(mProgramObject, renderToFBO);
			GLES20.glUniform1i(txIndexHandle, 2);
			mGLShapeList.get(2).drawWithMatrix(mProgramObject, renderToFBO);
			mGLShapeList.get(3).drawWithMatrix(mProgramObject, renderToFBO);
			mGLShapeList.get(4).drawWithMatrix(mProgramObject, renderToFBO);
			mGLShapeList.get(5).drawWithMatrix(mProgramObject, renderToFBO);

			GLES20.glDisable(GLES20.GL_CULL_FACE);
		}
	}

	@Override
	public void init(Map<String, Object> map) {
		super.init(map);

	    // View height must be nonzero. The frustum spans half the aspect ratio each way in x and
	    // 0.5 in y, with near plane 1 and far plane 10; a 1920x1080 view gives x from -0.889 to
	    // 0.889.
	    float aspect = ((float) mViewWidth) / mViewHeight;
	    Matrix.frustumM(localProjectionMatrix, 0, -aspect * 0.5f, aspect * 0.5f, -0.5f, 0.5f, 1.0f, 10);

	    mDirection = 0;

	    SelectionParam sp = (SelectionParam) mGLFX.getParameter("IDS_Tr_Param_Direction_Name");
	    if (sp != null) {
	    	mDirection = sp.getSelectedIndex();
	    }
	    
	    float hAd = mHalfThinkness;
	    float adjustMatrix[] = new float[16];

	    // android.opengl.Matrix operations post-multiply, so each face's vertices are scaled
	    // first, then rotated, then translated. The first face is stretched by the aspect ratio in
	    // x and moved forward to z = +hAd.
	    Plane.PlaneBuilder builder1 = new Plane.PlaneBuilder();
	    builder1.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
	    QuadRenderer plane1 = builder1.build();
	    Matrix.setIdentityM(adjustMatrix, 0);
	    Matrix.translateM(adjustMatrix, 0, 0, 0, hAd);
	    Matrix.scaleM(adjustMatrix, 0, aspect, 1.0f, 1.0f);
	    plane1.applyTransform(adjustMatrix);
	    mGLShapeList.add(plane1);


	    Plane.PlaneBuilder builder2 = new Plane.PlaneBuilder();
	    builder2.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
	    QuadRenderer plane2 = builder2.build();
	    // The back face is turned about the same axis the box spins about in prepare, then moved
	    // to z = -hAd.
	    Matrix.setIdentityM(adjustMatrix, 0);
	    Matrix.translateM(adjustMatrix, 0, 0, 0, -hAd);
	    // directions 0 and 1 flip about the X axis, the others about the Y axis
	    if(mDirection==0 || mDirection==1)
	    	Matrix.rotateM(adjustMatrix, 0, 180, 1.0f,0,0);
	    else
	    	Matrix.rotateM(adjustMatrix, 0, 180, 0,1.0f,0);
	    Matrix.scaleM(adjustMatrix, 0, aspect, 1.0f, 1.0f);
	    plane2.applyTransform(adjustMatrix);
	    mGLShapeList.add(plane2);

	    Plane.PlaneBuilder builder3 = new Plane.PlaneBuilder();
	    builder3.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
	    QuadRenderer plane3 = builder3.build();
	    // The top and bottom faces are flattened to hAd in y, turned 90 degrees about X to lie
	    // flat, and moved to y = -1 and y = +1.
	    Matrix.setIdentityM(adjustMatrix, 0);
	    Matrix.translateM(adjustMatrix, 0, 0, -1, 0);
	    Matrix.rotateM(adjustMatrix, 0, 90, 1.0f, 0.0f, 0);
	    Matrix.scaleM(adjustMatrix, 0, aspect, hAd, 1.0f);
	    plane3.applyTransform(adjustMatrix);
	    mGLShapeList.add(plane3);

	    Plane.PlaneBuilder builder4 = new Plane.PlaneBuilder();
	    builder4.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
	    QuadRenderer plane4 = builder4.build();
	    Matrix.setIdentityM(adjustMatrix, 0);
	    Matrix.translateM(adjustMatrix, 0, 0, 1, 0);
	    Matrix.rotateM(adjustMatrix, 0, -90, 1.0f, 0.0f, 0);
	    Matrix.scaleM(adjustMatrix, 0, aspect, hAd, 1.0f);
	    plane4.applyTransform(adjustMatrix);
	    mGLShapeList.add(plane4);


	    Plane.PlaneBuilder builder5 = new Plane.PlaneBuilder();
	    builder5.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
	    QuadRenderer plane5 = builder5.build();
	    // The left and right faces are squeezed to hAd in x, turned about Y to face sideways, and
	    // moved to x = -aspect and x = +aspect.
	    Matrix.setIdentityM(adjustMatrix, 0);
	    Matrix.translateM(adjustMatrix, 0, -aspect, 0, 0);
	    Matrix.rotateM(adjustMatrix, 0, -90, 0.0f, 1.0f, 0);
	    Matrix.scaleM(adjustMatrix, 0, hAd, 1.0f, 1.0f);
	    plane5.applyTransform(adjustMatrix);
	    mGLShapeList.add(plane5);

	    Plane.PlaneBuilder builder6 = new Plane.PlaneBuilder();
	    builder6.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
	    QuadRenderer plane6 = builder6.build();
	    Matrix.setIdentityM(adjustMatrix, 0);
	    Matrix.translateM(adjustMatrix, 0, aspect, 0, 0);
	    Matrix.rotateM(adjustMatrix, 0, 90, 0.0f, 1.0f, 0);
	    Matrix.scaleM(adjustMatrix, 0, hAd, 1.0f, 1.0f);
	    plane6.applyTransform(adjustMatrix);
	    mGLShapeList.add(plane6);
	}


	@Override
	public void prepare(Map<String, Object> map) {
		super.prepare(map);
		long startTime = (Long) map.get("startTime");
		long endTime = (Long) map.get("endTime");
		long curUs = (Long) map.get("timeUs");
		float progressStart = ((Float) map.get("progressStart")).floatValue();
		float progressEnd = ((Float) map.get("progressEnd")).floatValue();

		// Elapsed time is mapped linearly from the start and end times onto progressStart to
		// progressEnd, so endTime must differ from startTime. Start 0, end 1000000, now 250000 and
		// a 0 to 1 range give progress 0.25.
		float progress = ((float) (curUs - startTime) / (float) (endTime - startTime)) * (progressEnd - progressStart) + progressStart;
		
		Matrix.setIdentityM(mWorldMatrix, 0);

	    // Without the percentage parameter the world matrix stays identity and the box is drawn
	    // unrotated where init built it.
	    FloatParam sp = (FloatParam) mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
	    if(sp!=null)
	    {
	    	// value 0 and 1 give factor 0 and value 0.5 gives 1, so the box recedes by hAd + 3 at
	    	// mid-flip and returns to z = -hAd at either end. At value 0.25 the factor is 0.707,
	    	// the push-back about 2.32 and the rotation 45 degrees.
	    	float value = progress * sp.getRange()+ sp.getOffset();
	    	float factor = (float)Math.sin((float) Math.PI*value);
	    	Matrix.translateM(mWorldMatrix, 0, 0, 0, -mHalfThinkness-factor*3.0f);
	    	
	    	// The translation applies after the rotation, so the box spins about its own centre; a
	    	// direction outside 0 to 3 gets no rotation.
	    	float degrees = 180.0f * value;
	    	if(mDirection==2)
	    		Matrix.rotateM(mWorldMatrix, 0, -degrees, 0,1.0f,0);
	    	else if(mDirection==3)
	    		Matrix.rotateM(mWorldMatrix, 0, degrees, 0,1.0f,0);
	    	else if(mDirection==0)
	    		Matrix.rotateM(mWorldMatrix, 0, -degrees, 1.0f,0,0);
	    	else if(mDirection==1)
	    		Matrix.rotateM(mWorldMatrix, 0, degrees, 1.0f, 0.0f, 0);

	    }
	}
}
