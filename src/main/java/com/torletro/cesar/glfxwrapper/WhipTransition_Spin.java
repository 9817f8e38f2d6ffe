/*
 * Renders a spin transition: the outgoing frame turns about the texture corner (0,1) by an eased
 * angle of up to 270 degrees, and texture1 ends up filling the view. updateMotionParameters builds
 * one rotation per sample in aspect-corrected space and stores its affine entries in the inherited
 * arrays. The shader rotates each pixel with these entries, maps points outside the unit square
 * back into one of the textures according to their quadrant around the pivot, and averages the
 * samples as motion blur. updateUniforms supplies the width-to-height ratio that both sides rely
 * on.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class WhipTransition_Spin extends WhipTransition_SinglePlane
{
    /**
     * Points above the square with x > 0 read texture1 with the axes swapped and rescaled by the
     * aspect ratio. Points left of the pivot and above read texture0 reflected through (0,1), for
     * example (-0.3,1.4) reads (0.3,0.6). Points left and below read texture1 again. Any other
     * case, or a remapped point outside [0,1], adds black.
     */
    public static final String FRAGMENT_SPIN_BL_CW =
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
            "        } else if (( texCoords.x > 0.0 ) && ( texCoords.y > 1.0 )) {\n" +
            "            float tempX = (texCoords.y-1.0) / u_aspectRatio;\n" +
            "            float tempY = 1.0 - texCoords.x * u_aspectRatio;\n" +
            "\n" +
            "            if (( tempX >= 0.0 ) && ( tempX <= 1.0 ) && \n" +
            "                ( tempY >= 0.0 ) && ( tempY <= 1.0 )) {\n" +
            "                color += texture2D(u_texture1, vec2(tempX, tempY));\n" +
            "            } else {\n" +
            "                color += vec4(0);\n" +
            "            }\n" +
            "        } else if (( texCoords.x < 0.0 ) && ( texCoords.y > 1.0 )) {\n" +
            "            float tempX = -texCoords.x;\n" +
            "            float tempY = -texCoords.y + 2.0;\n" +
            "\n" +
            "            if (( tempX >= 0.0 ) && ( tempX <= 1.0 ) && \n" +
            "                ( tempY >= 0.0 ) && ( tempY <= 1.0 )) {\n" +
            "                color += texture2D(u_texture0, vec2(tempX, tempY));\n" +
            "            } else {\n" +
            "                color += vec4(0);\n" +
            "            }\n" +
            "        } else if (( texCoords.x < 0.0 ) && ( texCoords.y < 1.0 )) {\n" +
            "            float tempX = (1.0 - texCoords.y) / u_aspectRatio;\n" +
            "            float tempY = texCoords.x * u_aspectRatio + 1.0;\n" +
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

    public float m_fRotationAngle; // [+]-ccw, [-]-cw
    public EaseFunction m_easeFunction;

    public WhipTransition_Spin(Map<String, Object> config)
    {
        super(config);
    }

    @Override
    public void init()
    {
        super.init();

        // -270 scaled by the eased progress gives the angle for each sample. Its final turn leaves
        // the same orientation as a +90 degree turn.
        m_fRotationAngle = -270.0f;
        m_lMaxTransitionDuration = 1200000;
        // Quintic easing keeps the turn slow at both ends. init must run before
        // updateMotionParameters because it creates this function.
        m_easeFunction = new EaseFunction.QuinticEaseInOut();
    }

    @Override
    public String getFragmentShaderCode()
    {
        return FRAGMENT_SPIN_BL_CW;
    }

    @Override
    public void updateUniforms()
    {
        int aspectRatioHandle = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
        GLRenderThread.checkGlError("glGetUniformLocation");

        // The cast makes this a float division: 1920 by 1080 gives about 1.778 rather than 1.
        GLES20.glUniform1f(aspectRatioHandle, (float)mViewWidth / mViewHeight);
        GLRenderThread.checkGlError("glUniform1f");
    }

    @Override
    public void updateMotionParameters(float startProgress, float endProgress, float videoDurationInSec)
    {
        Matrix transformMatrix = new Matrix();
        m_sampleCount = getSampleCount(startProgress, endProgress, videoDurationInSec);
        float stepProgress = 1.0f / m_sampleCount;
        float fCurProgress = stepProgress;
        float[] matrixValues = new float[9];

        for ( int i = 0; i < m_sampleCount; i++ ) {
            // calculate rotation progress
            float totalProgress = startProgress + fCurProgress * (endProgress - startProgress);
            // totalProgress runs from one step past startProgress up to endProgress, for example
            // 0.55 and 0.6 for 2 samples from 0.5 to 0.6.
            float rotationProgress = m_easeFunction.getEasedValue(totalProgress);

            // calculate rotation factor
            float rotationFactor = rotationProgress * m_fRotationAngle;

            // calculate transformations
            transformMatrix.setTranslate(0.0f, -1.0f);
            // Translating by (0,-1) moves the pivot to the origin, and scaling x by width/height
            // makes the turn round in screen units. The later inverse scale and translation undo
            // both steps. At eased progress 0 they cancel to the identity, so texture0 shows
            // unchanged. At progress 1 an interior point (x,y) maps to ((1-y)/a, a*x+1), where a
            // is the aspect ratio, and the shader's first outer branch turns this back into
            // texture1 at (x,y).
            transformMatrix.postScale((float)mViewWidth / mViewHeight, 1.0f);
            transformMatrix.postRotate(rotationFactor);
            transformMatrix.postScale((float)mViewHeight / mViewWidth, 1.0f);
            transformMatrix.postTranslate(0.0f, 1.0f);

            // store to sample vectors
            transformMatrix.getValues(matrixValues);

            // Only these six entries are passed on. Translate, scale and rotate keep the matrix
            // affine, so the dropped bottom row stays 0, 0, 1.
            m_X_Scale[i]     = matrixValues[Matrix.MSCALE_X];
            m_X_Skew[i]      = matrixValues[Matrix.MSKEW_X];
            m_X_Translate[i] = matrixValues[Matrix.MTRANS_X];

            m_Y_Scale[i]     = matrixValues[Matrix.MSCALE_Y];
            m_Y_Skew[i]      = matrixValues[Matrix.MSKEW_Y];
            m_Y_Translate[i] = matrixValues[Matrix.MTRANS_Y];

            fCurProgress += stepProgress;
        }
    }

}
