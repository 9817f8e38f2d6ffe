/*
 * A chromatic-aberration glitch built on the continuous glitch base. init sets the surge timing,
 * the ratio and the two easing curves. updateUniforms adds the strength parameter after the base
 * has uploaded its own uniforms. The fragment shader averages up to u_sampleCount samples, taking
 * red from a copy shifted one way and green and blue from a copy shifted the other. With no
 * samples it passes the frame through unchanged.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import app.gl.render.GLRenderThread;

import java.util.Map;

public class GlitchEffect_Aberration extends GlitchEffect_ContinuousBase {
	
	public GlitchEffect_Aberration(Map<String, Object> args) {
		super(args);
	}
			 
	/**
	 * The shift is distortionProgress*0.05*strength in texture units. For example, progress 1 and
	 * strength 1 sample red at +0.05 and green/blue at -0.05 of the width. The arrays hold 30
	 * entries, more than the 2 samples getMaxSampleCount allows.
	 */
	public static final String FRAGMENT_ABERRATION = 		 
		  "#extension GL_OES_EGL_image_external : require\n"
		 +"precision highp float;\n"
		 +"varying vec2 v_texCoords;\n"
		 +"uniform sampler2D u_texture0;\n"
		 +"uniform int u_sampleCount;\n"
		 +"uniform float u_totalProgress[30];\n"
		 +"uniform float u_distortionProgress[30];\n"
		 +"uniform float u_strength;\n"
		 +"\n"
		 +"void main(){\n"
		 +"    if ( u_sampleCount > 0 ) {\n"
		 +"        vec4 firstColor = vec4(0.0);\n"
		 +"        vec4 secondColor = vec4(0.0);\n"
		 +"        for ( int i = 0; i < u_sampleCount; i++ ) {\n"
		 +"            vec2 shift = vec2(u_distortionProgress[i]*0.05, 0.0 ) * u_strength;\n"
		 +"            vec2 texCoords1 = v_texCoords + shift;\n"
		 +"            vec2 texCoords2 = v_texCoords - shift;\n"
		 +"            firstColor += texture2D(u_texture0, texCoords1);\n"
		 +"            secondColor += texture2D(u_texture0, texCoords2);\n"
		 +"        }\n"
		 +"\n"
		 +"        firstColor /= float(u_sampleCount);\n"
		 +"        secondColor /= float(u_sampleCount);\n"
		 +"        gl_FragColor.a = 1.0;\n"
		 +"        gl_FragColor.r = firstColor.r;\n"
		 +"        gl_FragColor.g = secondColor.g;\n"
		 +"        gl_FragColor.b = secondColor.b;\n"
		 +"    } else {\n"
		 +"        gl_FragColor = texture2D(u_texture0, v_texCoords);\n"
		 +"    }\n"
		 +"}";
	
	@Override
	public void init() {
		// The base init runs first, so the assignments below replace its values.
		super.init();
		
		m_lSurgeBase = 300000;
		m_lSurgeGap = 400000;
	    m_fSurgeRatioBase = 0.2f;
		
		m_easeFunction1 = new EaseFunction.CubicEaseIn();
		// Cubic ease-in paired with its reversed form as the second curve.
		m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
		
		m_nSeed = 5000;
	}
	
	@Override
	public void updateUniforms() {
		super.updateUniforms();
		
		int loc = GLES20.glGetUniformLocation(mProgramObject, "u_strength");
		GLRenderThread.checkGlError("glGetUniformLocation");
		// Strength is re-read from the parameter on every call, so edits apply at the next uniform
		// update.
		GLES20.glUniform1f(loc , ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Strength_Name")).getValue());
		GLRenderThread.checkGlError("glUniform1f");
	}

	@Override
	public String getFragmentShaderCode() {
		return FRAGMENT_ABERRATION;
	}
	
	@Override
	public int getMaxSampleCount(boolean isViewingMode) {
		return 2;
	}
}
