/*
 * Renders a motion-blurred half-turn transition in which the first texture rotates about the
 * texture-space point (0.5,1). The second texture, rotated 180 degrees about the same point,
 * occupies the band from y 1 to 2 and swings into view. updateMotionParameters sets m_sampleCount
 * and fills the inherited per-sample affine arrays for progress values between the current and
 * previous progress. The fragment shader averages one texture read per sample. updateUniforms sets
 * the aspect ratio uniform, which this shader declares but never reads, since a half turn swaps no
 * axes.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class WhipTransition_Rotation3 extends WhipTransition_SinglePlane {

    /**
     * Samples whose coordinates leave x 0 to 1 or y 0 to 2 add transparent black. Those with y
     * above 1 read u_texture1 reflected through (0.5,1), and the rest read u_texture0. With the
     * turn complete, texCoords is (1-x, 2-y), so tempX = x and tempY = y, which shows u_texture1
     * exactly on screen. At most 30 samples fit the arrays.
     */
    public static final String FRAGMENT_ROTATION_BC =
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
                    "            ( texCoords.y < 0.0 ) || ( texCoords.y > 2.0)) {\n" +
                    "            color += vec4(0);\n" +
                    "        } else if ( texCoords.y > 1.0 ) {\n" +
                    "            float tempX = (1.0 - texCoords.x);\n" +
                    "            float tempY = -texCoords.y + 2.0;\n" +
                    "            color += texture2D(u_texture1, vec2(tempX, tempY));\n" +
                    "        } else {\n" +
                    "            color += texture2D(u_texture0, texCoords);\n" +
                    "        }\n" +
                    "    }\n" +
                    "\n" +
                    "    gl_FragColor = color / float(u_sampleCount);\n" +
                    "}";

    public EaseFunction m_easeFunction;
    /**
     * At eased progress 1 this half turn lines up the shader's reflection of u_texture1 with the
     * screen.
     */
    public float m_fRotationAngle = -180; //In degree

    public WhipTransition_Rotation3(Map<String, Object> effect) {
        super(effect);
    }

    @Override
    public void init() {
        super.init();
        // Assigned after super.init(), so it overrides any value set there; it is longer than the
        // quarter-turn variants' 400000.
        m_lMaxTransitionDuration = 500000;
        m_easeFunction = new EaseFunction.QuinticEaseInOut();
    }

    @Override
    public void updateMotionParameters(float normalizedProgress,
                                       float normalizedPreviousProgress,
                                       float normalizedProgressDelta) {
        Matrix trans = new Matrix();
        m_sampleCount = getSampleCount(normalizedProgress,
                normalizedPreviousProgress,
                normalizedProgressDelta);
        float v[] = new float[9];

        // sampleProgress steps from 1/n up to 1, sweeping curProgress from near the current
        // progress to exactly the previous one. With 2 samples, current 0.8 and previous 0.7, the
        // values are 0.75 and 0.7.
        float step = 1.0f / m_sampleCount;
        float sampleProgress = step;

        for (int i = 0; i < m_sampleCount; i++, sampleProgress += step) {
            float curProgress = sampleProgress * (normalizedPreviousProgress - normalizedProgress) + normalizedProgress;
            curProgress = m_easeFunction.getEasedValue(curProgress);

            // setTranslate resets the matrix each sample. The chain moves the pivot (0.5,1) to the
            // origin, makes x and y the same screen unit, rotates, then undoes both. For a point
            // (x,y) at angle -180 this gives ((x-0.5)*a, y-1), then (-(x-0.5)*a, 1-y), then (1-x,
            // 2-y).
            trans.setTranslate(-0.5f, -1.0f); //Translate
            trans.postScale(((float) mViewWidth) / ((float) mViewHeight), 1.0f);
            trans.postRotate(curProgress * m_fRotationAngle); //Rotate
            trans.postScale(((float) mViewHeight) / ((float) mViewWidth), 1.0f);
            trans.postTranslate(0.5f, 1.0f); //Translate

            // Entries 0 to 5 of the 3x3 matrix are its two affine rows in the order the shader
            // expects.
            trans.getValues(v);
            m_X_Scale[i] = v[0];
            m_X_Skew[i] = v[1];
            m_X_Translate[i] = v[2];

            m_Y_Skew[i] = v[3];
            m_Y_Scale[i] = v[4];
            m_Y_Translate[i] = v[5];
        }
    }

    @Override
    public void updateUniforms() {
        // The value is still uploaded even though the BC shader leaves u_aspectRatio unread.
        int aspectRatioLoc = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(aspectRatioLoc, ((float) mViewWidth) / ((float) mViewHeight));
        GLRenderThread.checkGlError("glUniform1f");
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_ROTATION_BC;
    }
}
