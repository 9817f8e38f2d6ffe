/*
 * Builds a one-pixel-wide distortion mask texture that stores a vertical offset for each row
 * around a chosen center row, then draws a cropped, rotated plane with a shader that samples this
 * mask. init() picks the texture coordinates and a sine/cosine pair from the orientation angle.
 * initAllFBO() creates the mask texture and marks the cached parameters stale. prepare() compares
 * four effect parameters with cached fields and rebuilds the mask only when one has changed.
 * drawRenderObj() binds the output target, program, input textures, matrices, the mask on unit 3,
 * the orientation coordinates and the sin/cos uniforms, then draws each shape.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.BoolParam;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

public class VStretch extends GLRenderObject {
    public static final String DEBUG_TAG   = "VStretch";
    public static final boolean ENABLE_DEBUG_LOG = false;
    /**
     * Framebuffer and texture IDs for the mask, held in one-element arrays that are passed to
     * initFBO and releaseFBOBuffer; -1 before creation.
     */
    public final int[] mDistortionFBTexID = new int[]{-1};
    public final int[] mDistortionFBObj   = new int[]{-1};
    /**
     * Per-vertex coordinates for a_texDisCoords, rebuilt by init() for the current orientation.
     */
    public FloatBuffer mDisTexCoordsBuf = null;
    /**
     * Sine and cosine of the orientation angle in radians, sent as u_VecRotateSin and
     * u_VecRotateCos.
     */
    public float mDisVecRotateSin;
    public float mDisVecRotateCos;
    /**
     * Copies of the parameter values last used to build the mask; prepare() rebuilds only when one
     * differs.
     */
    public float mDegree;
    public float mSize;
    public float mCenterY;
    public boolean mInverse;

    public VStretch(Map<String, Object> params) {
        super(params);

        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        // The plane takes its bounds from the crop parameters and its orientation from the three
        // rotate angles.
        planeBuilder.setBounds(
                mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        planeBuilder.setRotation(
                mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ")
        );
        mGLShapeList.add(planeBuilder.build());

        // Starting values that prepare() compares against before any mask has been built.
        mDegree  = -1.0f;
        mSize    = -1.0f;
        mCenterY = 0.5f;
        mInverse = false;
    }

    @Override
    public void init(Map<String, Object> params) {
        super.init(params);

        GlfxParam orientationParam = mGLFX.getParameter("orientationAngle");
        float orientationAngle = 0;
        if (orientationParam != null) {
            orientationAngle = ((FloatParam) orientationParam).getValue();
        }
        // Bring full turns and negative angles into the range [0, 360).
        orientationAngle = ((orientationAngle % 360) + 360) % 360;

        // After the wrap, -90 has become ((-90 % 360) + 360) % 360 = 270 and 450 has become 90, so
        // both reach a branch below.
        float[] TEX_VERTEX = null;
        // Only these four exact angles are handled. Any other value is treated as 0.
        if (orientationAngle == 0) {
            // Each table gives, for each vertex, the texture corner it samples; the 0-degree table
            // maps every vertex to its own corner.
            TEX_VERTEX = new float[] {
                0, 0, // 左下
                1, 0, // 右下
                0, 1, // 左上
                1, 1, // 右上
            };
        } else if (orientationAngle == 90) {
            TEX_VERTEX = new float[] {
                0, 1, // 左下
                0, 0, // 右下
                1, 1, // 左上
                1, 0, // 右上
            };
        } else if (orientationAngle == 180) {
            TEX_VERTEX = new float[] {
                0, 1, // 左下
                1, 1, // 右下
                0, 0, // 左上
                1, 0, // 右上
            };
        } else if (orientationAngle == 270) {
            TEX_VERTEX = new float[] {
                1, 0, // 左下
                1, 1, // 右下
                0, 0, // 左上
                0, 1, // 右上
            };
        } else {
            // Resetting the angle keeps theta, and so the sin/cos uniforms, matched to the
            // identity table chosen here.
            orientationAngle = 0;
            TEX_VERTEX = new float[] {
                0, 0, // 左下
                1, 0, // 右下
                0, 1, // 左上
                1, 1, // 右上
            };
        }

        if (mDisTexCoordsBuf != null) {
            // clear() only resets the old buffer's position and limit; the field is then replaced
            // by a new allocation.
            mDisTexCoordsBuf.clear();
        }

        // GL reads vertex data from a direct buffer in native byte order; at 4 bytes per float,
        // the eight values take 32 bytes.
        mDisTexCoordsBuf = ByteBuffer.allocateDirect(4 * TEX_VERTEX.length)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
        // Rewinding to 0 lets glVertexAttribPointer read from the first coordinate.
        mDisTexCoordsBuf.put(TEX_VERTEX).position(0);

        // Degrees to radians: 90 gives theta = π/2, so sin is 1 and cos is about 0.
        float theta = orientationAngle / 180 * (float)Math.PI;
        mDisVecRotateSin = (float)Math.sin(theta);
        mDisVecRotateCos = (float)Math.cos(theta);
    }

    /**
     * Fills a 1 x mViewHeight RGBA image, one texel per view row, with a signed vertical offset
     * and uploads it to the mask texture, so the GL context must be current. Rows farther than
     * borderRadius from the center row get offset zero. Inside the radius, the offset is dis minus
     * a curved remap of dis, negated for rows above the center index. k is chosen so that both
     * curves map borderRadius to itself, which also makes the offset zero at the border.
     */
    private void updateDistortionmask() {
        final int width = 1;
        final int height = mViewHeight;
        final float a = 1f / mDegree;
        byte[] pixelByte = new byte[width * height * 4];
        int centerPoint = (int) (mViewHeight * mCenterY);
        // The radius is size times the distance from the center row to the farther edge. Example:
        // height 1000, mCenterY 0.5 and size 0.5 give centerPoint 500 and borderRadius 250.
        float borderRadius = (centerPoint >= mViewHeight / 2) ? mSize*centerPoint : mSize*(mViewHeight - centerPoint);
        // With degree 0.01 and radius 250: k = 250 / ln(3.5) ≈ 199.6, so ln(degree*250+1)*k = 250
        // and (exp(250/k)-1)/degree = 250.
        float k = borderRadius / (float) Math.log(mDegree * borderRadius + 1);
        float ik = 1f / k;
        for (int i = 0, byteIdx = 0; i < mViewHeight; i++) {
            float dis = (float) Math.abs(i - centerPoint);
            float pixelVal;
            if (dis > borderRadius){
                // Bytes 2 and 3 are blue and alpha; 0x80, 0x00 together make 32768, the encoding
                // of zero offset. Red and green stay 0.
                pixelByte[byteIdx+2] = (byte)0x80;
                pixelByte[byteIdx+3] = (byte)0x00;
            } else {
                if (mInverse) {
                    pixelVal = (float) Math.log(mDegree * dis + 1)*k;
                } else {
                    // Continuing the example at dis = 100: (exp(100/199.6) - 1) * 100 ≈ 65, so the
                    // offset becomes 100 - 65 = 35.
                    pixelVal = ((float) Math.exp(dis*ik) - 1)*a;
                }
                pixelVal = dis - pixelVal;
                if (i > centerPoint)
                    pixelVal = -pixelVal;

                // Offsets are scaled to 16 bits around 32768: 35 * 65536 / 1000 + 32768 ≈ 35061,
                // stored as high byte 136 in blue and low byte 245 in alpha. The byte cast wraps
                // values above 127, but GL reads them as unsigned.
                int maskVal = (int)((pixelVal * 65536) / mViewHeight + 32768);
                pixelByte[byteIdx+2] = (byte)(maskVal / 256);
                pixelByte[byteIdx+3] = (byte)(maskVal % 256);
            }
            byteIdx += 4;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDistortionFBTexID[0]);
        // Each rebuild respecifies the whole texture at width 1 and the current view height.
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                width,
                height, 0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(pixelByte));
    }

    @Override
    public void initAllFBO() {
        super.initAllFBO();
        // The mask is one texel wide and as tall as the view.
        initFBO(mDistortionFBObj, mDistortionFBTexID, 1, mViewHeight);
        // The new texture is empty, so the next prepare() must rebuild the mask.
        mDegree = Float.NaN;

    }

    @Override
    public void releaseAllFBO() {
        super.releaseAllFBO();
        // Frees the mask framebuffer and texture along with those of the superclass.
        releaseFBOBuffer(mDistortionFBObj, mDistortionFBTexID);
    }

    @Override
    public void prepare(Map<String, Object> params) {
        super.prepare(params);
        // Each of the four parameters must exist with the cast type, or the cast or the getValue
        // call throws.
        float degree  = ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Degree_Name")).getValue();
        float size    = ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Size_Name")).getValue();
        boolean flip  = ((BoolParam)mGLFX.getParameter("IDS_Vi_Param_Inverse_Name")).getValue();
        float centerY = ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_YOffset_Name")).getValue();
        // Floats are compared with !=, and NaN never equals anything, so the value set in
        // initAllFBO forces a rebuild on the next call.
        if (mDegree != degree
                || mSize != size
                || mCenterY != centerY
                || mInverse != flip)
        {
            mDegree = degree;
            mSize = size;
            mCenterY = centerY;
            mInverse = flip;
            updateDistortionmask();
        }
    }

    @Override
    public void drawRenderObj(Map<String, Object> params) {
        // Every key read here must be present; unboxing a missing renderToFBO throws.
        final boolean              writeFbo      = (Boolean)params.get("renderToFBO");
        final String[]             oesNameList   = (String[])params.get("oesNameList");
        final int[]                oesTexIDList  = (int[])params.get("oesTexIDList");
        final String[]             fboNameList   = (String[])params.get("fboNameList");
        final int[]                fboTexIDList  = (int[])params.get("fboTexIDList");
        final float[]              presMatrix    = (float[])params.get("projectionMatrix");
        final float[]              viewMatrix    = (float[])params.get("viewMatrix");
        final String               renderMode    = (String)params.get("renderMode");

        int programObj = mProgramObject;
        // -1 means no program has been built, so nothing is drawn.
        if (programObj == -1) {
            return;
        }

        // In any other render mode, the framebuffer that is already bound stays in use.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }
        GLRenderThread.setActiveCount(0);

        GLES20.glUseProgram(programObj);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", programObj);

        //bind to current shader
        for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(programObj, oesNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
            attach2DTex(programObj, fboNameList[i], fboTexIDList[i]);
        }
        final int pMatrixHandle = GLES20.glGetUniformLocation(programObj, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(pMatrixHandle, 1, false, presMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        final int ivMatrixHandle = GLES20.glGetUniformLocation(programObj, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(ivMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        final int iMaskTexHandle = GLES20.glGetUniformLocation(programObj, "u_distortionMask");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // The mask goes on texture unit 3, and the sampler uniform is set to that unit number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDistortionFBTexID[0]);
        GLES20.glUniform1i(iMaskTexHandle, 3);
        GLRenderThread.checkGlError("glUniform1f");

        // 設定彎曲貼圖
        int disPosAttr = GLES20.glGetAttribLocation (programObj, "a_texDisCoords");
        // The orientation-dependent coordinates from init() feed a second vertex attribute, read
        // directly from the client-side buffer.
        GLES20.glVertexAttribPointer(disPosAttr, 2, GLES20.GL_FLOAT, false, 0, mDisTexCoordsBuf);
        GLES20.glEnableVertexAttribArray(disPosAttr);
        int disVecRotateSinUnif =  GLES20.glGetUniformLocation(programObj, "u_VecRotateSin");
        GLES20.glUniform1f(disVecRotateSinUnif, mDisVecRotateSin);
        int disVecRotateCosUnif =  GLES20.glGetUniformLocation(programObj, "u_VecRotateCos");
        GLES20.glUniform1f(disVecRotateCosUnif, mDisVecRotateCos);

        // Each shape is drawn with the program and all the state bound above.
        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(programObj, writeFbo);
            GLRenderThread.checkGlError("draw shape:");
        }

    }

    public static void debugLog(String format, Object... args) {
    }
}
