/*
 * Blends a backdrop texture and a source texture on one cropped plane using a fragment shader
 * chosen by a blend-mode selection. prepare computes progress, reads the source opacity, and
 * rebuilds the program whenever the selected mode index differs from the last one it built.
 * drawRenderObj binds the inputs named u_texture0 and u_texture1 to the shader's backdrop and
 * source samplers, then sets the matrices and opacity. A program value of -1 means none exists;
 * draw then returns early, and release deletes the program and resets it to -1. Because the
 * program is built only in prepare, prepare must run before the first draw.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.ShaderLoader;
import glfx.param.UniformTextureBinding;

import java.util.Map;

public class BlendingTransition extends GLRenderObject {
	/**
	 * Frame progress, remapped by the percentage parameter's range and offset when that parameter
	 * exists.
	 */
	public float mfProgress;
	public float mfOpacity;
	/**
	 * Starts at -1 so the first prepare sees a change for any non-negative selected index and
	 * builds a program.
	 */
	public int mPrevMode = -1;
	/**
	 * Owned by this class rather than the base program; -1 means no program, and both draw and
	 * release check for it.
	 */
	public int mBlendProgram = -1;

	public BlendingTransition(Map<String, Object>param) {
		super(param);

		mGLShapeList.add(new Plane.PlaneBuilder()
				.setBounds(
						mGLFX.getParameter("cropLeft"),
						mGLFX.getParameter("cropTop"),
						mGLFX.getParameter("cropWidth"),
						mGLFX.getParameter("cropHeight"))
				.build());
	}

	@Override
	public void drawRenderObj(Map<String, Object>param) {
		// Prepare
		boolean bRenderToFBO = (Boolean)param.get("renderToFBO");
		String oesNameList[] = (String[])param.get("oesNameList");
		int oesTexIDList[] = (int[])param.get("oesTexIDList");
		String fboNameList[] = (String[])param.get("fboNameList");
		int fboTexIDList[] = (int[])param.get("fboTexIDList");
		float[] projectionMatrix = (float[])param.get("projectionMatrix");
		float[] viewMatrix = (float[])param.get("viewMatrix");
		String renderMode = (String)param.get("renderMode");

		// Draw
		if (mBlendProgram == -1) return;
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
		}
		GLRenderThread.setActiveCount(0);

		GLES20.glUseProgram(mBlendProgram);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mBlendProgram);
		// Each handler binding is applied to the blend program, because this class's shader
		// program is the one built in prepare.
		for (UniformTextureBinding binding : mHandlerMap.keySet()) {
			binding.bindToProgram(mBlendProgram);
			GLRenderThread.checkGlError("Handler doWork");
		}
		// associate texture id to name in shader
		for (int i = 0; i < oesNameList.length; i++) {
			// Only the names u_texture0 and u_texture1, matched case-insensitively, are mapped and
			// all other names are skipped. The FBO loop runs after this one, so an FBO input with
			// the same name is attached to the same sampler afterwards.
			if (i >= oesTexIDList.length) break;
			// for private shader: fgBlendNormal.glsl, fgBlendColor.glsl, ...etc
			if(oesNameList[i].equalsIgnoreCase("u_texture0")){
				attach2DTex(mBlendProgram, "u_textureBackdrop", oesTexIDList[i]);
			}else if(oesNameList[i].equalsIgnoreCase("u_texture1")){
				attach2DTex(mBlendProgram, "u_textureSrc", oesTexIDList[i]);
			}
		}
		for (int i = 0; i < fboNameList.length; i++) {
			if (i >= fboTexIDList.length) break;
			// for private shader: fgBlendNormal.glsl, fgBlendColor.glsl, ...etc
			if(fboNameList[i].equalsIgnoreCase("u_texture0")){
				attach2DTex(mBlendProgram, "u_textureBackdrop", fboTexIDList[i]);
			}else if(fboNameList[i].equalsIgnoreCase("u_texture1")){
				attach2DTex(mBlendProgram, "u_textureSrc", fboTexIDList[i]);
			}
		}
		// set uniforms
		int uPMatrixLoc = GLES20.glGetUniformLocation(mBlendProgram, "u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(uPMatrixLoc, 1, false, projectionMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		int uVMatrixLoc = GLES20.glGetUniformLocation(mBlendProgram, "u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(uVMatrixLoc, 1, false, viewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		// for private shader: fgBlendNormal.glsl, fgBlendColor.glsl, ...etc
		// parameters in fgBlendXXX.glsl
		int fOpacityLoc = GLES20.glGetUniformLocation(mBlendProgram, "u_SrcOpacity");
		GLES20.glUniform1f(fOpacityLoc, mfOpacity);

		// Only the first shape is drawn; the constructor guarantees that the list holds one.
		mGLShapeList.get(0).drawWithMatrix(mBlendProgram, bRenderToFBO);
	}

	@Override
	public void prepare(Map<String, Object>param) {
		super.prepare(param);

		long startTime = (Long)param.get("startTime");
		long endTime = (Long)param.get("endTime");
		long timeUs = (Long)param.get("timeUs");
		float progressStart = (Float)param.get("progressStart");
		float progressEnd = (Float)param.get("progressEnd");

		mfProgress = (timeUs - startTime) / (float)(endTime - startTime) *
				(progressEnd - progressStart) + progressStart;
		FloatParam percentage = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
		// For example, a progress of 0.25 with range 0.8 and offset 0.1 becomes 0.25*0.8+0.1 =
		// 0.3.
		if (percentage != null) {
			mfProgress = mfProgress * percentage.getRange() + percentage.getOffset();
		}

		// for private shader: fgBlendNormal.glsl, fgBlendColor.glsl, ...etc
		FloatParam paramOpacity = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Src_Opacity");
		mfOpacity = paramOpacity.getValue();

		SelectionParam paramBlAmountMode = (SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Blending_Mode");
		final int nBlAmontMode = paramBlAmountMode.getSelectedIndex();
		// The program is rebuilt only when the mode changes, so shaders are not recompiled on
		// every frame.
		if (mPrevMode != nBlAmontMode) {
			// The old program is deleted and reset to -1 first, so if loading the new one throws,
			// draw skips instead of using a deleted program.
			if (mBlendProgram >= 0) {
				GLES20.glDeleteProgram(mBlendProgram);
				mBlendProgram = -1;
			}
			mPrevMode = nBlAmontMode;
			// Every blend shader is read from this one asset folder, and the mode index picks the
			// file name.
			String effectFilePName = "Effects/private_/ColorPreset1/";
			String fragmentFileName = effectFilePName;
			switch (nBlAmontMode) {
			case 0:// Normal
				fragmentFileName += "fgBlendNormal.glsl";
				break;
			case 1://Color
				fragmentFileName +="fgBlendColor.glsl";
				break;
			case 2:// Color Burn
				fragmentFileName +="fgBlendColorBurn.glsl";
				break;
			case 3:// Color Dodge
				fragmentFileName +="fgBlendColorDodge.glsl";
				break;
			case 4:// Darken
				fragmentFileName +="fgBlendDarken.glsl";
				break;
			case 5:// Darker Color
				fragmentFileName +="fgBlendDarkerColor.glsl";
				break;
			case 6:// Difference
				fragmentFileName +="fgBlendDifference.glsl";
				break;
			case 7:// Divide
				fragmentFileName +="fgBlendDivide.glsl";
				break;
			case 8:// Exclusion
				fragmentFileName +="fgBlendExclusion.glsl";
				break;
			case 9:// Hard Light
				fragmentFileName +="fgBlendHardLight.glsl";
				break;
			case 10:// Hard Mix
				fragmentFileName +="fgBlendHardMix.glsl";
				break;
			case 11:// Hue
				fragmentFileName +="fgBlendHue.glsl";
				break;
			case 12:// Lighten
				fragmentFileName +="fgBlendLighten.glsl";
				break;
			case 13:// Lighter Color
				fragmentFileName +="fgBlendLighterColor.glsl";
				break;
			case 14:// Linear Burn
				fragmentFileName +="fgBlendLinearBurn.glsl";
				break;
			case 15:// Linear Dodge
				fragmentFileName +="fgBlendLinearDodge.glsl";
				break;
			case 16:// Linear Light
				fragmentFileName +="fgBlendLinearLight.glsl";
				break;
			case 17:// Lumamatte
				fragmentFileName +="fgBlendLumamatte.glsl";
				break;
			case 18:// Luminosity
				fragmentFileName +="fgBlendLuminosity.glsl";
				break;
			case 19:// Multiply
				fragmentFileName +="fgBlendMultiply.glsl";
				break;
			case 20:// Overlay
				fragmentFileName +="fgBlendOverlay.glsl";
				break;
			case 21:// Pin Light
				fragmentFileName +="fgBlendPinLight.glsl";
				break;
			case 22:// Saturation
				fragmentFileName +="fgBlendSaturation.glsl";
				break;
			case 23:// Screen
				fragmentFileName +="fgBlendScreen.glsl";
				break;
			case 24:// Soft Light
				fragmentFileName +="fgBlendSoftLight.glsl";
				break;
			case 25:// Subtract
				fragmentFileName +="fgBlendSubtract.glsl";
				break;
			case 26:// Vivid Light
				fragmentFileName +="fgBlendVividLight.glsl";
				break;
			// Any index outside 0..26 falls back to the normal blend shader.
			default:
				fragmentFileName +="fgBlendNormal.glsl";
				break;
			}

			// The fragment source comes from the effect's resources, while the vertex shader is
			// produced by loadVertexShader.
			String strFragment = ShaderLoader.readAsset(mGLFX.getResources(), fragmentFileName);
			int VertexShaderObject = 0;
			int FragmentShaderObject = 0;
			// The finally block deletes both shader objects whether or not linking succeeds. GL
			// defers deleting a shader that is attached to a program, and a stage that was never
			// loaded stays 0, which glDeleteShader ignores.
			try {
				VertexShaderObject = loadVertexShader("vertex", "");
				FragmentShaderObject = loadShader(GLES20.GL_FRAGMENT_SHADER, strFragment);
				mBlendProgram = linkProgram(VertexShaderObject, FragmentShaderObject);
			}
			finally{
				if (VertexShaderObject >= 0) {
					GLRenderObject.debugLog("releaseResource: VertexShaderObject=%d", VertexShaderObject);
					GLES20.glDeleteShader(VertexShaderObject);
				}
				
				if (FragmentShaderObject >= 0) {
					GLRenderObject.debugLog("releaseResource: FragmentShaderObject=%d", FragmentShaderObject);
					GLES20.glDeleteShader(FragmentShaderObject);
				}
			}
		}
	}

	@Override
	public void release() {
		// Frees only the blend program and leaves it at -1, so a second call does nothing.
		if (mBlendProgram >= 0) {
			GLES20.glDeleteProgram(mBlendProgram);
			mBlendProgram = -1;
		}
	}

}
