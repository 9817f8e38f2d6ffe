/*
 * Renders a motion-blurred rotation transition in which the first texture swings about the
 * texture-space point (0,1) by up to a quarter turn, and the second texture, attached to the same
 * pivot a quarter turn away, fills the area that opens up. Each frame, updateMotionParameters sets
 * m_sampleCount and fills the inherited per-sample affine arrays from progress values spread
 * between the current and previous progress. updateUniforms supplies the view aspect ratio. The
 * fragment shader applies every sample's matrix to each pixel and averages the texture reads, so
 * mViewWidth and mViewHeight must be set before either method runs.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class WhipTransition_Rotation2 extends WhipTransition_SinglePlane {

    /**
     * For each sample, the pixel coordinate goes through that sample's affine matrix. Points
     * inside the unit square read u_texture0, other points are remapped with the aspect ratio into
     * u_texture1, and points in neither add transparent black. The arrays hold 30 entries, so the
     * sample count must stay within 30. At full rotation with a = aspect, texCoords is ((y-1)/a,
     * 1-x*a), so tempX = (1-(1-x*a))/a = x and tempY = ((y-1)/a)*a+1 = y, which puts u_texture1
     * exactly on screen.
     */
    public static final String FRAGMENT_ROTATION_BL_CW =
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
                    "        } else {\n" +
                    "            float tempX = (1.0 - texCoords.y) / u_aspectRatio;\n" +
                    "            float tempY = texCoords.x * u_aspectRatio + 1.0;\n" +
                    "\n" +
                    "            if (( tempX >= 0.0 ) && ( tempX <= 1.0 ) && \n" +
                    "                ( tempY >= 0.0 ) && ( tempY <= 1.0 )) {\n" +
                    "                color += texture2D(u_texture1, vec2(tempX, tempY));\n" +
                    "            } else {\n" +
                    "                color += vec4(0);\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "\n" +
                    "    gl_FragColor = color / float(u_sampleCount);\n" +
                    "}";

    public EaseFunction m_easeFunction;
    /**
     * Degrees reached at eased progress 1. The shader's u_texture1 remap lines up with the screen
     * only after this quarter turn, so the shader must change with it.
     */
    public float m_fRotationAngle = -90;

    public WhipTransition_Rotation2(Map<String, Object> effect) {
        super(effect);
    }

    @Override
    public void init() {
        super.init();
        // Assigned after super.init(), so it replaces any value the base init may set.
        m_lMaxTransitionDuration = 400000;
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

        // Samples run from just past the current progress to exactly the previous one. With 4
        // samples, current 0.5 and previous 0.3, sampleProgress is 0.25, 0.5, 0.75, 1.0 and
        // curProgress is 0.45, 0.4, 0.35, 0.3.
        float step = 1.0f / m_sampleCount;
        float sampleProgress = step;
        for (int i = 0; i < m_sampleCount; i++, sampleProgress += step) {
            float curProgress = sampleProgress * (normalizedPreviousProgress - normalizedProgress) + normalizedProgress;
            // Easing is applied per sample, so the angular spread of the blur follows the quintic
            // curve's speed rather than raw progress.
            curProgress = m_easeFunction.getEasedValue(curProgress);

            // setTranslate resets the matrix, so no earlier sample's rotation carries over. The
            // chain moves the pivot (0,1) to the origin and stretches x by width/height so both
            // axes use the same screen unit. It then rotates, undoes the stretch and moves the
            // pivot back, which keeps the rotation rigid on a non-square view.
            trans.setTranslate(0.0f, -1.0f);
            trans.postScale(((float) mViewWidth) / ((float) mViewHeight), 1.0f); //Scale
            trans.postRotate(curProgress * m_fRotationAngle); //Rotate
            trans.postScale(((float) mViewHeight) / ((float) mViewWidth), 1.0f); //Scale
            trans.postTranslate(0.0f, 1.0f); //Translate

            // Android orders the values scaleX, skewX, transX, skewY, scaleY, transY, then the
            // perspective row. These six match the shader's x' = a*x+b*y+c and y' = d*x+e*y+f, and
            // only the first m_sampleCount slots are rewritten.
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
        // The location is looked up by name on every call. The float casts prevent integer
        // division, giving the width/height ratio the shader uses to swap axes between the two
        // textures.
        int aspectRatioLoc = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(aspectRatioLoc, ((float) mViewWidth) / ((float) mViewHeight));
        GLRenderThread.checkGlError("glUniform1f");
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_ROTATION_BL_CW;
    }
}
