/*
 * Builds a motion-blurred horizontal slide transition. updateMotionParameters fills each sample
 * with a pure x translation of 1.2 times the eased progress. The fragment shader reads the first
 * image while the shifted x stays within [0,1], reads the second image shifted back by
 * u_slideFactor once x reaches that value, and outputs black in the gap between them. Samples are
 * averaged into motion blur, and updateUniforms sends the slide factor so the shader's seam
 * matches the matrix.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class WhipTransition_Slide extends WhipTransition_SinglePlane {

	// Fragment shaders
	public static final String FRAGMENT_SLIDE_LEFT =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision highp float;\n" +
		"varying vec2 v_texCoords;\n" +
		"uniform sampler2D u_texture0;\n" +
		"uniform sampler2D u_texture1;\n" +
		"uniform int u_sampleCount;\n" +
		"uniform float u_X_Scale[30];\n" +
		"uniform float u_X_Skew[30];\n" +
		"uniform float u_X_Translate[30];\n" +
		"uniform float u_Y_Skew[30];\n" +
		"uniform float u_Y_Scale[30];\n" +
		"uniform float u_Y_Translate[30];\n" +
		"uniform float u_slideFactor;\n" +
		"\n" +
		"uniform float fProgress;\n" +
		"\n" +
		"void main(){\n" +
		"\n" +

        "    vec2 texCoords;\n" +
        "    vec4 color = vec4(0.0);\n" +
        "\n" +
        "    float ratio = 0.1;\n" +
        "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
        "        texCoords.x = u_X_Scale[i] * v_texCoords.x + u_X_Skew[i]  * v_texCoords.y + u_X_Translate[i];\n" +
        "        texCoords.y = u_Y_Skew[i]  * v_texCoords.x + u_Y_Scale[i] * v_texCoords.y + u_Y_Translate[i];\n" +
        "\n" +
        "        // optimized for slide-left case\n" +
        "        if (( texCoords.x >= 0.0 ) && ( texCoords.x <= 1.0 )) {\n" +
        "            color += texture2D(u_texture0, texCoords);\n" +
        "        } else if ( texCoords.x >= u_slideFactor ) {\n" +
        "            texCoords.x -= u_slideFactor;\n" +
        "            color += texture2D(u_texture1, texCoords);\n" +
        "        } else {\n" +
        "            color += vec4(0);\n" +
        "        }\n" +
        "    }\n" +
        "\n" +
        "    gl_FragColor = color / float(u_sampleCount);\n" +

		"}";


	// Motion parameters
	public final float m_fSlideFactor = 1.2f; // always slide horizontally
	/**
	 * Chosen in init; each sample's linear progress passes through getEasedValue before it scales
	 * the slide.
	 */
	public EaseFunction m_easeFunction;


	// Init
	public WhipTransition_Slide(Map<String, Object> params) {
		super(params);
	}

	@Override
	public void init() {
		super.init();

		// Caps the slide at 0.4 s; the base prepare centres any longer window on a span of this
		// length.
		m_lMaxTransitionDuration = 400000; // microseconds
		m_easeFunction = new EaseFunction.CubicEaseInOut();
	}

	@Override
	public void updateMotionParameters(float fStartProgress, float fProgress, float fProgressInc) {
		Matrix matrix = new Matrix();
		float[] values = new float[9];

		m_sampleCount = getSampleCount(fStartProgress, fProgress, fProgressInc);

		float fTemp = 1.0f / m_sampleCount;
		float fInc = fTemp;
		float fEasedProgress;
		for (int i = 0; i < m_sampleCount; ++i) {
			// Samples step evenly from just after fStartProgress up to exactly fProgress, so the
			// newest sample is always the current frame.
			fEasedProgress = m_easeFunction.getEasedValue((fProgress - fStartProgress) * fInc + fStartProgress);

			// horizontal slide
			matrix.setTranslate(m_fSlideFactor * fEasedProgress, 0);

			matrix.getValues(values);

			m_X_Scale[i] = values[Matrix.MSCALE_X];
			m_X_Skew[i] = values[Matrix.MSKEW_X];
			m_X_Translate[i] = values[Matrix.MTRANS_X];
			m_Y_Skew[i] = values[Matrix.MSKEW_Y];
			m_Y_Scale[i] = values[Matrix.MSCALE_Y];
			m_Y_Translate[i] = values[Matrix.MTRANS_Y];

			fInc += fTemp;
		}
	}

	@Override
	public void updateUniforms() {
		// set slide factor
		int uniform = GLES20.glGetUniformLocation(mProgramObject, "u_slideFactor");
		GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
		// Sends the same field used for the translation, so the second image starts exactly where
		// the slide distance ends.
		GLES20.glUniform1f(uniform, m_fSlideFactor);
		GLRenderThread.checkGlError("glUniform1f", new Object[0]);
	}

	@Override
	public String getFragmentShaderCode() {
		return FRAGMENT_SLIDE_LEFT;
	}
}
