/*
 * Builds a per-pixel displacement texture that shifts each pixel along x and y separately, by an
 * exponential function of its distance from a movable center, and renders the shapes in
 * mGLShapeList with it. The constructor adds one cropped, rotated plane to that list. prepare
 * reads the degree and position parameters and rebuilds the texture in updateDistortionmask only
 * when one of them differs from the cached fields. drawRenderObj binds the output target, the
 * input textures, the matrices and that texture on unit 3 before drawing. The texture lives in
 * mOffScreenFBTexID[0], so each draw samples whatever the last rebuild uploaded.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.FloatParam;
import glfx.param.PositionParam;

import java.nio.ByteBuffer;
import java.util.Map;

public class Square extends GLRenderObject {
    public static final String DEBUG_TAG = "Square";
    public static final boolean ENABLE_DEBUG_LOG = false;
    public static void debugLog(String msg, Object... args) {
    }

    /**
     * Cached parameter values compared in prepare; the constructor's -1 and 0.5/0.5 mean the first
     * prepare rebuilds the mask unless the parameters equal exactly those values.
     */
    public float    mDegree;
    public float    mCenterX;
    public float    mCenterY;

    public Square(Map<String, Object> arg) {
        super(arg);

        mGLShapeList.add(
                (new Plane.PlaneBuilder())
                        .setBounds(mGLFX.getParameter("cropLeft"),mGLFX.getParameter("cropTop"),
                                mGLFX.getParameter("cropWidth"),mGLFX.getParameter("cropHeight"))
                        .setRotation(mGLFX.getParameter("rotateAngleX"),mGLFX.getParameter("rotateAngleY"),
                                mGLFX.getParameter("rotateAngleZ"))
                        .build());

        mDegree = -1.0f;
        mCenterX = 0.5f;
        mCenterY = 0.5f;
    }

    /**
     * Fills width*height RGBA bytes: R and G hold the x offset, B and A the y offset. Each is a
     * 16-bit value biased by 32768 and scaled so that 65536 spans the full view width or height.
     * The bytes are then uploaded to mOffScreenFBTexID[0] on the currently active texture unit.
     */
    private void updateDistortionmask() {
        byte []pData = new byte[mViewWidth*mViewHeight*4];
        float d = 1.0f/mDegree;
        int x0 = (int)(mViewWidth * mCenterX);
        int y0 = (int)(mViewHeight * mCenterY);
        float fX = 0.0f;
        // fX (and fY below) is the distance from the center to the farther edge, e.g. width 1000
        // and center 0.3 give x0 = 300 and fX = 700.
        if(x0 >= mViewWidth/2){
            fX  = x0;
        }
        else{
            fX = mViewWidth - x0;
        }
        float fY = 0.0f;
        if(y0 >= mViewHeight/2){
            fY  = y0;
        }
        else{
            fY = mViewHeight - y0;
        }
        // fMaxX makes exp(fX/fMaxX) - 1 equal fX*mDegree, so after multiplying by d = 1/mDegree
        // the subtracted term equals fX; the offset is therefore zero at the center and at the
        // farther edge.
        float fMaxX = fX/(float)(Math.log(fX*mDegree+ 1.0f));
        float fInvMaxX = 1.0f/fMaxX;
        float fMaxY = fY/(float)(Math.log(fY*mDegree+ 1.0f));
        float fInvMaxY = 1.0f/fMaxY;
        int index = 0;
        for (int y = 0; y < mViewHeight; y++) {
            for (int x = 0; x < mViewWidth; x++) {
                float px = Math.abs(x-x0);
                // The offset for distance p is p - (exp(p/fMaxX) - 1)/mDegree; the sign flip below
                // gives pixels on opposite sides of x0 (and of y0 for py) opposite offsets.
                px = px - ((float)(Math.exp(px*fInvMaxX))-1.0f)*d;
                if(x>x0){
                    px = -px;
                }
                // Example: width 1000 and px = 10 give 10*65.536 + 32768 = 33423, stored as high
                // byte 130 and low byte 143; a zero offset stores 0x80, 0x00.
                int intPX = (int)(px*65536.0f/mViewWidth + 32768.0f);
                pData[index+0] = (byte)(intPX/256);
                pData[index+1] = (byte)(intPX%256);
                float py = Math.abs(y-y0);
                py = py - ((float)(Math.exp(py*fInvMaxY))-1.0f)*d;
                if(y>y0){
                    py = -py;
                }
                int intPY = (int)(py*65536.0f/mViewHeight + 32768.0f);
                pData[index+2] = (byte)(intPY/256);
                pData[index+3] = (byte)(intPY%256);
                index+=4;
            }
        }
        // Replaces the texture's whole image at the current view size, so the GL context must be
        // current on the calling thread.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffScreenFBTexID[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pData));
    }

    @Override
    public void drawRenderObj(Map<String, Object> arg) {
        // renderToFBO becomes the vertical-flip flag passed to each shape; the name and ID arrays
        // below are paired by index.
        boolean flipV = (boolean)arg.get("renderToFBO");
        // OES textures
        String []oesNameList  = (String [])arg.get("oesNameList");
        int []oesTexIDList    = (int []) arg.get("oesTexIDList");
        // 2D textures
        String []texNameList = (String [])arg.get("fboNameList");
        int []texIDList      = (int []) arg.get("fboTexIDList");

        float [] pVMatrix    = (float [])arg.get("projectionMatrix");
        float [] vMatrix     = (float [])arg.get("viewMatrix");

        String   renderMode = (String)arg.get("renderMode");
        // Nothing is bound or drawn until a program object exists.
        if(mProgramObject == -1){
            // program is not loaded
            return;
        }
        // FBO mode binds mOutFBObj and clears it to opaque black; screen mode binds the default
        // framebuffer; any other mode keeps the current binding.
        if(renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        else if(renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())){
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }
        GLRenderThread.setActiveCount(0);

        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

         // mapping (OES textures)
        for(int i = 0; i < oesNameList.length && i<oesTexIDList.length; i++){
            // Only indices present in both arrays are attached; extra names or IDs are ignored.
            attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
        }
        // mapping (2D textures)
        for(int i = 0; i < texNameList.length && i<texIDList.length; i++){
            attach2DTex(mProgramObject, texNameList[i], texIDList[i]);
        }
        int pmatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix" );
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        GLES20.glUniformMatrix4fv(pmatrixLoc, 1, false, pVMatrix, 0);
        GLRenderThread.checkGlError( "glUniformMatrix4fv" );
        int vmatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix" );
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        GLES20.glUniformMatrix4fv(vmatrixLoc, 1, false, vMatrix, 0);
        GLRenderThread.checkGlError( "glUniformMatrix4fv" );
                // distortion mask;
        int maskLoc     = GLES20.glGetUniformLocation(mProgramObject, "u_distortionMask");
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        // The mask goes to unit 3 explicitly, and glUniform1i must pass the same number so
        // u_distortionMask samples it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffScreenFBTexID[0]);
        GLES20.glUniform1i(maskLoc, 3);
        GLRenderThread.checkGlError("glUniform1f");
        for(QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(mProgramObject, flipV);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    @Override
    public void prepare(Map<String, Object> arg){
        super.prepare(arg);
        // Rebuilding costs two exp calls per pixel, so it happens only when degree or center
        // differ by exact float comparison.
        float degree = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Degree_Name")).getValue();
        PositionParam pos = (PositionParam)mGLFX.getParameter("IDS_Vi_Param_Position_Name");
        float centerX = pos.getX();
        float centerY = pos.getY();
        if(mDegree != degree || mCenterX != centerX || mCenterY != centerY){
            mDegree = degree;
            mCenterX = centerX;
            mCenterY = centerY;
            updateDistortionmask();
        }
    }
}
