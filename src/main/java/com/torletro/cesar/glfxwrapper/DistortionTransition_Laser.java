/*
 * Builds a two-texture transition that rotates and radially rescales the picture about a centre
 * point, with a short cross-fade near the midpoint. updateDistortionParameters fills per-sample
 * progress arrays and picks the turn direction, updateUniforms uploads centre, angle and aspect
 * ratio, and the fragment shader averages the samples. Below progress 0.45 only the outgoing
 * texture is read, its ray fraction scaled by 1 + 4d and capped at 0.99; above 0.55 only the
 * incoming one, scaled by 1 - 0.9d but never below d. Between the two both are read and mixed
 * linearly, half and half at 0.5.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderThread;
import android.opengl.GLES20;


import java.util.Map;

public class DistortionTransition_Laser extends DistortionTransition_SinglePlane {

    /**
     * Each pixel is written as baseRatio times baseVector, where baseVector runs from
     * u_centerCoords to the border along the ray through the pixel. For centre (0.5, 0.5) and
     * pixel (0.75, 0.6), xRatio 0.5 beats yRatio 0.2, so the ray leaves the right edge at
     * baseVector (0.5, 0.2) and baseRatio is 0.5. A pixel on the centre falls to the zero branch
     * and reads the centre. Each sample rotates baseVector by u_angle * d, widening x by the
     * aspect ratio first and narrowing it after so the turn is circular on screen.
     */
    public static final String FRAGMENT_LASER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform vec2 u_centerCoords;\n" +
            "uniform float u_angle;\n" +
            "uniform float u_aspectRatio;\n" +
            "\n" +
            "float distRatioUpdate1(float distRatio, int step) {\n" +
            "    float newRatio = 5.0;\n" +
            "    float ratio = (1.0 + (newRatio - 1.0) * u_distortionProgress[step]);\n" +
            "    float result = distRatio * ratio;\n" +
            "    return (( result < 0.99 )? result : 0.99);\n" +
            "}\n" +
            " \n" +
            "float distRatioUpdate2(float distRatio, int step) {\n" +
            "    float newRatio = 0.1;\n" +
            "    float ratio = (1.0 + (newRatio - 1.0) * u_distortionProgress[step]);\n" +
            "    float result =  distRatio * ratio;\n" +
            "    return (( result > u_distortionProgress[step] )? result : u_distortionProgress[step]);\n" +
            "}\n" +
            " \n" +
            "void main(){\n" +
            "    vec4 color = vec4(0.0);\n" +
            "\n" +
            "    vec2 vecDiff = ( v_texCoords - u_centerCoords ); \n" +
            "    float xCenterDiff = (vecDiff.x > 0.0)? (1.0-u_centerCoords.x): (-u_centerCoords.x);\n" +
            "    float yCenterDiff = (vecDiff.y > 0.0)? (1.0-u_centerCoords.y): (-u_centerCoords.y);\n" +
            "    float xRatio = vecDiff.x / xCenterDiff;\n" +
            "    float yRatio = vecDiff.y / yCenterDiff;\n" +
            "    vec2 baseVector;\n" +
            "    float baseRatio;\n" +
            "    float baseVectorLength;\n" +
            "    if (xRatio > yRatio) {\n" +
            "        float yBoundDiff = xCenterDiff * vecDiff.y / vecDiff.x;\n" +
            "        baseVector = vec2(xCenterDiff, yBoundDiff);\n" +
            "        baseVectorLength = length (baseVector);\n" +
            "        baseRatio = length(vecDiff) / baseVectorLength;\n" +
            "    } else if ( yRatio > 0.0 ) { \n" +
            "        float xBoundDiff = yCenterDiff * vecDiff.x / vecDiff.y;\n" +
            "        baseVector = vec2(xBoundDiff, yCenterDiff);\n" +
            "        baseVectorLength = length (baseVector);\n" +
            "        baseRatio = length(vecDiff) / baseVectorLength;\n" +
            "    } else {\n" +
            "        baseVector = vec2(0.0, 0.0);\n" +
            "        baseRatio = 0.0;\n" +
            "        baseVectorLength = 0.0;\n" +
            "    }\n" +
            "\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        float theta = u_angle * u_distortionProgress[i];\n" +
            "        float s = sin(theta);\n" +
            "        float c = cos(theta);\n" +
            "\n" +
            "        if ( u_totalProgress[i] < 0.45 ) {\n" +
            "            float newRatio = distRatioUpdate1(baseRatio, i);\n" +
            "            vec2 texCoords1 = baseVector;\n" +
            "            texCoords1.x *= u_aspectRatio;\n" +
            "            texCoords1 = vec2(dot(texCoords1, vec2(c, -s)), dot(texCoords1, vec2(s, c)));\n" +
            "            texCoords1.x /= u_aspectRatio;\n" +
            "            texCoords1 = texCoords1 * newRatio + u_centerCoords;\n" +
            "            color += texture2D(u_texture0, texCoords1);\n" +
            "        } else if ( u_totalProgress[i] > 0.55 ) {\n" +
            "            float newRatio = distRatioUpdate2(baseRatio, i);\n" +
            "            vec2 texCoords2 = baseVector;\n" +
            "            texCoords2.x *= u_aspectRatio;\n" +
            "            texCoords2 = vec2(dot(texCoords2, vec2(c, -s)), dot(texCoords2, vec2(s, c)));\n" +
            "            texCoords2.x /= u_aspectRatio;\n" +
            "            texCoords2 = texCoords2 * newRatio + u_centerCoords;\n" +
            "            color += texture2D(u_texture1, texCoords2);\n" +
            "        } else {\n" +
            "            float newRatio1 = distRatioUpdate1(baseRatio, i);\n" +
            "            vec2 texCoords1 = baseVector;\n" +
            "            texCoords1.x *= u_aspectRatio;\n" +
            "            texCoords1 = vec2(dot(texCoords1, vec2(c, -s)), dot(texCoords1, vec2(s, c)));\n" +
            "            texCoords1.x /= u_aspectRatio;\n" +
            "            texCoords1 = texCoords1 * newRatio1 + u_centerCoords;\n" +
            "            vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
            "            float newRatio2 = distRatioUpdate2(baseRatio, i);\n" +
            "            vec2 texCoords2 = baseVector;\n" +
            "            texCoords2.x *= u_aspectRatio;\n" +
            "            texCoords2 = vec2(dot(texCoords2, vec2(c, -s)), dot(texCoords2, vec2(s, c)));\n" +
            "            texCoords2.x /= u_aspectRatio;\n" +
            "            texCoords2 = texCoords2 * newRatio2 + u_centerCoords;\n" +
            "            vec4 fadeInColor = texture2D(u_texture1, texCoords2);\n" +
            "            float ratio = ( u_totalProgress[i] - 0.45 ) / 0.1;\n" +
            "            color += fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n" +
            "        }\n" +
            "\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = color / float(u_sampleCount);\n" +
            "}";

    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    /**
     * Centre in texture coordinates, defaulting to the middle of the frame; read on each
     * updateUniforms call.
     */
    public float m_fCenterX = 0.5f, m_fCenterY = 0.5f;
    /**
     * Held in degrees and converted to radians only on upload.
     */
    public float m_fRotationAngle;

    public DistortionTransition_Laser(Map<String, Object> options) {
        super(options);
    }

    public void init() {
        super.init();

        // Assigned after super.init() so it replaces any duration set there.
        m_lMaxTransitionDuration = 1200 * 1000;
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
    }

    @Override
    public void updateDistortionParameters( float fProgressStart, float fProgressEnd, float fProgressStep ) {
        m_sampleCount = getSampleCount(fProgressStart, fProgressEnd, fProgressStep);
        // Samples sit at (i + 1) / n of the span, so the last equals fProgressEnd; start 0, end
        // 0.3, n = 3 gives 0.1, 0.2, 0.3.
        float fScaleStep = 1.0f / m_sampleCount;

        float fScaleValue = fScaleStep;
        for (int i = 0; i < m_sampleCount; i++) {
            float fTransitionProgress = fProgressStart + (fProgressEnd - fProgressStart) * fScaleValue;
            m_TotalProgress[i] = fTransitionProgress;
            // The angle is one field rewritten on every pass, so updateUniforms sees the last
            // sample's value: -180 below 0.5, 180 otherwise. Easing splits at 0.5, while the
            // shader picks textures at 0.45 and 0.55. Each half is remapped to 0..1, e.g. 0.7
            // becomes 0.4.
            if( fTransitionProgress < 0.5 ) {
                m_fRotationAngle = -180;
                m_DistortionProgress[i] = m_easeFunction1.getEasedValue(fTransitionProgress * 2);
            } else {
                m_fRotationAngle = 180;
                m_DistortionProgress[i] = m_easeFunction2.getEasedValue((fTransitionProgress - 0.5f) * 2);
            }
            fScaleValue += fScaleStep;
        }
    }

    @Override
    public void updateUniforms() {
        // glUniform calls write to the program currently in use, so this must run while
        // mProgramObject is bound; a name the shader lacks gives location -1, which GL ignores.
        int handle = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f(handle, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);

        handle = GLES20.glGetUniformLocation(mProgramObject, "u_angle");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        // 180 degrees becomes π, and the shader multiplies it by each sample's d, so d = 0.5 turns
        // a quarter turn.
        GLES20.glUniform1f(handle, (float)Math.toRadians(m_fRotationAngle));
        GLRenderThread.checkGlError("glUniform1f", new Object[0]);

        handle = GLES20.glGetUniformLocation(mProgramObject, "u_aspectRatio");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        // Width over height as floats, e.g. 1920 / 1080 ≈ 1.78, so the x widening in the shader
        // matches the view's pixel shape.
        GLES20.glUniform1f(handle, (float)mViewWidth / (float)mViewHeight);
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_LASER;
    }
}
