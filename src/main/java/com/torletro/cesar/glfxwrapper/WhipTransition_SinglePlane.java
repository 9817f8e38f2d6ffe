/*
 * Base class for transitions drawn on one plane, where several time-shifted samples of an affine
 * texture transform are averaged into motion blur. prepare turns the clip's timing into this
 * frame's start and current progress, then calls the subclass's updateMotionParameters to fill the
 * six coefficient arrays and the sample count. drawRenderObj binds the output target and input
 * textures, uploads the matrices, progress, count and arrays, lets updateUniforms add
 * per-transition values, and draws the plane. prepare must therefore run before each draw, and
 * subclass shaders must declare their arrays with at least _MAX_SAMPLE_COUNT_FOR_PRODUCTION
 * entries.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.util.Log;

import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class WhipTransition_SinglePlane extends GLRenderObject {
	// Variables
	public int mTextureWrapMode;
	/**
	 * A value of zero or less means prepare applies no duration cap.
	 */
	public long m_lMaxTransitionDuration = -1; // microseconds
	/**
	 * Holds the preview limit until prepare replaces it through getMaxSampleCount.
	 */
	public int mMaxSampleCount = _MAX_SAMPLE_COUNT_FOR_PREVIEW;

	public float m_fStartProgress;
	public float m_fProgress;
	/**
	 * Number of leading array entries that are valid; drawRenderObj uploads only these, and the
	 * shader loops this many times.
	 */
	public int m_sampleCount;

	// Buffers for motion parameters
	public float[] m_X_Scale = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
	/**
	 * Arrays are sized for the largest count so preview and production share them; entry i of the
	 * six arrays gives sample i's map x' = X_Scale*x + X_Skew*y + X_Translate, y' = Y_Skew*x +
	 * Y_Scale*y + Y_Translate.
	 */
	public float[] m_X_Skew = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
	public float[] m_X_Translate = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
	public float[] m_Y_Skew = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
	public float[] m_Y_Scale = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
	public float[] m_Y_Translate = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];

	// Common shader definition
	public static final String COMMON_VERTEX =
        "attribute vec4 a_position;\n" +
        "attribute vec2 a_texCoords;\n" +
        "uniform mat4 u_MMatrix;\n" +
        "uniform mat4 u_VMatrix;\n" +
        "uniform mat4 u_PMatrix;\n" +
        "varying vec2 v_texCoords;\n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;\n" +
        "    v_texCoords = a_texCoords;\n" +
        "}";

	// Sampling setting
	public static final int _MAX_SAMPLE_COUNT_FOR_PREVIEW = 10;
	/**
	 * Must not exceed the uniform array length declared in the fragment shaders, which is 30 in
	 * both subclasses here.
	 */
	public static final int _MAX_SAMPLE_COUNT_FOR_PRODUCTION = 30;

	// Constructor
	public WhipTransition_SinglePlane(Map<String, Object> params) {
		super(params);

		// Plane params
		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		// The effect's crop and rotation parameters shape the single plane this object draws.
		builder.setBounds(mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		builder.setRotation(mGLFX.getParameter("rotateAngleX"),
				mGLFX.getParameter("rotateAngleY"),
				mGLFX.getParameter("rotateAngleZ"));
		mGLShapeList.add(builder.build());

		// init runs here, before any subclass field initializers, so an override may only assign
		// subclass fields that have no initializer of their own.
		init();
	}

//=========================================================================
// <editor-fold desc="Interface implementation">
	@Override
	public void drawRenderObj(Map<String, Object> renderProperties) {
		boolean renderToFBO = (boolean)renderProperties.get("renderToFBO");
		String[] oesNameList = (String[])renderProperties.get("oesNameList");
		int[] oesTexIDList = (int[])renderProperties.get("oesTexIDList");
		String[] fboNameList = (String[])renderProperties.get("fboNameList");
		int[] fboTexIDList = (int[])renderProperties.get("fboTexIDList");
		float[] projectionMatrix = (float[])renderProperties.get("projectionMatrix");
		float[] viewMatrix = (float[])renderProperties.get("viewMatrix");
		String renderMode = (String)renderProperties.get("renderMode");

		// A program id of -1 means no usable program, so the call draws nothing.
		if (mProgramObject == -1) {
			return;
		}

		// render to FBO or screen
		if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
			// FBO output is cleared to opaque black first, so fragments that average to zero
			// appear black.
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			GLES20.glClearColor(0, 0, 0, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
		}
		GLRenderThread.setActiveCount(0);
		GLES20.glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

		// custom setting handler(s)
		Set<UniformTextureBinding> handlerSet = mHandlerMap.keySet();

		for (UniformTextureBinding handler : handlerSet) {
			handler.bindToProgram(mProgramObject);
			GLRenderThread.checkGlError("Handler doWork", new Object[0]);
		}

		// inputs (Texture only)
		for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; ++i) {
			// Names and ids are paired by index, and entries beyond the shorter list are ignored;
			// the wrap mode is applied to GL_TEXTURE_2D after each attach.
			attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mTextureWrapMode);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mTextureWrapMode);
		}
		for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; ++i) {
			attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mTextureWrapMode);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mTextureWrapMode);
		}

		// update common uniforms
		int uniform = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniformMatrix4fv(uniform, 1, false, projectionMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniformMatrix4fv(uniform, 1, false, viewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);

		// set time shifting params
		uniform = GLES20.glGetUniformLocation(mProgramObject, "fProgress");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniform1f(uniform, m_fProgress);
		GLRenderThread.checkGlError("glUniform1f", new Object[0]);

		// set motion parameters
		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_sampleCount");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		// The shader divides by this count, and getSampleCount keeps it at 1 or more.
		GLES20.glUniform1i(uniform, m_sampleCount);
		GLRenderThread.checkGlError("glUniform1i", new Object[0]);

		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_X_Scale");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		// Passing m_sampleCount as the count uploads only the leading entries filled by
		// updateMotionParameters.
		GLES20.glUniform1fv(uniform, m_sampleCount, m_X_Scale, 0);
		GLRenderThread.checkGlError("glUniform1fv", new Object[0]);

		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_X_Skew");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniform1fv(uniform, m_sampleCount, m_X_Skew, 0);
		GLRenderThread.checkGlError("glUniform1fv", new Object[0]);

		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_X_Translate");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniform1fv(uniform, m_sampleCount, m_X_Translate, 0);
		GLRenderThread.checkGlError("glUniform1fv", new Object[0]);

		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_Y_Skew");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniform1fv(uniform, m_sampleCount, m_Y_Skew, 0);
		GLRenderThread.checkGlError("glUniform1fv", new Object[0]);

		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_Y_Scale");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniform1fv(uniform, m_sampleCount, m_Y_Scale, 0);
		GLRenderThread.checkGlError("glUniform1fv", new Object[0]);

		uniform = GLES20.glGetUniformLocation(mProgramObject, "u_Y_Translate");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		GLES20.glUniform1fv(uniform, m_sampleCount, m_Y_Translate, 0);
		GLRenderThread.checkGlError("glUniform1fv", new Object[0]);

		// special uniforms (per-transition custom settings)
		updateUniforms();

		// render
		for (QuadRenderer shape : mGLShapeList) {
			shape.drawWithMatrix(mProgramObject, renderToFBO);
			GLRenderThread.checkGlError("draw shape:", new Object[0]);
		}
	}
// </editor-fold>


	public int getSampleCount(float fStartProgress, float fProgress, float fProgressInc) {
		// Scales the maximum by the fraction of one frame step covered and rounds; e.g. max 10
		// with step 0.05 and span 0.05 gives 10, while a span of 0.03 gives 6.5, truncated to 6.
		int samplesCount = (int)(mMaxSampleCount * (fProgress - fStartProgress)/fProgressInc + 0.5f);

		if (samplesCount > mMaxSampleCount) {
			samplesCount = mMaxSampleCount;
		} else if (samplesCount < 1) {
			// A zero span, as when progress is pinned before the start or after the end, would
			// give 0; raising it to 1 avoids a zero divisor in the shader.
			samplesCount = 1;
		}

		return samplesCount;
	}

//=========================================================================
// <editor-fold desc="To-be-implemented methods">
	public void init() {
		// Mirrored repeat, which drawRenderObj applies to each input texture.
		mTextureWrapMode = GLES20.GL_MIRRORED_REPEAT;
	}

	/**
	 * Implementations must set m_sampleCount and fill that many leading entries of each of the six
	 * arrays.
	 */
	public abstract void updateMotionParameters(float fStartProgress, float fProgress, float fProgressInc);

	public void updateUniforms() {
	}

	public String getVertexShaderCode() {
		return COMMON_VERTEX;
	}

    public abstract String getFragmentShaderCode();

	public int getMaxSampleCount(boolean bIsProduction) {
		return (bIsProduction ? _MAX_SAMPLE_COUNT_FOR_PRODUCTION : _MAX_SAMPLE_COUNT_FOR_PREVIEW);
	}

    @Override
    public int loadVertexShader(String strCommonHeader, String strVertexShaderCode) {
        // The caller's vertex code is placed before the shared vertex shader.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, strVertexShaderCode
                                + getVertexShaderCode());
        if (vertexShader == 0) {
            debugError("loadShaderAndLinkProgram: invalid vertexShaders");
            return 0;
        }

        return vertexShader;
    }

    @Override
    public int loadFragmentShader(String strCommonHeader, String strFragmentShaderCode) {
        // The shader source is assembled as the caller's code, then an optional define when the
        // input is an external OES texture, then the subclass shader.
        String strShaderCode = strFragmentShaderCode
                    + (mExternalOESTexure ? "#define INPUT_IS_OES_TEXTURE \n" : "")
                    + getFragmentShaderCode();

        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, strShaderCode);
        if (fragmentShader == 0) {
            Log.e(TAG, "loadShaderAndLinkProgram: invalid fragmentShader");
            return 0;
        }

        return fragmentShader;
    }
// </editor-fold>

	@Override
	public void prepare(Map<String, Object> renderProperties) {
		super.prepare(renderProperties);

		// All times here are in microseconds.
		long startTime = (long)renderProperties.get("startTime");
		long endTime = (long)renderProperties.get("endTime");
		long est = (long)renderProperties.get("timeUs");
		long prd = (long)renderProperties.get("frameDurationUs");
		float fActiveStartPoint = (float)renderProperties.get("progressStart");
		float fActiveEndPoint = (float)renderProperties.get("progressEnd");

		boolean isProduction = (boolean)renderProperties.get("isProduction");
		mMaxSampleCount = getMaxSampleCount(isProduction);
		// the percentage parameter, when present, overrides the active range
		FloatParam floatParam = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
		if (floatParam != null) {
			fActiveStartPoint = floatParam.getOffset();
			fActiveEndPoint = fActiveStartPoint + floatParam.getRange();
		}
		// Stretches the window so the active progress range maps onto it; e.g. 0..1000 with an
		// active range of 0.25–0.75 becomes -500..1500.
		long t1 = endTime - startTime;
		float f1 = fActiveEndPoint - fActiveStartPoint;
		// When the range is empty or inverted, the times are left unchanged.
		if(f1>0) {
			endTime += t1*(1-fActiveEndPoint)/f1;
			startTime -= t1*fActiveStartPoint/f1;
		}

		long fx_t_end = (endTime - startTime);

		if (m_lMaxTransitionDuration > 0 && fx_t_end > m_lMaxTransitionDuration) {
			// Centres the capped window; e.g. a span of 1,000,000 with a cap of 400,000 moves the
			// start by 300,000.
			startTime += (fx_t_end - m_lMaxTransitionDuration) / 2;
			endTime = startTime + m_lMaxTransitionDuration;

			fx_t_end = (endTime - startTime);
		}
		long fx_t_est = (est - startTime);
		// The progress covered by one frame, which is also the reference span for getSampleCount.
		float fProgressInc = (float)prd / (float)fx_t_end;

		// Outside the window, start and current progress are pinned together, giving one sample
		// and no blur.
		if (est < startTime) {
			m_fStartProgress = 0;
			m_fProgress = 0;
		} else if (est > endTime) {
			m_fStartProgress = 1;
			m_fProgress = 1;
		} else {
			m_fProgress = (float)fx_t_est / (float)fx_t_end;
			// Progress one frame earlier, clamped at 0 so the first frame only blurs back to the
			// start.
			m_fStartProgress = m_fProgress - fProgressInc;
            if (m_fStartProgress < 0) {
                m_fStartProgress = 0;
            }
		}

		updateMotionParameters(m_fStartProgress, m_fProgress, fProgressInc);
	}

//=========================================================================
// <editor-fold desc="Utilities">

	public static final String TAG = WhipTransition_SinglePlane.class.getSimpleName();
	public static final boolean DEBUG_LOG = false;

	public static void debugLog(String format, Object... args) {
		// DEBUG_LOG is a constant false, so this branch never formats or logs.
		if (DEBUG_LOG) {
			Log.d(TAG, String.format(Locale.US, format, args));
		}
	}

	public static void debugError(String format, Object... args) {
		// Logs unconditionally, formatting with Locale.US.
		Log.e(TAG, String.format(Locale.US, format, args));
	}

// </editor-fold>
}
