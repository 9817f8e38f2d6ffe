/*
 * Builds a one-pixel-high mask texture holding a 16-bit offset for each view column, following a
 * logarithmic or exponential curve around a center column. It draws one cropped, rotated plane
 * with a shader that samples this mask. init chooses the mask's texture coordinates and a rotation
 * sine and cosine from the orientation angle, and initAllFBO creates the mask texture. prepare
 * rebuilds the mask whenever degree, size, inverse or x-offset change, and drawRenderObj binds it
 * on texture unit 3. init and initAllFBO must precede prepare, and prepare must precede
 * drawRenderObj; releaseAllFBO frees the mask along with the base buffers.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.BoolParam;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Map;

/**
 * Horizontal Stretch GL Effect Renderer Object Class
 */
public class HStretch extends GLRenderObject {
    public static final String DEBUG_TAG = "HStretch";

    public static final boolean ENABLE_DEBUG_LOG = false;

    /**
     * One-element arrays let initFBO and releaseFBOBuffer write the IDs back; both stay -1 until
     * initAllFBO runs.
     */
    public final int[] mDistortionFBTexID = {-1};
    public final int[] mDistortionFBObj = {-1};

    /**
     * Parameter values the current mask was built from; prepare compares new values against them
     * to skip needless rebuilds.
     */
    public float mDegree;
    public float mSize;
    public float mCenterX;
    public boolean mInverse;
    /**
     * Sine and cosine of the orientation angle set in init, e.g. 90 degrees gives 1 and nearly 0.
     */
    public float mDisVecRotateSin;
    public float mDisVecRotateCos;

    /**
     * Direct buffer of four (u, v) pairs for the a_texDisCoords attribute; it stays null until
     * init runs.
     */
    public FloatBuffer mDisTexCoordsBuf = null;

    /**
     * Create a Horizontal Stretch GL Effect Renderer Object
     *
     * @param args All argument parameters as Hash Map
     */
    public HStretch (Map<String, Object> args) {
        super(args);

        List<QuadRenderer> shapes = mGLShapeList;
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();

        // set plane cropping
        planeBuilder.setBounds(mGLFX.getParameter("cropLeft"),
                               mGLFX.getParameter("cropTop"),
                               mGLFX.getParameter("cropWidth"),
                               mGLFX.getParameter("cropHeight"));

        // set plane rotation
        planeBuilder.setRotation(mGLFX.getParameter("rotateAngleX"),
                                 mGLFX.getParameter("rotateAngleY"),
                                 mGLFX.getParameter("rotateAngleZ"));

        shapes.add(planeBuilder.build());

        /* set position to make temp fbo to be updated */
        mDegree = -1.0f;
        // prepare compares with !=, so these -1 values force a rebuild on the first prepare unless
        // the degree and size parameters are themselves -1 and the offset and inverse match.
        mSize = -1.0f;
        mCenterX = 0.5f;
        mInverse = false;
    }

    /**
     * Draw GL Effect Renderer Object
     *
     * @param args All argument parameters as Hash Map
     */
    @Override
    public void drawRenderObj(Map<String, Object> args) {
        int[] oesTexIDList = (int[]) args.get("oesTexIDList");
        String[] oesNameList = (String[]) args.get("oesNameList");
        int[] fboTexIDList = (int[]) args.get("fboTexIDList");
        String[] fboNameList = (String[]) args.get("fboNameList");

        float[] pMatrix = (float[]) args.get("projectionMatrix");
        float[] vMatrix = (float[]) args.get("viewMatrix");
        boolean isRenderToFBO = (boolean) args.get("renderToFBO");
        String renderMode = (String) args.get("renderMode");

        if (mProgramObject == -1)
            return;

        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:" + 0);
        }

        // render parent surfaces

        int nActiveCount = 0;

        GLRenderThread.setActiveCount(nActiveCount);
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        // bind input textures
        for (int i = 0; i<oesNameList.length && i<oesTexIDList.length; i++) {
            attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i<fboNameList.length && i<fboTexIDList.length; i++) {
            attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
        }

        int pMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(pMatrixLoc, 1, false, pMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        int vMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(vMatrixLoc, 1, false, vMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        int u_distortionMaskLoc = GLES20.glGetUniformLocation(mProgramObject, "u_distortionMask");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // The mask is bound on unit 3 and the sampler is set to 3; the two numbers must stay
        // equal.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDistortionFBTexID[0]);
        GLES20.glUniform1i(u_distortionMaskLoc, 3);
        GLRenderThread.checkGlError("glUniform1f");

        int a_texDisCoordsLoc = GLES20.glGetAttribLocation(mProgramObject, "a_texDisCoords");
        // Two floats per vertex, tightly packed (stride 0), read from the buffer's position, which
        // init reset to 0.
        GLES20.glVertexAttribPointer( a_texDisCoordsLoc, 2, GLES20.GL_FLOAT, false, 0, mDisTexCoordsBuf );
        GLES20.glEnableVertexAttribArray(a_texDisCoordsLoc);

        // The rotation pair is uploaded on every draw, but only init changes it.
        int u_VecRotateSinLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VecRotateSin");
        GLES20.glUniform1f(u_VecRotateSinLoc, mDisVecRotateSin);

        int u_VecRotateCosLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VecRotateCos");
        GLES20.glUniform1f(u_VecRotateCosLoc, mDisVecRotateCos);

        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(mProgramObject, isRenderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    @Override
    public void init (Map<String, Object> args) {
        super.init(args);

        // pick distortion texture coordinates matching the orientation angle
        GlfxParam angleParam = mGLFX.getParameter("orientationAngle");
        // A missing orientationAngle parameter is treated as 0 degrees.
        float angle = angleParam != null ? ((FloatParam) angleParam).getValue() : 0.0f;
        float[] disTexCoords = null;

        // Only 0, 90, 180 and 270 degrees have a table; any other angle is treated as 0. Each
        // table lists the four corners as (u, v) pairs in a different order.
        if (angle == 0.0f) {
            disTexCoords = new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
            };
        } else if (angle == 90.0f) {
            disTexCoords = new float[]{
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f
            };
        } else if (angle == 180.0f) {
            disTexCoords = new float[]{
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f
            };
        } else if (angle == 270.0f) {
            disTexCoords = new float[]{
                1.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                0.0f, 1.0f
            };
        } else {
            angle = 0.0f;
            disTexCoords = new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
            };
        }

        if (mDisTexCoordsBuf!=null) mDisTexCoordsBuf.clear();

        // Four bytes per float, e.g. 8 floats take 32 bytes, in native order so GL reads the
        // floats as written.
        mDisTexCoordsBuf = ByteBuffer.allocateDirect(disTexCoords.length * 4)
                           .order(ByteOrder.nativeOrder())
                           .asFloatBuffer();

        mDisTexCoordsBuf.put(disTexCoords).position(0);

        // Degrees to radians, e.g. 180 gives π, with sine about 0 and cosine -1; angles without a
        // table arrive here as 0, giving sine 0 and cosine 1.
        double radian = (angle / 180.0f) * (float) Math.PI;
        mDisVecRotateSin = (float)Math.sin(radian);
        mDisVecRotateCos = (float)Math.cos(radian);
    }

    @Override
    public void initAllFBO () {
        super.initAllFBO();
        // The mask is mViewWidth texels wide and 1 high, one texel per view column.
        initFBO(mDistortionFBObj, mDistortionFBTexID, mViewWidth, 1);
        // The new texture is empty, so the next prepare() must rebuild the mask.
        mDegree = Float.NaN;
    }

    @Override
    public void prepare (Map<String, Object> args) {
        super.prepare(args);
        float degree = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Degree_Name")).getValue();
        float size = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Size_Name")).getValue();
        boolean inverse = ((BoolParam) mGLFX.getParameter("IDS_Vi_Param_Inverse_Name")).getValue();
        float centerX = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_XOffset_Name")).getValue();

        // NaN is unequal to every value, so after initAllFBO the first test alone forces a
        // rebuild.
        if (mDegree != degree ||
            mSize != size ||
            mCenterX != centerX ||
            mInverse != inverse   ) {

            mDegree  = degree;
            mSize = size;
            mCenterX = centerX;
            mInverse = inverse;

            updateDistortionmask();
        }
    }

    @Override
    public void releaseAllFBO () {
        super.releaseAllFBO();
        releaseFBOBuffer(mDistortionFBObj, mDistortionFBTexID);
    }

    /**
     * Fills one RGBA texel per column, writing only red and green and leaving blue and alpha at 0,
     * then uploads it to the mask texture, which initAllFBO must already have created.
     */
    private void updateDistortionmask () {
        int curByteBufIdx = 0;
        byte[] disTexBytes = new byte[mViewWidth * 4];
        float invDegree = 1.0f / mDegree;

        // Center column and radius, e.g. width 1000 and offset 0.3 give centerCol 300; since 300 <
        // 500, size 0.5 gives a radius of (1000 - 300) × 0.5 = 350.
        int centerCol = (int)(mViewWidth * mCenterX);
        float logFuncX;

        // the distortion region reaches towards the farther border
        if (centerCol >= mViewWidth / 2) {
            logFuncX = centerCol * mSize;
        } else {
            logFuncX = (mViewWidth - centerCol) * mSize;
        }

        // A and B make both curves pass through (0, 0) and (R, R), with R = logFuncX, because
        // A·ln(degree·R + 1) = R and (exp(R·B) - 1) / degree = R. The shift dist - curve is thus 0
        // at the center and at the region edge; e.g. degree 0.1 and R 350 give A ≈ 97.67 and B ≈
        // 0.01024.
        float logPolyA = logFuncX / (float)Math.log(mDegree * logFuncX + 1.0f);
        float logPolyB = 1.0f / logPolyA;

        for ( int x = 0; x < mViewWidth; ++x, curByteBufIdx += 4 ) {
            float dist = Math.abs( x - centerCol );

            // Outside the radius, red 128 and green 0 decode to 32768, the code for zero shift,
            // which matches the shift at the region edge.
            if ( dist > logFuncX ) {
                /*out of distortion region: use border color*/
                disTexBytes[ curByteBufIdx + 0 ] = (byte )128;
                disTexBytes[ curByteBufIdx + 1 ] = (byte )0;
            }
            else {
                // Example with dist 175: the exponential branch gives (exp(175·0.01024) - 1) / 0.1
                // ≈ 50, a shift of 125, and the log branch gives 97.67·ln(18.5) ≈ 285, a shift of
                // -110.
                float curPosition = dist - (!mInverse
                        ? ((float)Math.exp( dist * logPolyB ) - 1.0f) * invDegree
                        : (float)Math.log( mDegree * dist + 1.0f ) * logPolyA);

                // Columns right of the center flip the sign, so the shift is mirrored about
                // centerCol.
                if (x > centerCol) {
                    curPosition = -curPosition;
                }

                // The shift becomes a 16-bit value with 32768 meaning zero, scaled so the view
                // width spans 65536. For example, shift 125 at width 1000 gives 8192 + 32768 =
                // 40960, stored as red 160 and green 0. The byte cast keeps the low 8 bits, so 160
                // is held as -96 but uploaded as 160.
                int offset = (int )( curPosition * 65536.0f / (float)(mViewWidth) + 32768.0f);
                disTexBytes[ curByteBufIdx + 0 ] = (byte )(offset / 256);
                disTexBytes[ curByteBufIdx + 1 ] = (byte )(offset % 256);
            }
        }

        /*  create pixelmap */
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mDistortionFBTexID[0] );
        // Each rebuild re-specifies the whole width × 1 RGBA texture from the byte array.
        GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,ByteBuffer.wrap(disTexBytes) );
    }

    /**
     * An empty body, so calls have no effect.
     */
    public static void debugLog(String msg, Object... args) {
    }
}
