/*
 * Describes a video stabilization render effect. It returns a vertex and fragment shader pair that
 * leave the image unchanged. It also holds the stabilizer settings (data file name, cut level,
 * maximum angle, compare mode), a time warp and the last sample time. These are public mutable
 * fields, also reachable through getters and setters.
 */
package com.torletro.stabilizer;

import glfx.param.Effect;
import app.render.TimeWarp;

public class StabilizerGLFX extends Effect {
	/**
	 * The sampler type is chosen by whether INPUT_IS_OES_TEXTURE is defined when the shader is
	 * built: an external OES texture if so, otherwise a regular 2D texture; the sampled color is
	 * written out unmodified.
	 */
	public static final String		FRAGMENT_Stabilizer =
"#ifdef INPUT_IS_OES_TEXTURE \n" +
"#extension GL_OES_EGL_image_external : require\n" +
"uniform samplerExternalOES u_texture0;\n" +
"#else \n" +
"uniform sampler2D u_texture0;\n" +
"#endif \n" +
"\n" +
"precision highp float;\n" +
"varying vec2 v_texCoords;\n" +
"\n" +
"void main(void)\n" +
"{\n" +
"	// Return order -- float4(B, G, R, A)\n" +
"	// f4.x = R , f4.y = G , f4.z = B , f4.w = A\n" +
"\n" +
"	gl_FragColor = texture2D(u_texture0, v_texCoords);\n" +
"}";

	/**
	 * The position is transformed by the model, view and projection matrices, applied right to
	 * left; texture coordinates go to the fragment stage as they are.
	 */
	public static final String		VERTEX_Stabilizer =
"precision highp float;\n" +
"attribute vec4 a_position;\n" +
"attribute vec2 a_texCoords;\n" +
"uniform mat4 u_MMatrix;\n" +
"uniform mat4 u_VMatrix;\n" +
"uniform mat4 u_PMatrix;\n" +
"varying vec2 v_texCoords;\n" +
"\n" +
"void main()\n" +
"{\n" +
"	gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;\n" +
"	v_texCoords = a_texCoords;\n" +
"}";

	@Override
	public String getFragmentShaderCode(String effectKey)
	{
		// The effect key is not consulted, so every key gets the same shader source.
		return FRAGMENT_Stabilizer;
	}

	@Override
	public String getVertexShaderCode(String effectKey)
	{
		return VERTEX_Stabilizer;
	}

	@Override
	public String getLocalizedName() {
		return "StabilizerGLFX";
	}

	public String	mStabilizerDataFileName;
	public int		mCutLevel;
	public float	mMaxAngle;
	public boolean	mCompareMode;
	/**
	 * Holds -1 until setLastSampleTime is called.
	 */
	public long	mLastSampleTime = -1;
	public TimeWarp mCutTimewarp;

	/**
	 * Constructor of GLFX
	 * @param binDataFileName stabilizer data file
	 * @param cutLevel stabilization cut level
	 * @param maxAngle maximum rotation angle
	 * @param cutTimewarp maps sample time to media time
	 * @param compareMode stabilization compare mode
	 */
	public StabilizerGLFX(String binDataFileName, int cutLevel, float maxAngle, TimeWarp cutTimewarp, boolean compareMode) {
		super("StabilizerGLFX", "0", "private_", null, null, null, null, null, null, null, false);
		mStabilizerDataFileName = binDataFileName;
		mCutLevel = cutLevel;
		mMaxAngle = maxAngle;
		mCutTimewarp = cutTimewarp;
		mCompareMode = compareMode;
	}
	
	public long getLastSampleTime() {
		return mLastSampleTime;
	}
	
	public long getMediaTime(long sampleTime) {
		// Delegates to whatever time warp mCutTimewarp holds, so a null time warp there makes this
		// throw NullPointerException.
		return mCutTimewarp.getMediaTime(sampleTime);
	}
	
	public boolean getStabilizationCompareMode() {
		return mCompareMode;
	}
	
	public int getStabilizationCutLevel() {
		return mCutLevel;
	}
	
	public float getStabilizationMaxAngle() {
		return mMaxAngle;
	}
	
	public String getStrbilizationDataFileName() {
		return mStabilizerDataFileName;
	}
	
	public void setLastSampleTime(long time) {
		mLastSampleTime = time;
	}
	
	public void setStabilizationCompareMode(boolean compareMode) {
		mCompareMode = compareMode;
	}
	
	public void setStabilizationCutLevel(int cutLevel) {
		mCutLevel = cutLevel;
	}
	
	public void setStabilizationMaxAngle(float maxAngle) {
		mMaxAngle = maxAngle;
	}
}
