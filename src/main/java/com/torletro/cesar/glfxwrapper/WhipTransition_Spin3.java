/*
 * Builds a whip-spin transition that turns the picture 900 degrees, two and a half turns, about
 * texture point (0.5, 0), with motion blur. updateMotionParameters eases each sample of the
 * progress range into an angle and writes one affine texture matrix per sample into the inherited
 * arrays. The fragment shader applies each matrix to v_texCoords and averages the samples. Below
 * the pivot line the shader shows texture1 turned half a turn, so when the picture stops at 900
 * degrees, the same as 180, texture1 is upright.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

/**
 * This is "WhipTransition_Spin3" glFX transition.
 * It rotates the clip by 900 degrees around the top-center point.
 */
public class WhipTransition_Spin3 extends WhipTransition_SinglePlane {

    /**
     * A point with y below 0 reads texture1 at (1−x, −y), a half turn about (0.5, 0). At the end
     * angle the matrix sends v=(0.2,0.7) to (0.8,−0.7), which this branch maps back to (0.2,0.7).
     * At angle 0 the matrix is the identity, so texture0 is read unchanged.
     */
    public static final String FRAGMENT_SPIN_TC =
    "#extension GL_OES_EGL_image_external : require\n" +
    "precision highp float;\n" +
    "varying vec2 v_texCoords;\n" +
    "uniform sampler2D u_texture0;\n" +
    "uniform sampler2D u_texture1;\n" +
    "uniform float u_aspectRatio;\n" +
    "uniform int u_sampleCount;\n" +
    "uniform float u_X_Scale[30];\n" +
    "uniform float u_X_Skew[30];\n" +
    "uniform float u_X_Translate[30];\n" +
    "uniform float u_Y_Skew[30];\n" +
    "uniform float u_Y_Scale[30];\n" +
    "uniform float u_Y_Translate[30];\n" +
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
    "        if (( texCoords.x < 0.0 ) || ( texCoords.x > 1.0 ) ||\n" +
    "            ( texCoords.y < -1.0 ) || ( texCoords.y > 1.0 )) {\n" +
    "            color += vec4(0);\n" +
    "        } else if ( texCoords.y < 0.0 ) {\n" +
    "            float tempX = -texCoords.x + 1.0;\n" +
    "            float tempY = -texCoords.y;\n" +
    "            color += texture2D(u_texture1, vec2(tempX, tempY));\n" +
    "        } else {\n" +
    "            color += texture2D(u_texture0, texCoords);\n" +
    "        }\n" +
    "    }\n" +
    "\n" +
    "    gl_FragColor = color / float(u_sampleCount);\n" +
    "}";

    /**
     * Set by the field initializer, so it holds before init runs; eased 0.5 gives 450 degrees.
     */
    public float m_fRotationAngle = 900.0f;
    public EaseFunction m_easeFunction;

    public WhipTransition_Spin3(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 1600000;

        m_easeFunction = new EaseFunction.QuarticEaseInOut();
    }

    /**
     * Update the motion parameters.
     *
     * @param fStartPercent: the start of the progress range.
     * @param fEndPercent: the end of the progress range.
     * @param fScale: passed on to getSampleCount.
     */
    @Override
    public void updateMotionParameters(final float fStartPercent, final float fEndPercent, final float fScale) {
        Matrix motionMatrix = new Matrix();

        m_sampleCount = getSampleCount(fStartPercent, fEndPercent, fScale);

        float motionDegree;
        float[] motionMatrixElement = new float[9];
        float iStep = 1.0f / m_sampleCount;
        // Starting one step in makes the last sample land on fEndPercent: 2 samples over 0–1 give
        // inputs 0.5 and 1.0.
        float fCurrentPercent = iStep;
        for ( int i=0; i < m_sampleCount; i++ ) {
            float fInput = ( fEndPercent - fStartPercent ) * fCurrentPercent + fStartPercent;
            fCurrentPercent += iStep;
            float fProcess = m_easeFunction.getEasedValue(fInput);

            motionDegree = m_fRotationAngle * fProcess;

            // Pivot (0.5, 0) is moved to the origin. Scaling x by width/height around the rotation
            // keeps the turn circular in view pixels.
            motionMatrix.setTranslate(-0.5f, 0.0f);
            motionMatrix.postScale((float)mViewWidth/(float)mViewHeight, 1.0f); // for aspect ratio
            motionMatrix.postRotate(motionDegree);
            motionMatrix.postScale((float)mViewHeight/(float)mViewWidth, 1.0f); // for aspect ratio
            motionMatrix.postTranslate(0.5f, 0.0f);

            motionMatrix.getValues(motionMatrixElement);
            m_X_Scale[i] = motionMatrixElement[Matrix.MSCALE_X];
            m_X_Skew[i] = motionMatrixElement[Matrix.MSKEW_X];
            m_X_Translate[i] = motionMatrixElement[Matrix.MTRANS_X];
            m_Y_Skew[i] = motionMatrixElement[Matrix.MSKEW_Y];
            m_Y_Scale[i] = motionMatrixElement[Matrix.MSCALE_Y];
            m_Y_Translate[i] = motionMatrixElement[Matrix.MTRANS_Y];
        }
    }

    @Override
    public void updateUniforms() {
        int uniAspectRatioLocation = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform1f(uniAspectRatioLocation, (float)mViewWidth / (float)mViewHeight);
        GLRenderThread.checkGlError("glUniform1f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_SPIN_TC;
    }
}
