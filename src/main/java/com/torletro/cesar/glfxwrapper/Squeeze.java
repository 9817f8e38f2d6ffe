/*
 * Builds a displacement texture for a two-lobed squeeze: two circles of radius min(width,
 * height)*size, side by side and touching at the chosen center. It renders the shapes in
 * mGLShapeList with that texture, and the constructor adds one cropped, rotated plane to the list.
 * init picks per-vertex mask coordinates and a rotation vector from the orientation angle. prepare
 * reads curvature, size, inverse and position and rebuilds the texture only when one of them
 * changed. drawRenderObj binds the output target, inputs, matrices, the mask on unit 3 and the
 * orientation data, so init must run before it: it hands mDisTexCoordsBuf to
 * glVertexAttribPointer.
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
import glfx.param.PositionParam;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

public class Squeeze extends GLRenderObject {
    public static final String DEBUG_TAG = "Squeeze";
    public static final boolean ENABLE_DEBUG_LOG = false;
    public static void debugLog(String msg, Object... args) {
    }

    /**
     * Cached parameter values; the -1 and false starting values make the first prepare rebuild
     * unless every parameter equals them exactly.
     */
    public float    mCurvature;
    public float    mSize;
    public float    mCenterX;
    public float    mCenterY;
    public boolean  mInverse;


    /**
     * Four (u, v) pairs for a_texDisCoords, filled by init in a direct native-order buffer as GL
     * client vertex arrays require.
     */
    public FloatBuffer mDisTexCoordsBuf = null;
    /**
     * Sine and cosine of the orientation angle, set by init and uploaded as u_VecRotateSin and
     * u_VecRotateCos on every draw.
     */
    public float       mDisVecRotateSin;
    public float       mDisVecRotateCos;


    public Squeeze(Map<String, Object> arg){
        super(arg);

        mGLShapeList.add(
                (new Plane.PlaneBuilder())
                        .setBounds(mGLFX.getParameter("cropLeft"),mGLFX.getParameter("cropTop"),
                                mGLFX.getParameter("cropWidth"),mGLFX.getParameter("cropHeight"))
                        .setRotation(mGLFX.getParameter("rotateAngleX"),mGLFX.getParameter("rotateAngleY"),
                                mGLFX.getParameter("rotateAngleZ"))
                        .build());

        mCurvature = -1.0f;
        mSize = -1.0f;
        mCenterX = -1.0f;
        mCenterY = -1.0f;
        mInverse = false;
    }

    /**
     * Writes one RGBA entry per pixel: R and G hold the x offset, B and A the y offset, each 16
     * bits biased by 32768. The bytes 0x80, 0x00, 0x80, 0x00 therefore mean no displacement, and
     * that value fills every pixel outside both lobes.
     */
    private void updateDistortionmask(){
        byte []pData = new byte[mViewWidth*mViewHeight*4];
        float d = 1.0f/mCurvature;
        // Radius is relative to the shorter side, e.g. 1920x1080 with size 0.1 gives 108 pixels.
        float radius = Math.min(mViewWidth, mViewHeight)*mSize;
        float r2 = radius*radius;
        // dd first holds ln(radius*curvature + 1) to derive ddInv = radius/dd, then is divided by
        // radius for the exponential branch; with these constants both branches map distance
        // radius to steady = radius.
        float dd = (float)(Math.log(radius*mCurvature+1.0f));
        float ddInv = radius/dd;

        dd = (float)(Math.log(radius*mCurvature+1.0f))/radius;
        int x0 = (int)(mViewWidth * mCenterX);
        int y0 = (int)(mViewHeight * mCenterY);
        int index = 0;
        // The left lobe is centered at x0 - radius and the right at x0 + radius, both on row y0;
        // xLeftRight and xRightRight equal their partners.
        int xLeftLeft = x0-(int)radius;
        int xLeftRight = x0-(int)radius;
        int xRightLeft = x0+(int)radius;
        int xRightRight = x0+(int)radius;
        int yTop = y0-(int)radius;
        int yBottom = y0+(int)radius;
        int intPXLeft = 0;
        int intPXRight = 0;
        int intPYLeft = 0;
        int intPYRight = 0;
        for (int y = 0; y < mViewHeight; y++){
            // Rows more than one pixel outside the lobes' vertical span are written neutral
            // without any per-pixel math.
            if(y<(yTop-1) || y>(yBottom+1)){
                for (int x = 0; x < mViewWidth; x++) {
                    pData[index+0] = (byte)0x80;
                    pData[index+1] = (byte)0x00;
                    pData[index+2] = (byte)0x80;
                    pData[index+3] = (byte)0x00;
                    index+=4;
                }
            }
            else{
                //left distortion mask
                int xLeftLeftNeg = xLeftLeft-(int)radius-1;
                int xLeftRightPos = xLeftRight+(int)radius+1;
                int dy = (y-y0);
                float dy2 = dy*dy;
                // Pixels left of x0 use the left lobe and the rest of the row the right lobe;
                // together the two loops write exactly mViewWidth entries per row, keeping index
                // in step.
                for (int x = 0; x < x0; x++) {
                    // A cheap horizontal bound skips pixels clearly outside the lobe. The lobe
                    // center itself is skipped because its distance is zero and would divide by
                    // zero below.
                    if(x<(xLeftLeftNeg) || x>(xLeftRightPos) || (y==y0 && x==xLeftLeft)){
                        pData[index+0] = (byte)0x80;
                        pData[index+1] = (byte)0x00;
                        pData[index+2] = (byte)0x80;
                        pData[index+3] = (byte)0x00;
                        index+=4;
                        continue;
                    }
                    int dx = (x-xLeftLeft);
                    float dxy2 = dx*dx+dy2;
                    // Outside the circle the offset is neutral; at the rim steady equals the
                    // distance, so the offset there is already zero and the mask has no jump.
                    if(dxy2 > r2){
                        pData[index+0] = (byte)0x80;
                        pData[index+1] = (byte)0x00;
                        pData[index+2] = (byte)0x80;
                        pData[index+3] = (byte)0x00;
                        index+=4;
                        continue;
                    }
                    dxy2 = (float)(Math.sqrt(dxy2));
                    float steady = 0;
                    // Normal mode uses (exp(dist*dd) - 1)/curvature, inverse mode
                    // ln(curvature*dist + 1)*ddInv; both give 0 at the center and radius at the
                    // rim. Example with radius 100 and curvature 0.05: at distance 50, normal
                    // gives about 29.0 and inverse about 69.9.
                    if(!mInverse){
                        steady = ((float) Math.exp(dxy2 * dd) - 1.0f) * d;
                    }
                    else{
                        steady = (float)Math.log(mCurvature*dxy2+1.0f)*ddInv;
                    }
                    // Since dx = x - center, px = dx*(steady/dist - 1), a radial shift of steady -
                    // dist. In the example, normal mode moves by about -21 along the radius and
                    // inverse mode by about +20.
                    float px = dx*steady/dxy2+(xLeftLeft-x);
                    // Scaling by 65536/mViewWidth makes the full width span the 16-bit range
                    // before the 32768 bias.
                    intPXLeft = (int)(px*65536.0f/mViewWidth + 32768.0f);
                    pData[index+0] = (byte)(intPXLeft/256);
                    pData[index+1] = (byte)(intPXLeft%256);
                    // py uses the same radial factor on the y axis, with dy measured from row y0
                    // for both lobes.
                    float py = steady*dy/dxy2+(y0-y);
                    intPYLeft = (int)(py*65536.0f/mViewHeight + 32768.0f);
                    pData[index+2] = (byte)(intPYLeft/256);
                    pData[index+3] = (byte)(intPYLeft%256);
                    index+=4;
                }
                //right distortion mask
                int xRightLeftNeg = xRightLeft-(int)radius-1;
                int xRightRightPos = xRightRight+(int)radius+1;
                // The right lobe repeats the left lobe's bound test, distortion and encoding,
                // measured from x0 + radius.
                for (int x = x0; x < mViewWidth; x++) {
                    if(x<(xRightLeftNeg) || x>(xRightRightPos) || (y==y0 && x==xRightLeft)){
                        pData[index+0] = (byte)0x80;
                        pData[index+1] = (byte)0x00;
                        pData[index+2] = (byte)0x80;
                        pData[index+3] = (byte)0x00;
                        index+=4;
                        continue;
                    }
                    int dx = (x-xRightLeft);
                    float dxy2 = dx*dx+dy2;
                    if(dxy2 > r2){
                        pData[index+0] = (byte)0x80;
                        pData[index+1] = (byte)0x00;
                        pData[index+2] = (byte)0x80;
                        pData[index+3] = (byte)0x00;
                        index+=4;
                        continue;
                    }
                    dxy2 = (float)(Math.sqrt(dxy2));
                    float steady = 0;
                    if(!mInverse){
                        steady = ((float) Math.exp(dxy2 * dd) - 1.0f) * d;
                    }
                    else{
                        steady = (float)Math.log(mCurvature*dxy2+1.0f)*ddInv;
                    }
                    float px = dx*steady/dxy2+(xRightLeft-x);
                    intPXRight = (int)(px*65536.0f/mViewWidth + 32768.0f);
                    pData[index+0] = (byte)(intPXRight/256);
                    pData[index+1] = (byte)(intPXRight%256);
                    float py = steady*dy/dxy2+(y0-y);
                    intPYRight = (int)(py*65536.0f/mViewHeight + 32768.0f);
                    pData[index+2] = (byte)(intPYRight/256);
                    pData[index+3] = (byte)(intPYRight%256);
                    index+=4;
                }
            }
        }
        // Replaces the whole texture image in mOffScreenFBTexID[0], so the GL context must be
        // current on the calling thread.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffScreenFBTexID[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pData));
    }

    @Override
    public void drawRenderObj(Map<String, Object> arg) {
        // renderToFBO becomes the vertical-flip flag for each shape; name and ID arrays are paired
        // by index, and extra entries in the longer array are ignored.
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
        // The mask is bound to unit 3 explicitly, and glUniform1i must pass the same unit number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffScreenFBTexID[0]);
        GLES20.glUniform1i(maskLoc, 3);
        GLRenderThread.checkGlError("glUniform1f");

        // texture coords of squeeze distortion mask
        int TexCoordsLoc = GLES20.glGetAttribLocation(mProgramObject,"a_texDisCoords");
        // Two floats per vertex are read from mDisTexCoordsBuf, whose position init reset to 0;
        // only init assigns this buffer.
        GLES20.glVertexAttribPointer(TexCoordsLoc, 2, GLES20.GL_FLOAT, false, 0, mDisTexCoordsBuf);
        GLES20.glEnableVertexAttribArray(TexCoordsLoc);
        // Uniform locations are looked up on every draw; the values come from init and change only
        // when init runs again.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramObject, "u_VecRotateSin"), mDisVecRotateSin);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramObject, "u_VecRotateCos"), mDisVecRotateCos);
        
        for(QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(mProgramObject, flipV);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    @Override
    public void init(Map<String, Object> arg){
        super.init(arg);

        float [] texcoords = null;

        float orientationAngle = 0;
        // The orientation parameter is optional; when it is absent the angle stays 0.
        GlfxParam orientationAngleParam = mGLFX.getParameter("orientationAngle");
        if(orientationAngleParam != null)
            orientationAngle = ((FloatParam)orientationAngleParam).getValue();

        // The float comparison is exact. Only 0, 90, 180 and 270 are supported, and any other
        // angle is treated as 0.
        if(orientationAngle == 0){
            // Each array holds four (u, v) pairs, one per vertex of the plane, in the same vertex
            // order for every angle.
            texcoords = new float[]{
                    0.0f,0.0f,
                    1.0f,0.0f,
                    0.0f,1.0f,
                    1.0f,1.0f
            };
        }
        else if(orientationAngle == 90){
            texcoords = new float[]{
                    0.0f,1.0f,
                    0.0f,0.0f,
                    1.0f,1.0f,
                    1.0f,0.0f
            };
        }
        else if(orientationAngle == 180){
            texcoords = new float[]{
                    0.0f,1.0f,
                    1.0f,1.0f,
                    0.0f,0.0f,
                    1.0f,0.0f
            };
        }
        else if(orientationAngle == 270){
            texcoords = new float[]{
                    1.0f,0.0f,
                    1.0f,1.0f,
                    0.0f,0.0f,
                    0.0f,1.0f
            };
        }
        else{
            // An unsupported angle is reset to 0 so the rotation vector below matches the default
            // coordinates.
            orientationAngle = 0;
            texcoords = new float[]{
                    0.0f,0.0f,
                    1.0f,0.0f,
                    0.0f,1.0f,
                    1.0f,1.0f
            };
        }
        if(mDisTexCoordsBuf!=null) ((Buffer)mDisTexCoordsBuf).clear();
        // Four bytes per float in native byte order; after put the position is set back to 0 so GL
        // reads from the first pair.
        mDisTexCoordsBuf = ByteBuffer.allocateDirect(texcoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer)mDisTexCoordsBuf.put(texcoords)).position(0);

        // Converts degrees to radians in float, e.g. 90 gives sine 1 and cosine close to 0.
        double radian = orientationAngle/180.0f*(float)Math.PI;
        mDisVecRotateSin = (float)Math.sin(radian);
        mDisVecRotateCos = (float)Math.cos(radian);
    }

    @Override
    public void prepare(Map<String, Object> arg){
        super.prepare(arg);
        // Curvature comes from the degree parameter; a change in any of the five values triggers a
        // full mask rebuild.
        float  curvature = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Degree_Name")).getValue();
        float  size = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Size_Name")).getValue();
        boolean inverse = ((BoolParam)mGLFX.getParameter("IDS_Vi_Param_Inverse_Name")).getValue();
        PositionParam pos = (PositionParam)mGLFX.getParameter("IDS_Vi_Param_Position_Name");
        float centerX = pos.getX();
        float centerY = pos.getY();
        if(mCurvature != curvature || mSize != size || mCenterX != centerX
                || mCenterY != centerY || mInverse != inverse){
            mCurvature = curvature;
            mSize = size;
            mCenterX = centerX;
            mCenterY = centerY;
            mInverse = inverse;
            updateDistortionmask();
        }
    }
}
