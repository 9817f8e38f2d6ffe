/*
 * Pulses the frame toward a solid gray level, built on the continuous glitch base with bounce
 * easing. For each sample, the shader adds (u_solidColor - 0.5)*2*progress to RGB and averages the
 * results. getMaxSampleCount allows one sample.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class GlitchEffect_BlackOut extends GlitchEffect_ContinuousBase {
	
	public GlitchEffect_BlackOut(Map<String, Object> args) {
		super(args);
	}

	/**
	 * With u_solidColor 0 and progress 1, every channel drops by 1 and the frame goes black; 1
	 * would push it toward white instead. Alpha comes from the frame unchanged.
	 */
	public static final String FRAGMENT_BLACKOUT_FX = 		      		 
		  "#extension GL_OES_EGL_image_external : require\n"
		 +"precision highp float;\n"
		 +"varying vec2 v_texCoords;\n"
		 +"uniform sampler2D u_texture0;\n"
		 +"uniform int u_sampleCount;\n"
		 +"uniform float u_totalProgress[30];\n"
		 +"uniform float u_distortionProgress[30];\n"
		 +"uniform float u_solidColor;\n"
		 +"\n"
		 +"void main(){\n"
		 +"    vec4 color = vec4(0.0);\n"
		 +"\n"
		 +"    for ( int i = 0; i < u_sampleCount; i++ ) {\n"
		 +"        vec4 frameColor = texture2D(u_texture0, v_texCoords);\n"
		 +"        float ratio = u_distortionProgress[i];\n"
		 +"        frameColor.r = frameColor.r + ( u_solidColor - 0.5 ) * ratio * 2.0;\n"
		 +"        frameColor.g = frameColor.g + ( u_solidColor - 0.5 ) * ratio * 2.0;\n"
		 +"        frameColor.b = frameColor.b + ( u_solidColor - 0.5 ) * ratio * 2.0;\n"
		 +"        color += frameColor;\n"
		 +"    }\n"
		 +"\n"
		 +"    color /= float(u_sampleCount);\n"
		 +"    gl_FragColor = color;\n"
		 +"}";
	
	/**
	 * Target level, where 0 means black. It is pushed as u_solidColor on every updateUniforms
	 * call.
	 */
	public float m_fSolidColor;
	
	@Override
	public void init() {
		// The base init runs first, so the values below replace its defaults.
		super.init();
		
		m_lSurgeBase = 1000000;
		m_lSurgeGap = 800000L;
		m_fSurgeRatioBase = 0.0f;
		
		m_easeFunction1 = new EaseFunction.BounceEaseIn();
		m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.BounceEaseIn());
		
		m_fSolidColor = 0.0f;
	}
	
	@Override
	public void updateUniforms() {
		super.updateUniforms();
		
		int loc = GLES20.glGetUniformLocation(mProgramObject, "u_solidColor");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniform1f(loc , m_fSolidColor);
		GLRenderThread.checkGlError("glUniform2f");
	}
	
	@Override
	public String getFragmentShaderCode() {
		return FRAGMENT_BLACKOUT_FX;
	}
	
	@Override
	public int getMaxSampleCount(boolean isViewingMode) {
		return 1;
	}

}
