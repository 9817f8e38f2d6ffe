/*
 * Builds a dissolve from one texture to another while the image makes a full turn, with motion
 * blur made by averaging many rotated samples. updateMotionParameters() precomputes one 2x3 affine
 * matrix per sample over the given progress span, eased by a quintic curve. It stores the six
 * coefficients in arrays that the fragment shader reads as uniform arrays. init() must run first,
 * because it sets the ease function used there.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;

import java.util.Map;

public class WhipTransition_Rotation extends WhipTransition_SinglePlane{

    public WhipTransition_Rotation(Map<String, Object> params) {
        super(params);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 600000L;

        m_easeFunction = new EaseFunction.QuinticEaseInOut();
    }

    @Override
    public void updateMotionParameters(float fProgressStart, float fProgressEnd, float fDuration) {
        Matrix transformation = new Matrix();

        // The shader declares arrays of 30 entries, so the sample count must stay at or below 30.
        m_sampleCount = getSampleCount(fProgressStart, fProgressEnd, fDuration);

        float fIncrement = 1.0f / (float)m_sampleCount;

        // Samples fall at fIncrement, 2*fIncrement and so on up to 1.0; with 4 samples, that is
        // 0.25, 0.5, 0.75 and 1.0 of the way from fProgressStart to fProgressEnd.
        float fProgress = 0.0f + fIncrement;

        float[] fValues = new float[9];

        for (int i = 0; i < m_sampleCount; ++i) {
            // ease progress
            float fProgressEase = m_easeFunction.getEasedValue(fProgressStart+(fProgressEnd-fProgressStart)*fProgress);

            // The steps translate to the center, stretch x by the aspect ratio, rotate, undo the
            // stretch and translate back. This keeps the rotation about the image center and
            // circular in pixels rather than in unit texture space.
            transformation.setTranslate(-0.5f, -0.5f);

            transformation.postScale((float)mViewWidth/(float)mViewHeight, 1.0f);

            // Rotate
            transformation.postRotate(m_fRotationAngle*fProgressEase);

            transformation.postScale((float)mViewHeight/(float)mViewWidth, 1.0f);

            // Translate
            transformation.postTranslate(0.5f, 0.5f);

            // Retrieve Matrix 3x3
            transformation.getValues(fValues);

            // These six values match the shader's rows: x' = scale_x*x + skew_x*y + trans_x and y'
            // = skew_y*x + scale_y*y + trans_y.
            m_X_Scale[i]      = fValues[Matrix.MSCALE_X];
            m_X_Skew[i]       = fValues[Matrix.MSKEW_X];
            m_X_Translate[i]  = fValues[Matrix.MTRANS_X];
            m_Y_Skew[i]       = fValues[Matrix.MSKEW_Y];
            m_Y_Scale[i]      = fValues[Matrix.MSCALE_Y];
            m_Y_Translate[i]  = fValues[Matrix.MTRANS_Y];

            fProgress += fIncrement;
        }
    }

    public EaseFunction m_easeFunction;
    /**
     * Degrees passed to Matrix.postRotate; at eased progress 1, -360 makes one full turn.
     */
    public float m_fRotationAngle = -360.0f;


    @Override
    public String getFragmentShaderCode() {
        // Each fragment sums the input sampled at every transformed coordinate and divides by
        // u_sampleCount. Samples outside [0, 1] add zero but still count, so the edges dim. Below
        // fProgress 0.45 only u_texture0 is sampled, above 0.55 only u_texture1, and between them
        // the two blend linearly: at 0.5, (0.5 - 0.45) / 0.1 = 0.5 gives an even mix.
        String shaderCode = FRAGMENT_ROTATION_CENTER;

        return shaderCode;
    }

    /**
     * Fragment Shader
     */
    public final static String FRAGMENT_ROTATION_CENTER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture0;\n"
            + "uniform sampler2D u_texture1;\n"
            + "uniform int u_sampleCount;\n"       // maxSampleCount = 30, these uniforms are not dynamic array
            + "uniform float u_X_Scale[30];\n"
            + "uniform float u_X_Skew[30];\n"
            + "uniform float u_X_Translate[30];\n"
            + "uniform float u_Y_Skew[30];\n"
            + "uniform float u_Y_Scale[30];\n"
            + "uniform float u_Y_Translate[30];\n"
            + "\n"
            + "uniform float fProgress;\n"
            + "\n"
            + "void main(){\n"
            + "\n"
            + "    vec2 texCoords;\n"
            + "    vec4 color = vec4(0.0);\n"
            + "\n"
// begin motion Blur
            + "    float ratio = 0.1;\n" // 45% + 10% + 45% = 100%

            + "    for ( int i = 0; i < u_sampleCount; i++ ) {\n"

            // transform front
            // 2x3
            + "        texCoords.x = u_X_Scale[i] * v_texCoords.x + u_X_Skew[i]  * v_texCoords.y + u_X_Translate[i];\n"
            + "        texCoords.y = u_Y_Skew[i]  * v_texCoords.x + u_Y_Scale[i] * v_texCoords.y + u_Y_Translate[i];\n"
            + "\n"

            + "        if (( texCoords.x < 0.0 ) || ( texCoords.x > 1.0 ) ||\n"
            + "            ( texCoords.y < 0.0 ) || ( texCoords.y > 1.0 )) {\n"
            + "            color += vec4(0);\n"

            // use fProgress to dissolve

            + "        } else if ( fProgress < 0.45 ) {\n"
            + "            color += texture2D(u_texture0, texCoords);\n"

            + "        } else if ( fProgress > 0.55 ) {\n"
            + "            color += texture2D(u_texture1, texCoords);\n"

            + "        } else {\n"
            + "            float ratio = ( fProgress - 0.45 ) / 0.1;\n"
            + "            vec4 fadeOutColor = texture2D(u_texture0, texCoords);\n"
            + "            vec4 fadeInColor = texture2D(u_texture1, texCoords);\n"
            + "            color += fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n"
            + "        }\n"
            + "\n"
            + "    }\n"
            + "\n"
            + "    gl_FragColor = color / float(u_sampleCount);\n"
// end Motion Blur
            + "}";
}
