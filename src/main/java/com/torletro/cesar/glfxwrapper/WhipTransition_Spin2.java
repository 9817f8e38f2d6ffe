/*
 * Builds a whip-spin transition in which the picture turns 270 degrees about texture point (1,1),
 * with motion blur. updateMotionParameters eases each sample of the progress range into an angle
 * and writes one affine texture matrix per sample into the inherited coefficient arrays. The
 * fragment shader applies each matrix to v_texCoords and averages all samples. Around the pivot,
 * the shader fills the three quarters outside the unit square with the two textures turned by
 * quarter or half turns, so the next picture follows the one rotating away. updateUniforms
 * supplies the aspect ratio those formulas need.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

/**
 * This is "WhipTransition_Spin2" glFX transition.
 * It rotates the clip by 270 degrees around the bottom-right corner.
 */
public class WhipTransition_Spin2 extends WhipTransition_SinglePlane {

    /**
     * Each branch outside the unit square maps the point back by a quarter or half turn about
     * (1,1), with distances scaled by u_aspectRatio. At the final 270 degrees the x<1, y>1 branch
     * exactly cancels the matrix. For example, v=(0.5,0.5) goes to (1−0.5/r, 1+0.5r) and back to
     * (0.5,0.5), so texture1 appears unturned.
     */
    public static final String FRAGMENT_SPIN_BR_CCW =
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
    "        if (( texCoords.x >= 0.0 ) && ( texCoords.x <= 1.0 ) && \n" +
    "            ( texCoords.y >= 0.0 ) && ( texCoords.y <= 1.0 )) {\n" +
    "            color += texture2D(u_texture0, texCoords);\n" +
    "        } else if (( texCoords.x > 1.0 ) && ( texCoords.y < 1.0 )){\n" +
    "            float tempX = (texCoords.y-1.0) / u_aspectRatio + 1.0;\n" +
    "            float tempY = (-texCoords.x+1.0) * u_aspectRatio + 1.0;\n" +
    "\n" +
    "            if (( tempX >= 0.0 ) && ( tempX <= 1.0 ) && \n" +
    "                ( tempY >= 0.0 ) && ( tempY <= 1.0 )) {\n" +
    "                color += texture2D(u_texture1, vec2(tempX, tempY));\n" +
    "            } else {\n" +
    "                color += vec4(0);\n" +
    "            }\n" +
    "        } else if (( texCoords.x > 1.0 ) && ( texCoords.y > 1.0 )){\n" +
    "            float tempX = -texCoords.x + 2.0;\n" +
    "            float tempY = -texCoords.y + 2.0;\n" +
    "\n" +
    "            if (( tempX >= 0.0 ) && ( tempX <= 1.0 ) && \n" +
    "                ( tempY >= 0.0 ) && ( tempY <= 1.0 )) {\n" +
    "                color += texture2D(u_texture0, vec2(tempX, tempY));\n" +
    "            } else {\n" +
    "                color += vec4(0);\n" +
    "            }\n" +
    "        } else if (( texCoords.x < 1.0 ) && ( texCoords.y > 1.0 )){\n" +
    "            float tempX = 1.0 - (texCoords.y-1.0) / u_aspectRatio;\n" +
    "            float tempY = 1.0 + (texCoords.x-1.0) * u_aspectRatio;\n" +
    "\n" +
    "            if (( tempX >= 0.0 ) && ( tempX <= 1.0 ) && \n" +
    "                ( tempY >= 0.0 ) && ( tempY <= 1.0 )) {\n" +
    "                color += texture2D(u_texture1, vec2(tempX, tempY));\n" +
    "            } else {\n" +
    "                color += vec4(0);\n" +
    "            }\n" +
    "        } else {\n" +
    "            color += vec4(0);\n" +
    "        }\n" +
    "    }\n" +
    "\n" +
    "    gl_FragColor = color / float(u_sampleCount);\n" +
    "}";

    /**
     * Turn reached at eased progress 1; init sets 270, so eased 0.5 gives 135 degrees.
     */
    public float m_fRotationAngle;
    public EaseFunction m_easeFunction;

    public WhipTransition_Spin2(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void init() {
        super.init();

        m_fRotationAngle = 270.0f;
        m_lMaxTransitionDuration = 1200000;

        m_easeFunction = new EaseFunction.QuinticEaseInOut();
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

        // The count must stay within the 30 entries the shader declares for each coefficient
        // array.
        m_sampleCount = getSampleCount(fStartPercent, fEndPercent, fScale);

        float motionDegree;
        float[] motionMatrixElement = new float[9];
        float iStep = 1.0f / m_sampleCount;
        // Starting one step in makes the last sample land on fEndPercent: 4 samples over 0.2–0.6
        // give inputs 0.3, 0.4, 0.5 and 0.6.
        float fCurrentPercent = iStep;
        for ( int i=0; i < m_sampleCount; i++ ) {
            float fInput = ( fEndPercent - fStartPercent ) * fCurrentPercent + fStartPercent;
            fCurrentPercent += iStep;
            float fProcess = m_easeFunction.getEasedValue(fInput);

            motionDegree = m_fRotationAngle * fProcess;

            // Moves pivot (1,1) to the origin and widens x by width/height around the rotation, so
            // the turn is circular in view pixels rather than in the stretched unit square. The
            // second postScale undoes the widening. setTranslate restarts the matrix, so one
            // object serves every sample.
            motionMatrix.setTranslate(-1.0f, -1.0f);
            motionMatrix.postScale((float)mViewWidth/(float)mViewHeight, 1.0f); // for aspect ratio
            motionMatrix.postRotate(motionDegree);
            motionMatrix.postScale((float)mViewHeight/(float)mViewWidth, 1.0f); // for aspect ratio
            motionMatrix.postTranslate(1.0f, 1.0f);

            // Only the two affine rows are copied, which is all the shader's 2x3 transform reads.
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
        // Must equal the width/height ratio used in updateMotionParameters, or the shader's
        // quarter-turn branches will not line up with the rotated picture.
        GLES20.glUniform1f(uniAspectRatioLocation, (float)mViewWidth / (float)mViewHeight);
        GLRenderThread.checkGlError("glUniform1f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_SPIN_BR_CCW;
    }
}
