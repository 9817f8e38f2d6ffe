/*
 * Builds a zoom whip transition: the picture is scaled about the texture centre out to a peak in
 * the middle of the progress range and back again. Around that peak it crossfades from texture0 to
 * texture1. updateMotionParameters turns each eased sample of the range into a scale matrix stored
 * in the inherited coefficient arrays. The fragment shader applies each matrix to v_texCoords,
 * picks or blends the textures by fProgress, and averages the samples.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;

import java.util.Map;

/**
* This is "WhipTransition_ZoomIn" glFX transition.
*/
public class WhipTransition_ZoomIn extends WhipTransition_SinglePlane {

    /**
     * Only points inside the unit square read a texture; all others add black. Between fProgress
     * 0.45 and 0.55 the two textures blend linearly: 0.5 gives ratio 0.5, an even mix.
     */
    public static final String FRAGMENT_ZOOM =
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
    "            ( texCoords.y < 0.0 ) || ( texCoords.y > 1.0 )) {\n" +
    "            color += vec4(0);\n" +
    "        } else if ( fProgress < 0.45 ) {\n" +
    "            color += texture2D(u_texture0, texCoords);\n" +
    "        } else if ( fProgress > 0.55 ) {\n" +
    "            color += texture2D(u_texture1, texCoords);\n" +
    "        } else {\n" +
    "            float ratio = ( fProgress - 0.45 ) / 0.1;\n" +
    "            vec4 fadeOutColor = texture2D(u_texture0, texCoords);\n" +
    "            vec4 fadeInColor = texture2D(u_texture1, texCoords);\n" +
    "            color += fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n" +
    "        }\n" +
    "\n" +
    "    }\n" +
    "\n" +
    "    gl_FragColor = color / float(u_sampleCount);\n" +
    "}";

    /**
     * When true, the texture-coordinate window shrinks so the picture is magnified; when false it
     * widens so the picture shrinks inside a black border. init sets it to true.
     */
    public boolean m_bZoomIn;
    public EaseFunction m_easeFunction;

    public WhipTransition_ZoomIn(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void init() {
        super.init();

        m_bZoomIn = true;
        m_lMaxTransitionDuration = 1000000;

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

        m_sampleCount = getSampleCount(fStartPercent, fEndPercent, fScale);

        float[] motionMatrixElement = new float[9];
        float iStep = 1.0f / m_sampleCount;
        // Starting one step in makes the last sample land on fEndPercent.
        float fCurrentPercent = iStep;
        for ( int i=0; i < m_sampleCount; i++ ) {
            float fInput = ( fEndPercent - fStartPercent ) * fCurrentPercent + fStartPercent;
            fCurrentPercent += iStep;
            float fProcess = m_easeFunction.getEasedValue(fInput);

            // zoom grows until the middle of the transition and shrinks back afterwards
            float processZoom;
            // fProcess 0.25 and 0.75 both give 0.5, and 0.5 gives the peak of 1.
            if ( fProcess < 0.5f )
                processZoom = fProcess * 2.0f;
            else
                processZoom = (2.0f - fProcess * 2.0f);

            // Keeps 1 - processZoom·zoomRate at 0.1 or more, so the division never reaches zero.
            // At the peak, zoomScale is 0.1 when m_bZoomIn is set and 10 otherwise.
            final float zoomRate = 0.9f;
            float zoomScale;
            // With processZoom 0.5, zooming in gives 0.55 and zooming out gives 1/0.55 ≈ 1.82.
            if ( m_bZoomIn )
                zoomScale = 1.0f - processZoom * zoomRate;
            else
                zoomScale = 1.0f / ( 1.0f - processZoom * zoomRate );

            // Scaling about the centre keeps (0.5,0.5) fixed. Scale 0.55 sends corner (0,0) to
            // (0.225,0.225), so only the middle 55% of the texture fills the view.
            motionMatrix.setTranslate(-0.5f, -0.5f);
            motionMatrix.postScale(zoomScale, zoomScale);
            motionMatrix.postTranslate(0.5f, 0.5f);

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
    public String getFragmentShaderCode() {
        return FRAGMENT_ZOOM;
    }
}
