/*
 * Builds a fisheye distortion as a per-pixel offset texture on the CPU, which a shader samples
 * while one cropped, rotated quad is drawn. prepare reads curvature, size, inverse flag and center
 * from the effect parameters. It rebuilds the mask only when one of them or the view size has
 * changed. updateDistortionmask fills a width-by-height RGBA byte array and uploads it into the
 * first off-screen texture. drawRenderObj binds target, program, input textures and matrices, then
 * binds that mask on texture unit 3 as u_distortionMask before drawing.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.BoolParam;
import glfx.param.FloatParam;
import glfx.param.PositionParam;

import java.nio.ByteBuffer;
import java.util.Map;

public class FishEye extends GLRenderObject {

    public static final boolean ENABLE_DEBUG_LOG = false;
    public static final String DEBUG_TAG = "FishEye";

    /**
     * mCurvature through mInverse hold the parameter values the current mask was built from. The
     * constructor's -1 and false values make them a cache key that prepare compares against.
     */
    public float mCurvature;
    public float mSize;
    public float mCenterX;
    public float mCenterY;
    public boolean mInverse;
    /**
     * View size the mask was built for; -1 never matches a view size, so the first prepare always
     * builds the mask.
     */
    private int mMaskWidth = -1;
    private int mMaskHeight = -1;

    public FishEye(Map<String, Object> data) {
        super(data);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
        QuadRenderer plane = builder.build();
        mGLShapeList.add(plane);

        mCurvature = -1.0f;
        mSize = -1.0f;
        mCenterX = -1.0f;
        mCenterY = -1.0f;
        mInverse = false;
    }

    private void updateDistortionmask() {
        int w = mViewWidth;
        int h = mViewHeight;
        // Four bytes per pixel: R and G hold the high and low byte of a 16-bit horizontal offset,
        // B and A those of a vertical one.
        byte[] bitmap = new byte[w * h * 4];

        // Curvature must be nonzero and field positive for epsilon, ratio and invRatio to be
        // finite. field is the lens radius in pixels, half the smaller view side times the size
        // factor; a 100x100 view with size 1 gives 50.
        final float epsilon = 1.0f / mCurvature;
        float field = Math.min(w, h) * mSize / 2.0f;
        float sqrdField = field * field;
        float invRatio = field / (float) Math.log(mCurvature * field + 1);
        float ratio = (float) Math.log(mCurvature * field + 1) / field;

        // The center parameters are fractions of the view size. The bounding box reaches one pixel
        // past the radius on each side, so rows and columns outside it take the neutral value with
        // no math.
        int center_x = (int) (w * mCenterX);
        int center_y = (int) (h * mCenterY);
        int r = (int) field;
        int bounding_top = center_y - r - 1;
        int bounding_bottom = center_y + r + 1;
        int bounding_left = center_x - r - 1;
        int bounding_right = center_x + r + 1;

        // 0x80 in the high byte and 0 in the low byte encode a zero offset
        final byte significant = -128;
        final byte insignificant = 0;
        int offset = 0;
        int x, y;
        for (int j = 0; j < h; j++) { // row
            if (j >= bounding_top && j <= bounding_bottom) {
                y = j - center_y;
                float delta_y_sqrd = y * y;
                for (int i = 0; i < w; i++) { // column
                    // The exact center pixel is skipped because delta is 0 there, and the
                    // divisions by delta below would give 0/0 = NaN.
                    if (i < bounding_left || i > bounding_right || (i == center_x && j == center_y)) {
                        bitmap[offset + 0] = significant; // R
                        bitmap[offset + 1] = insignificant; // G
                        bitmap[offset + 2] = significant; // B
                        bitmap[offset + 3] = insignificant; // A
                    } else {
                        x = i - center_x;
                        float zoom;
                        float delta = x * x + delta_y_sqrd;
                        // Pixels outside the lens circle get a zero offset, the same as those
                        // outside the bounding box.
                        if (delta > sqrdField) {
                            bitmap[offset + 0] = significant; // R
                            bitmap[offset + 1] = insignificant; // G
                            bitmap[offset + 2] = significant; // B
                            bitmap[offset + 3] = insignificant; // A
                        } else {
                            delta = (float) Math.sqrt(delta);
                            // Both curves map the rim onto itself, which keeps the lens edge
                            // continuous with the unchanged area. At delta = field,
                            // exp(field*ratio) - 1 = curvature*field, so zoom = field; likewise
                            // invRatio*log(curvature*field + 1) = field. With field 50 and
                            // curvature 0.1, delta 25 gives zoom about 14.5, or about 35.0 when
                            // inverse.
                            if (!mInverse) {
                                zoom = epsilon * ((float) Math.exp(delta * ratio) - 1.0f);
                            } else {
                                zoom = invRatio * (float) Math.log(mCurvature * delta + 1);
                            }

                            // Because center_x - i = -x, the sum is x*zoom/delta - x, the offset
                            // in pixels. Scaling by 0x10000/w maps a full view width to 65536, and
                            // adding 0x8000 centres a zero offset. In the example, x = 25 and w =
                            // 100 give 14.5 - 25 = -10.5 pixels, s = 25883, stored as bytes 101
                            // and 27; the split holds while s stays within 0 to 65535.
                            int s = (int) (((x * zoom / delta) + (center_x - i)) * 0x10000 / w + 0x8000);// 65536
                            bitmap[offset + 0] = (byte) (s / 0x100); // R
                            bitmap[offset + 1] = (byte) (s % 0x100); // G
                            int t = (int) (((y * zoom / delta) + (center_y - j)) * 0x10000 / h + 0x8000);// 65536
                            bitmap[offset + 2] = (byte) (t / 0x100); // B
                            bitmap[offset + 3] = (byte) (t % 0x100); // A
                        }
                    }
                    // Both branches advance offset four bytes per pixel, keeping it equal to (j*w
                    // + i)*4.
                    offset += 4;
                }
            } else {
                for (int i = 0; i < w; i++) { // column
                    bitmap[offset + 0] = significant; // R
                    bitmap[offset + 1] = insignificant; // G
                    bitmap[offset + 2] = significant; // B
                    bitmap[offset + 3] = insignificant; // A
                    offset += 4;
                }
            }
        }

        // The mask replaces the contents of mOffScreenFBTexID[0] at the current view size. Since
        // this runs from prepare, the GL context must be current on the calling thread.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffScreenFBTexID[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(bitmap));
    }

    @Override
    public void drawRenderObj(Map<String, Object> map) {
        boolean renderToFBO = (Boolean) map.get("renderToFBO");
        String[] oesNameList = (String[]) map.get("oesNameList");
        int[] oesTexIDList = (int[]) map.get("oesTexIDList");
        String[] fboNameList = (String[]) map.get("fboNameList");
        int[] fboTexIDList = (int[]) map.get("fboTexIDList");
        float[] projectionMatrix = (float[]) map.get("projectionMatrix");
        float[] viewMatrix = (float[]) map.get("viewMatrix");
        String renderMode = (String) map.get("renderMode");

        if (this.mProgramObject != -1) {
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }

            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(this.mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", this.mProgramObject);

            for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
                attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
            }

            for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
                attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
            }

            int matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            // The sampler uniform takes the texture unit number, 3, not the texture ID; the mask
            // is bound on that unit just before.
            int distortionmaskHandle = GLES20.glGetUniformLocation(mProgramObject, "u_distortionMask");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffScreenFBTexID[0]);
            GLES20.glUniform1i(distortionmaskHandle, 3);
            GLRenderThread.checkGlError("glUniform1f");

            for (QuadRenderer shape : mGLShapeList) {
                shape.drawWithMatrix(mProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:");
            }
        }
    }

    @Override
    public void prepare(Map<String, Object> map) {
        super.prepare(map);

        float curvature = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Degree_Name")).getValue();
        float size = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Size_Name")).getValue();
        boolean inverse = ((BoolParam) mGLFX.getParameter("IDS_Vi_Param_Inverse_Name")).getValue();
        PositionParam centerPos = (PositionParam) mGLFX.getParameter("IDS_Vi_Param_Position_Name");
        float center_x = centerPos.getX();
        float center_y = centerPos.getY();

        // The mask is costly to rebuild, so it is rebuilt only when a parameter or the view size
        // actually changes. The floats are compared exactly.
        if (mMaskWidth != mViewWidth ||
                mMaskHeight != mViewHeight ||
                mCurvature != curvature ||
                mSize != size ||
                mCenterX != center_x ||
                mCenterY != center_y ||
                mInverse != inverse) {
            // The fields are stored before the rebuild because updateDistortionmask reads them,
            // not the local values.
            mCurvature = curvature;
            mSize = size;
            mCenterX = center_x;
            mCenterY = center_y;
            mInverse = inverse;
            mMaskWidth = mViewWidth;
            mMaskHeight = mViewHeight;
            updateDistortionmask();
        }
    }

    public static void debugLog(String format, Object... args) {
    }
}
