/*
 * Replaces one colour with another in the drawn plane by comparing colours in YUV space.
 * drawRenderObj converts the selected and replacement RGB colours to integer YUV and checks
 * whether each is grey, meaning both chroma values lie within mGreyBound of 128. From that it
 * picks one of three programs and computes the hue angles, chroma lengths and tolerance that
 * program uses. It then binds the input textures and matrices, sets whichever uniforms the chosen
 * program declares, and draws the cropped, rotated plane. init builds the two grey programs and
 * release deletes them.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class ReplaceColor extends GLRenderObject{

    /**
     * Builds the single plane drawn by this effect from the crop rectangle and rotation
     * parameters.
     */
    public ReplaceColor(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add (builder.build());
    }

    /**
     * Row-major RGB to YUV matrix whose last column holds the normalised offsets, 16/255 ≈ 0.0627
     * for Y and 0.5 for U and V, matching the integer conversion in drawRenderObj; it is
     * transposed before upload.
     */
    public float[] mRGB2YUVMatrix = {
            0.257f, 0.504f, 0.098f, 0.062745f,
            -0.148f, -0.291f, 0.439f, 0.5f,
            0.439f, -0.368f, -0.071f, 0.5f,
            0f, 0f, 0f, 1f
    };

    /**
     * Row-major YUV to RGB matrix; its last column is zero, so the matrix itself adds no offset.
     */
    public float[] mYUV2RGBMatrix = {
            1.164f, 0f, 1.596f, 0f,
            1.164f, -0.391f, -0.813f, 0f,
            1.164f, 2.018f, 0f, 0f,
            0f, 0f, 0f, 1f
    };

    /**
     * The largest distance of U and V from 128, in 0–255 units, at which a colour still counts as
     * grey.
     */
    public int mGreyBound = 5;

    /**
     * Programs for a grey selected colour and for a grey replacement colour; each is -1 before
     * init and after release.
     */
    public int mOrgGreyProgramObject = -1;
    public int mDstGreyProgramObject = -1;

    @Override
    public void drawRenderObj(Map<String, Object> args) {
        boolean renderToFBO         = (Boolean)   args.get("renderToFBO");
        String[] oesNameList        = (String[])  args.get("oesNameList");
        int[] oesTexIDList          = (int[])     args.get("oesTexIDList");
        String[] fboNameList        = (String[])  args.get("fboNameList");
        int[] fboTexIDList          = (int[])     args.get("fboTexIDList");
        float[] projectionMatrix    = (float[])   args.get("projectionMatrix");
        float[] viewMatrix          = (float[])   args.get("viewMatrix");
        String sRenderMode          = (String)    args.get("renderMode");

        // Range parameter; outside the grey-source case it is taken as degrees and converted to
        // radians below.
        int     nolorRange = ((IntParam) mGLFX.getParameter("IDS_Vi_Param_Range_Name")).getValue();

        int     nOrgY = 0;
        int     nOrgU = 0;
        int     nOrgV = 0;

        int     nDstY = 0;
        int     nDstU = 0;
        int     nDstV = 0;

        // RGB to YUV in 12-bit fixed point, with rounding
        ColorParam OrgColor = (ColorParam)mGLFX.getParameter("IDS_Vi_Param_SelectColor_Name");
        int     nOrgR = OrgColor.getRed();
        int     nOrgG = OrgColor.getGreen();
        int     nOrgB = OrgColor.getBlue();

        // The coefficients are the matrix values scaled by 4096. 16<<12 and 128<<12 add the Y and
        // chroma offsets, and +2048 rounds before the shift. White (255,255,255) gives Y =
        // 964674>>12 = 235, U = 128 and V = 128, so it counts as grey.
        nOrgY = (1053*nOrgR + 2064*nOrgG + 401*nOrgB + (16<<12) + 2048) >> 12;
        nOrgU = (-606*nOrgR - 1192*nOrgG + 1798*nOrgB + (128<<12) + 2048) >> 12;
        nOrgV = (1798*nOrgR - 1507*nOrgG - 291*nOrgB + (128<<12) + 2048) >> 12;

        ColorParam DstColor = (ColorParam)mGLFX.getParameter("IDS_Vi_Param_ReplaceColor_Name");
        int     nDstR = DstColor.getRed();
        int     nDstG = DstColor.getGreen();
        int     nDstB = DstColor.getBlue();

        // The same conversion, applied to the replacement colour.
        nDstY = (1053*nDstR + 2064*nDstG + 401*nDstB + (16<<12) + 2048) >> 12;
        nDstU = (-606*nDstR - 1192*nDstG + 1798*nDstB + (128<<12) + 2048) >> 12;
        nDstV = (1798*nDstR - 1507*nDstG - 291*nDstB + (128<<12) + 2048) >> 12;


        // Each branch below fills only the values its program uses; the rest stay 0 and are still
        // uploaded if the chosen program declares them.
        double  arctan_org = 0.0f;
        double arctan_replace = 0.0f;
        double length_org = 0.0f;
        double length_replace = 0.0f;
        double Tolerance = 0.0f;
        double sinValue = 0.0f;
        double cosValue = 0.0f;

        int programid;

        // With no base program, nothing is bound, cleared or drawn.
        if( mProgramObject != -1 )
        {
            if( sRenderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString()) )
            {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                // Only the output framebuffer is cleared, to opaque black; the screen path draws
                // over what is there.
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else
            if( sRenderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString()) )
            {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError ("glBindFramebuffer:0");
            }

            GLRenderThread.setActiveCount(0);

            // Chroma is measured from 128, the neutral value, so grey colours have differences
            // near zero.
            int     nOrg_UDiff = nOrgU - 128;
            int     nOrg_VDiff = nOrgV - 128;

            //Original Shader
            if( Math.abs(nOrg_UDiff) <= mGreyBound && Math.abs(nOrg_VDiff) <= mGreyBound )
            {
                // Grey source: hue plays no part, so only the tolerance is set. nolorRange*128/180
                // is integer division before the result becomes double, so range 30 gives 3840/180
                // = 21 before the scale factor below.
                programid = mOrgGreyProgramObject;
                Tolerance = nolorRange * 128 / 180;
                Tolerance *= 0.0027886710239651414;
            } else
            {
                // The replacement's chroma is only needed once the source is known not to be grey.
                int nDst_UDiff = nDstU - 128;
                int nDst_VDiff = nDstV - 128;

                if( Math.abs(nDst_UDiff) <= mGreyBound && Math.abs(nDst_VDiff) <= mGreyBound )
                {
                    // Grey replacement: the source hue is atan2 with the U difference first and
                    // the V difference second, and its chroma length is divided by 255. For
                    // example, differences (0, 100) give angle 0 and length about 0.392.
                    programid = mDstGreyProgramObject;
                    arctan_org = Math.atan2( nOrg_UDiff, nOrg_VDiff );
                    length_org = Math.sqrt( nOrg_UDiff * nOrg_UDiff + nOrg_VDiff * nOrg_VDiff );
                    length_org /= 255;
                    // Range in degrees, converted to radians below, so 30 becomes about 0.524.
                    Tolerance = nolorRange;
                    // degrees to radians
                    Tolerance *= 0.017453292519943295;
                } else
                {
                    // Neither colour is grey: the base program gets both hue angles, both chroma
                    // lengths without normalising, and the replacement's direction as a unit
                    // vector.
                    programid = mProgramObject;
                    arctan_org = Math.atan2(nOrg_UDiff, nOrg_VDiff );
                    length_org = Math.sqrt( nOrg_UDiff * nOrg_UDiff + nOrg_VDiff * nOrg_VDiff );

                    arctan_replace = Math.atan2(nDst_UDiff, nDst_VDiff);
                    // The U and V differences are divided by the replacement's chroma length, so
                    // differences (30, 40) give 0.6 and 0.8. The length is at least 6 here,
                    // because one difference exceeds mGreyBound, so the divisor is never zero.
                    sinValue = nDst_UDiff;
                    cosValue = nDst_VDiff;
                    sinValue /= Math.sqrt( nDst_UDiff * nDst_UDiff + nDst_VDiff * nDst_VDiff );
                    cosValue /= Math.sqrt( nDst_UDiff * nDst_UDiff + nDst_VDiff * nDst_VDiff );

                    length_replace = Math.sqrt( nDst_UDiff * nDst_UDiff + nDst_VDiff * nDst_VDiff );
                    Tolerance = nolorRange ;
                    // degrees to radians
                    Tolerance *= 0.017453292519943295;
                }
            }

            GLES20.glUseProgram (programid);
            GLRenderThread.checkGlError ("glUseProgram: obj.getProgramObject=%d", programid);

            // Handler textures are bound to whichever of the three programs was chosen, not always
            // to the base program.
            for(UniformTextureBinding tb : mHandlerMap.keySet()) {
                tb.bindToProgram(programid);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // Names and ids are paired by index, only up to the shorter list; the FBO loop below
            // works the same way.
            for (int nOESIndex = 0; nOESIndex < oesNameList.length && nOESIndex < oesTexIDList.length; nOESIndex ++) {
                attachOESTex(programid, oesNameList[nOESIndex], oesTexIDList[nOESIndex]);
            }

            for (int nFBOIndex = 0; nFBOIndex < fboNameList.length && nFBOIndex < fboTexIDList.length; nFBOIndex ++) {
                attach2DTex(programid, fboNameList[nFBOIndex], fboTexIDList[nFBOIndex]);
            }

            int projMatrix = GLES20.glGetUniformLocation (programid, "u_PMatrix");
            GLRenderThread.checkGlError ("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(projMatrix, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError ("glUniformMatrix4fv");

            int viewMatrixObj = GLES20.glGetUniformLocation (programid, "u_VMatrix");
            GLRenderThread.checkGlError ("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(viewMatrixObj, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError ("glUniformMatrix4fv");


            // Each uniform is set only if the chosen program declares it, because
            // glGetUniformLocation returns -1 for a name the program lacks. YUV is divided by 255
            // into the 0–1 range, with w set to 0.
            int org_yuv_Uniform = GLES20.glGetUniformLocation (programid, "u_OrgYUV");
            if (org_yuv_Uniform >= 0) {
                GLES20.glUniform4f(org_yuv_Uniform, ( ((float)nOrgY) / 255), ( ((float)nOrgU) / 255), ( ((float)nOrgV) / 255), 0f);
            }
            int dst_yuv_Uniform = GLES20.glGetUniformLocation (programid, "u_DstYUV");
            if (dst_yuv_Uniform >= 0) {
                GLES20.glUniform4f(dst_yuv_Uniform,  ( ((float)nDstY) / 255), ( ((float)nDstU) / 255), ( ((float)nDstV) / 255), 0f);
            }
            int arctan_org_Uniform = GLES20.glGetUniformLocation (programid, "u_ArctanOrg");
            if (arctan_org_Uniform >= 0) {
                GLES20.glUniform1f(arctan_org_Uniform, (float)(arctan_org));
            }
            int length_org_Uniform = GLES20.glGetUniformLocation (programid, "u_LengthOrg");
            if (length_org_Uniform >= 0) {
                GLES20.glUniform1f(length_org_Uniform, (float)(length_org));
            }
            int arctan_replace_Uniform = GLES20.glGetUniformLocation (programid, "u_ArctanReplace");
            if (arctan_replace_Uniform >= 0) {
                GLES20.glUniform1f(arctan_replace_Uniform, (float)(arctan_replace));
            }
            int length_replace_Uniform = GLES20.glGetUniformLocation (programid, "u_LengthReplace");
            if (length_replace_Uniform >= 0) {
                GLES20.glUniform1f(length_replace_Uniform, (float)(length_replace));
            }
            int tolerance_Uniform = GLES20.glGetUniformLocation (programid, "u_Tolerance");
            if (tolerance_Uniform >= 0) {
                GLES20.glUniform1f(tolerance_Uniform, (float)(Tolerance));
            }
            int sin_Uniform = GLES20.glGetUniformLocation (programid, "u_SinValue");
            if (sin_Uniform >= 0) {
                GLES20.glUniform1f(sin_Uniform, (float)(sinValue));
            }
            int cos_Uniform = GLES20.glGetUniformLocation (programid, "u_CosValue");
            if (cos_Uniform >= 0) {
                GLES20.glUniform1f(cos_Uniform, (float)(cosValue));
            }
            // The matrices are stored row by row; transposing gives the column-major order GL
            // reads, since GLES 2.0 only accepts false for the transpose flag.
            int rgb2yuv_Uniform = GLES20.glGetUniformLocation (programid, "u_RGB2YUV");
            if (rgb2yuv_Uniform >= 0) {
                float[] rgb2yuv = new float[16];
                Matrix.transposeM(rgb2yuv, 0, mRGB2YUVMatrix, 0);
                GLES20.glUniformMatrix4fv(rgb2yuv_Uniform, 1, false, rgb2yuv, 0);
            }
            int yuv2rgb_Uniform = GLES20.glGetUniformLocation (programid, "u_YUV2RGB");
            if (yuv2rgb_Uniform >= 0) {
                float[] yuv2rgb = new float[16];
                Matrix.transposeM(yuv2rgb, 0, mYUV2RGBMatrix, 0);
                GLES20.glUniformMatrix4fv(yuv2rgb_Uniform, 1, false, yuv2rgb, 0);
            }

            // Draws with whichever program the grey checks selected.
            for (QuadRenderer shape : mGLShapeList) {
                shape.drawWithMatrix(programid, renderToFBO);
                GLRenderThread.checkGlError("draw shape:");
            }

        }

    }

    @Override
    public void init(Map<String, Object> initArgs) {
        super.init(initArgs);

        // Both grey variants share the vertex shader and differ in their fragment shaders; they
        // are built after the base class init.
        mOrgGreyProgramObject = buildProgram("vertex", "fragmentOrgGrey");

        mDstGreyProgramObject = buildProgram("vertex", "fragmentDstGrey");
    }

    @Override
    public void release() {
        super.release();

        // Deletes only real program ids and resets each to -1, so a second release does nothing
        // and a later init can rebuild them.
        if (mOrgGreyProgramObject > 0) {
            GLES20.glDeleteProgram(mOrgGreyProgramObject);
            mOrgGreyProgramObject = -1;
        }

        if (mDstGreyProgramObject > 0) {
            GLES20.glDeleteProgram(mDstGreyProgramObject);
            mDstGreyProgramObject = -1;
        }
    }
}
