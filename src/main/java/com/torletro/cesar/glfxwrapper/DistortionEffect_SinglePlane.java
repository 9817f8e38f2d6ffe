package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.util.Log;

import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Locale;
import java.util.Map;

/**
 * A subclass of GLRenderObject to provide an abstract implementation of effects
 * which distort the entire screen and ignore spatiality.
 *
 * In practice, you'll need not worry about:
 * 	Binding output FBO
 *	Binding output FBO Texture
 *	Binding FBO Texture
 *	Binding keyframe Textures
 *	Sending common MVP matrices
 *	Drawing single plane shape
 *  
 * In practice, you'll need consider:
 * 	Updating uniform values
 * 
 * You can almost get away with overriding only getFragmentShaderCode()
 */
public abstract class DistortionEffect_SinglePlane extends GLRenderObject {
	/**
	 * Same source that getVertexShaderCode() returns.
	 */
	public static final String			COMMON_VERTEX = "attribute vec4 a_position;\nattribute vec2 a_texCoords;\nuniform mat4 u_MMatrix;\nuniform mat4 u_VMatrix;\nuniform mat4 u_PMatrix;\nvarying vec2 v_texCoords;\nvoid main()\n{\n    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;\n    v_texCoords = a_texCoords;\n}";
	public static final boolean  		DEBUG_LOG = false; // print the debug log
	public static final String			TAG = DistortionEffect_SinglePlane.class.getSimpleName();
	
	public int mMaxSampleCount = _MAX_SAMPLE_COUNT_FOR_PREVIEW;
	public static final int 			_MAX_SAMPLE_COUNT_FOR_PREVIEW	= 10;	// max sample count for preview
	public static final int 			_MAX_SAMPLE_COUNT_FOR_PRODUCTION= 30;	// max sample count for production
	
	public int							mTextureWrapModeX;			// default wrap mode for texture x
	public int							mTextureWrapModeY;			// default wrap mode for texture y
	public int							m_sampleCount;
	/**
	 * Both arrays are sized for the production maximum, so any m_sampleCount up to 30 fits the
	 * uniform uploads below.
	 */
	public float						m_DistortionProgress[] = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
	public float						m_TotalProgress[] = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
	
	public DistortionEffect_SinglePlane(Map<String, Object> glfx) {
		super(glfx);
		mGLShapeList.add(new Plane.PlaneBuilder()
				.setBounds(mGLFX.getParameter("cropLeft"),
						mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"),
						mGLFX.getParameter("cropHeight"))
				.setRotation(mGLFX.getParameter("rotateAngleX"), 
						mGLFX.getParameter("rotateAngleY"), 
						mGLFX.getParameter("rotateAngleZ"))
				.build());
		// Runs from the constructor, so a subclass override executes before that subclass's own
		// field initializers.
		init();
	}
	
	public void init() {
		// Mirrored repeat makes distorted coordinates outside 0..1 reflect the image back instead
		// of smearing its edge.
		mTextureWrapModeX = GLES20.GL_MIRRORED_REPEAT;
		mTextureWrapModeY = GLES20.GL_MIRRORED_REPEAT;
	}
	
	/**
	 * You will likely need not worry about:
	 * 	Binding output FBO
	 *	Binding output FBO Texture
	 *	Binding FBO Texture
	 *	Binding keyframe Textures
	 *	Sending common MVP matrices
	 *	Drawing single plane shape
	 *  
	 * You will likely need consider:
	 * 	Updating uniform values
	 */
	@Override
	public void drawRenderObj(Map<String, Object> data) {
		// Should this texture be rendered to an output fbo that can be used as input fbo elsewhere?
		boolean renderToFBO = (Boolean) data.get("renderToFBO");
		// Keyframes
		String[] oesNameList = (String[]) data.get("oesNameList");
		int[] oesTexIDList = (int[]) data.get("oesTexIDList");
		// FBOs
		String[] fboNameList = (String[]) data.get("fboNameList");
		int[] fboTexIDList = (int[]) data.get("fboTexIDList");
		float[] projectionMatrix = (float[]) data.get("projectionMatrix");
		float[] viewMatrix = (float[]) data.get("viewMatrix");
		String renderMode = (String) data.get("renderMode");
		
		if (mProgramObject == -1) {
			return;
		}
		
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			// set the framebuffer
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			// set the primary frame buffer
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
		}
		
		GLRenderThread.setActiveCount(0); 
		
		// Tells OpenGL to use this program when rendering.
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d",
				mProgramObject);

		// Iterate over the UniformTextureBindings of mGLFX and bind textures into shader sampler handler
		for (UniformTextureBinding handler : mHandlerMap.keySet()) {
			handler.bindToProgram(mProgramObject);
			GLRenderThread.checkGlError("Handler doWork");
		}
		
		// bind keyframe texture  
		for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
			attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mTextureWrapModeX);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mTextureWrapModeY); 
		}
		
		// bind FBO texture 
		for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
			// These apply to whatever texture is bound to GL_TEXTURE_2D on the current active
			// unit, right after the attach.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mTextureWrapModeX);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mTextureWrapModeY);
		}
		
		// Pass projection matrix to the live shader.
		int pMatrixHandle = GLES20.glGetUniformLocation(mProgramObject,
				"u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(pMatrixHandle, 1, false,
				projectionMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		// Pass view matrix to the live shader.
		int vMatrixHandle = GLES20.glGetUniformLocation(mProgramObject,
				"u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(vMatrixHandle, 1, false, viewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");
		

		// Pass # of sample count
		int sampleCountHandle = GLES20.glGetUniformLocation(mProgramObject, "u_sampleCount");
		GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1i(sampleCountHandle, m_sampleCount);
        GLRenderThread.checkGlError("glUniform1i");
        
		// Pass total progress of each sampling frame
		int totalProgressHandle = GLES20.glGetUniformLocation(mProgramObject, "u_totalProgress");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// Uploads m_sampleCount entries, so the subclass must keep it between 1 and the array
		// length.
		GLES20.glUniform1fv(totalProgressHandle, m_sampleCount, m_TotalProgress, 0);
		GLRenderThread.checkGlError("glUniform1fv");

		// Pass distortion progress of each sampling frame
		int distortionProgressHandle = GLES20.glGetUniformLocation(mProgramObject, "u_distortionProgress");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniform1fv(distortionProgressHandle, m_sampleCount, m_DistortionProgress, 0);
		GLRenderThread.checkGlError("glUniform1fv");
		
		// Subclass uniforms are set after glUseProgram and the common uniforms, and before the
		// shapes are drawn.
		updateUniforms();

		// Draw every shape
		for (QuadRenderer shape : mGLShapeList) {
			shape.drawWithMatrix(mProgramObject, renderToFBO);
			GLRenderThread.checkGlError("draw shape:");
		}
	}

	/**
	 * To be implemented if additional information is required for uniforms to
	 * be updated.
	 */
	public void updateUniforms() {
		
	}

	@Override
	public int loadVertexShader(String strVMemIping, String strFMemIping) {
		// default vertex and fragment programs
		String vertexShaderCode = getVertexShaderCode();
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, strFMemIping +
				vertexShaderCode);
		// A shader ID of 0 means compilation failed; callers receive 0.
		if (vertexShader == 0) {
			debugError("loadShaderAndLinkProgram: invalid vertexShaders");
			return 0;
		}
		return vertexShader;
	}
	
	@Override
	public int loadFragmentShader(String strVMemIping, String strFMemIping) {
		StringBuilder strFShaderCode = new StringBuilder();
		
		strFShaderCode.append(strFMemIping);
		
		// Mark OES texture input for the shader
		if (mExternalOESTexure) {
			strFShaderCode.append("#define INPUT_IS_OES_TEXTURE \n");
		}
		
		// default vertex and fragment programs
		String fragmentShaderCode = getFragmentShaderCode();
		strFShaderCode.append(fragmentShaderCode);
		
		int mFragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, strFShaderCode.toString());
		
		if (mFragmentShader == 0) {
			Log.e(TAG, "loadShaderAndLinkProgram: invalid fragmentShader");
			return 0;
		}
		
		return mFragmentShader;
	}

	/**
	 * To be implemented by subclasses, providing the fragment shader code.
	 */
	public abstract String getFragmentShaderCode();
	
	/**
	 * If necessary, this can be overridden by deriving classes for use of a custom vertex shader.
	 */
	public String getVertexShaderCode() {
		return "attribute vec4 a_position;\n" +
			// Per-vertex texture coordinate information we will pass in.
			"attribute vec2 a_texCoords;\n" +
			// Model matrix
			"uniform mat4 u_MMatrix;\n" +
			// View matrix
			"uniform mat4 u_VMatrix;\n" +
			// Projection matrix
			"uniform mat4 u_PMatrix;\n" +
			"varying vec2 v_texCoords;\n" +
			"void main()\n" +
			"{\n" +
			// Calculate the vertex's final position obviously based upon where we
			// want to draw in the scene via model, view, projection and a_position
			"    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;\n" +
			// Pass through value
			"    v_texCoords = a_texCoords;\n" +
			"}";
	}

	/** Override this method in subclasses to do custom OpenGL ES initialization. */
	public void initGLResources() {
	}

	/** Override this method to do custom OpenGL ES teardown. */
	public void releaseGLResources() {
	}
	
	/**
	 * To be implemented by subclasses to compute the distortion parameters
	 * for the given frame.
	 */
	public abstract void updateDistortionParameters(long frameTimeUs, long effectStartTimeUs, long effectEndTimeUs,
			long frameDurationUs, float progressStart, float progressEnd);
	
	/**
	 * Return a progress floating value for the given frame time, which is normalized into
	 * the start time and end time of an effect.
	 */
	public float getCurrentProgress(long frameTimeUs,
			long effectStartTimeUs, long effectEndTimeUs,
			float fStartProgress, float fEndProgress) {
		// No clamping is applied. For example, start 1,000,000, end 3,000,000 and frame 1,500,000
		// over 0..1 give 0.25. Frames outside the window give values outside the range, and equal
		// start and end times give NaN or infinity.
		float fCurrentProgress =
			fStartProgress + 
			(float) (frameTimeUs - effectStartTimeUs) / (effectEndTimeUs - effectStartTimeUs)
			* (fEndProgress - fStartProgress);
		return fCurrentProgress;
	}

	/**
	 * A data holder for the start and stop progress of a frame and the ratio
	 * of the frame duration to the effect duration.
	 */
	protected class FrameProgress {
		public float m_fFrameDurationToProgressRatio;
		public float m_fStartProgress;
		public float m_fStopProgress;

		public FrameProgress() {
		}
	}
	
	public FrameProgress getFrameProgress(long frameTimeUs,
			long effectStartTimeUs, long effectEndTimeUs,
			long frameDurationUs, long effectMaxTimeUs) {
		FrameProgress frameProgress = new FrameProgress();
		long effectDurationUs = effectEndTimeUs - effectStartTimeUs;
		// Caps the window at effectMaxTimeUs and keeps it centered. For example, a 4,000,000 us
		// effect with a 2,000,000 us cap uses 1,000,000..3,000,000. A cap of 0 or less disables
		// this.
		if (effectMaxTimeUs > 0 && effectDurationUs > effectMaxTimeUs) {
			effectStartTimeUs += (effectDurationUs - effectMaxTimeUs)/2;
			effectEndTimeUs = effectStartTimeUs + effectMaxTimeUs;
			effectDurationUs = effectMaxTimeUs;
		}

		// Fraction of the effect that one frame spans, for example 33000 / 1,000,000 = 0.033.
		frameProgress.m_fFrameDurationToProgressRatio = frameDurationUs / (float) effectDurationUs;

		if (frameTimeUs < effectStartTimeUs) {
			frameProgress.m_fStopProgress = 0;
			frameProgress.m_fStartProgress = 0;
		} else if (frameTimeUs > effectEndTimeUs) {
			frameProgress.m_fStopProgress = 1;
			frameProgress.m_fStartProgress = 1;
		} else {
			// Stop is the frame's position and start is one frame earlier, clamped at 0. For
			// example, 500,000 into 1,000,000 gives stop 0.5 and start 0.467.
			frameProgress.m_fStopProgress = (float) (frameTimeUs - effectStartTimeUs) / effectDurationUs;
			frameProgress.m_fStartProgress = frameProgress.m_fStopProgress - frameProgress.m_fFrameDurationToProgressRatio;
			if (frameProgress.m_fStartProgress < 0) frameProgress.m_fStartProgress = 0;
		}
		return frameProgress;
	}
	
	public int getSampleCount(float fStartProgress, float fStopProgress, float frameDurationToProgressRatio) {
		// A full frame interval gives the maximum; intervals clipped at 0 give fewer. For example,
		// max 10, span 0.01 and ratio 0.033 give (int)(3.03 + 0.5) = 3. A ratio of 0 yields NaN
		// (cast to 0) or infinity (cast to Integer.MAX_VALUE), and both are clamped.
		int sampleCount = (int)(mMaxSampleCount * (fStopProgress - fStartProgress) / frameDurationToProgressRatio + 0.5f);
		if (sampleCount > mMaxSampleCount) {
			sampleCount = mMaxSampleCount;
		}
		else if (sampleCount < 1) {
			sampleCount = 1;
		}
		return sampleCount;
	}
	
	// Calculate max sample counts by isProduction
	public int getMaxSampleCount(boolean isProduction) {
		return (isProduction) ? _MAX_SAMPLE_COUNT_FOR_PRODUCTION : _MAX_SAMPLE_COUNT_FOR_PREVIEW;
	}
	
	@Override
	public void prepare(Map<String, Object> data) {
		// Update all animation relative values
		
		super.prepare(data);
		
		long effectStartTimeUs = (Long)data.get("startTime");
		long effectEndTimeUs = (Long)data.get("endTime");
		long frameTimeUs = (Long)data.get("timeUs");
		
		// Fall back to 33000 us when no frame duration is given
		long frameDurationUs = (data.containsKey("frameDurationUs")) ? (Long)data.get("frameDurationUs") : 33000L;
		float fStartProgress = (Float)data.get("progressStart");
		float fEndProgress = (Float)data.get("progressEnd");
		
		boolean isProduction = (data.containsKey("isProduction")) ? (boolean)data.get("isProduction") : false;
		
		// Set before updateDistortionParameters so subclasses sample against the current limit.
		mMaxSampleCount = getMaxSampleCount(isProduction);
		
		updateDistortionParameters(frameTimeUs, effectStartTimeUs, effectEndTimeUs, 
				frameDurationUs, fStartProgress, fEndProgress); // get the parameters for distortion rendering.
	}

	@Override
	public void release() {
		super.release();
		releaseGLResources();
	}

	@Override
	public void init(Map<String, Object> args) {
		// Subclass resources are created after the base init and released after the base release.
		super.init(args);
		initGLResources();
	}
	
	public static void debugLog(String tag, Object... args) {
	}
	
	public static void debugError(String tag, Object... args) {
		// Locale.US keeps number formatting independent of the device locale; tag is used as the
		// format string.
		Log.e(TAG, String.format(Locale.US, tag, args));
	}
}
