/*
 * Renders a transition that cuts the picture into 11 vertical strips, each drawn as a thin box
 * that turns half a revolution about its vertical axis while moving toward and then away from the
 * camera. init must run first: it builds the camera matrices, the geometry all strips share,
 * texture coordinates for each strip and the SpinInfo array, and it reads the direction setting.
 * prepare then turns the current timestamp into a spin fraction for every strip and writes
 * rotation and depth into SpinInfo. drawRenderObj reads those values to build one model matrix per
 * strip and draws its face, back and sides with back-face culling.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;

public class Dominotes extends GLRenderObject {

    // Per-tile animation state
    class SpinInfo{
        /**
         * Rotation about the Y axis in degrees, going from 0 to -180 as the strip's spin fraction
         * goes from 0 to 1.
         */
        public float rotate = 0.0f;
        public float offsetX = 0.0f;
        /**
         * Depth offset equal to sin(2π·fraction): +1 (toward the camera) at fraction 0.25, 0 at
         * 0.5, -1 at 0.75 and 0 again at 1.
         */
        public float offsetZ = 0.0f;

        public SpinInfo() {}
    }
    /**
     * Viewport width over height; laid flat, the strips together span x from -mRatio to +mRatio.
     */
    public float mRatio;
    /**
     * Eight floats (four u,v pairs) per strip, with strip i starting at float i*8.
     */
    public FloatBuffer mTxCoordBuffer;
    /**
     * Two quads of six indices each; the face and back draws use the first six, the side draw all
     * twelve.
     */
    public ShortBuffer mIndicesBuffer;
    public FloatBuffer mPositionBufferFace;
    public FloatBuffer mPositionBufferBack;
    /**
     * Eight vertices: the left side quad, then the right side quad, each joining z = 0 to z =
     * -0.1.
     */
    public FloatBuffer mPositionBufferSide;
    /**
     * Indexed by strip from left to right; entries stay null until init fills them.
     */
    public SpinInfo[] mSpinInfo = new SpinInfo[11];

    public float[] mLocalProjectionMatrix = new float[16];
    public float[] localViewMatrix = new float[16];
    public float mHalfWidth;
    /**
     * Selected index of the direction parameter; 0 starts the rightmost strip first, and any other
     * value starts the leftmost.
     */
    public int mDirection;
    public static final int SPIN_COUNT = 11;
    /**
     * Half the box depth; the face sits at z = 0 and the back at z = -0.1.
     */
    public static final float SPIN_HALF_THINESS = 0.05f;
    /**
     * Share of the percentage range that one strip takes to turn; after ten intervals of 0.035 the
     * last strip finishes at 0.35 + 0.65 = 1.0.
     */
    public static final float SPIN_DURATION = 0.65f;
    // Delay between the start of neighbouring tiles' spins
    public static final float mSpinInterval = 0.035000004f;

    public Dominotes(Map<String, Object> param) {
        super(param);
    }

    @Override
    public void drawRenderObj(Map<String, Object> param) {
        // The casts and unboxing are unchecked, so each key must be present with the expected
        // type.
        boolean renderToFBO = ((Boolean)param.get("renderToFBO")).booleanValue();

        String[] oesNameList = (String[])param.get("oesNameList");
        int[] oesTexIDList = (int[])param.get("oesTexIDList");

        String[] fboNameList = (String[])param.get("fboNameList");
        int[] fboTexIDList  = (int[])param.get("fboTexIDList");

        String renderMode = (String)param.get("renderMode");

        // A program id of -1 means no shader program is available, so nothing is bound, cleared or
        // drawn.
        if(mProgramObject == -1)
            return ;

        // Both modes clear to opaque black, so pixels no strip covers, for example while strips
        // stand edge-on, stay black.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0f, 0f, 0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
            GLES20.glClearColor(0f, 0f, 0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        GLRenderThread.setActiveCount(0);

        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
         for (UniformTextureBinding handler : mHandlerMap.keySet()) {
            handler.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        // Names and texture ids are paired by position; extra entries in the longer array are
        // ignored.
        for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {          
            attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);  
        }
        
        for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {          
            attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);    
        }

    	int uPMatrixLocation = GLES20.glGetUniformLocation( mProgramObject, "u_PMatrix" );
    	GLRenderThread.checkGlError("glGetUniformLocation");

    	GLES20.glUniformMatrix4fv(uPMatrixLocation, 1, false, mLocalProjectionMatrix, 0);
    	GLRenderThread.checkGlError("glUniformMatrix4fv");
    	
		int uVMatrixLocation = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(uVMatrixLocation, 1, false, localViewMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");
		int uTxIndexLocation = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex" );
        int posLocation = GLES20.glGetAttribLocation(mProgramObject, "a_position");
        int texCoordLoc = GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");
        int modelMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_MMatrix");

		// The back quad lists its corners in mirrored order, so it winds counter-clockwise when
		// seen from -z; culling then hides whichever of face and back points away from the camera.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glFrontFace(GLES20.GL_CCW);
        float[] spinMatrix = new float[16];
        for (int i = 0; i < SPIN_COUNT; i++) {
            Matrix.setIdentityM(spinMatrix, 0);
            // The matrix is T(offsetX, 0, offsetZ - h)·Ry(rotate)·T(0, 0, h) with h = 0.05: a
            // vertex is shifted so the box depth is centred on z = 0, turned about the strip's own
            // centre line, then shifted back and placed. Example: at rotate -180 the face at z = 0
            // goes to 0.05, turns to -0.05 and lands at -0.1, where the back was.
            Matrix.translateM(spinMatrix, 0, mSpinInfo[i].offsetX, 0, (mSpinInfo[i].offsetZ - SPIN_HALF_THINESS));
            Matrix.rotateM(spinMatrix, 0, mSpinInfo[i].rotate, 0, 1, 0);
            Matrix.translateM(spinMatrix, 0, 0, 0, SPIN_HALF_THINESS);
            GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, spinMatrix, 0);

            // Selects strip i's texture coordinates, so each strip shows its own vertical slice of
            // the image.
            mTxCoordBuffer.position(i*8);
            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLoc);

            int uFlip = GLES20.glGetUniformLocation(mProgramObject, "u_Flip");
            //Flip uv if it renders to texture
            if (renderToFBO) {
                GLES20.glUniform1f(uFlip, -1.0f);

            } else {
                GLES20.glUniform1f(uFlip, 1.0f);
            }

            // u_TxIndex tells the shader which surface is being drawn: 0 for the face, 1 for the
            // back, 2 for the sides.
            GLES20.glUniform1i(uTxIndexLocation, 0);
            mPositionBufferFace.position(0);
            GLES20.glVertexAttribPointer(posLocation, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferFace);
            GLES20.glEnableVertexAttribArray(posLocation);
            // The index buffer is rewound before each draw because glDrawElements reads from the
            // buffer's current position.
            mIndicesBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

            GLES20.glUniform1i(uTxIndexLocation, 1);
            mPositionBufferBack.position(0);
            GLES20.glVertexAttribPointer(posLocation, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferBack);
            GLES20.glEnableVertexAttribArray(posLocation);
            mIndicesBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);


            GLES20.glUniform1i(uTxIndexLocation, 2);
            mPositionBufferSide.position(0);
            GLES20.glVertexAttribPointer(posLocation, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferSide);
            GLES20.glEnableVertexAttribArray(posLocation);
            mIndicesBuffer.position(0);
            // Twelve indices draw both side quads, using vertices 0-3 and 4-7 of the side buffer.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 12, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
        }

        // Culling is switched off again so later draws on this context are not affected by it.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    @Override
    public void init(Map<String, Object> param) {
        super.init(param);
        // Example: a 1920x1080 view gives mRatio ≈ 1.778.
        mRatio = (float)mViewWidth/(float)mViewHeight ;
        // With the eye at z = 5 and the near plane 3 away, the frustum half-extents of 0.6 scale
        // to 0.6·5/3 = 1 at z = 0, so that plane shows exactly x in [-mRatio, mRatio] and y in
        // [-1, 1], the area flat strips cover.
        Matrix.frustumM(mLocalProjectionMatrix, 0, -0.6f*mRatio, 0.6f*mRatio, -0.6f, 0.6f, 3f, 7f);
        Matrix.setLookAtM(localViewMatrix, 0, 0f, 0f, 5.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        if(mPositionBufferFace != null)
            mPositionBufferFace = null;
        if(mPositionBufferBack != null)
            mPositionBufferBack = null;

        // Eleven strips of width 2·mHalfWidth fill 2·mRatio; with mRatio 1.778 each half-width is
        // about 0.162.
        mHalfWidth = mRatio/SPIN_COUNT;

        // Face quad at z = 0 with corners top-left, bottom-left, bottom-right, top-right, which
        // winds counter-clockwise seen from +z.
        float bufferdata[] = new float[]{
                -mHalfWidth,  1.0f, 0.0f,
                -mHalfWidth, -1.0f, 0.0f,
                mHalfWidth, -1.0f,  0.0f,
                mHalfWidth,  1.0f,  0.0f
        };

        mPositionBufferFace = ByteBuffer.allocateDirect(bufferdata.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPositionBufferFace.position(0);
        mPositionBufferFace.put(bufferdata, 0, bufferdata.length);


        float bufferData1[] = new float[]{
                mHalfWidth,   1.0f, -SPIN_HALF_THINESS*2,
                mHalfWidth,  -1.0f, -SPIN_HALF_THINESS*2,
                -mHalfWidth,  -1.0f, -SPIN_HALF_THINESS*2,
                -mHalfWidth,   1.0f, -SPIN_HALF_THINESS*2,
    
    
        };

        mPositionBufferBack = ByteBuffer.allocateDirect(bufferData1.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPositionBufferBack.position(0);
        mPositionBufferBack.put(bufferData1, 0, bufferData1.length);
        // Left side quad, then right side quad, each wound so its front faces outward along -x and
        // +x.
        float bufferData2[] = new float[]{
                -mHalfWidth,  1.0f, -SPIN_HALF_THINESS*2,
                -mHalfWidth, -1.0f, -SPIN_HALF_THINESS*2,
                -mHalfWidth, -1.0f,  0f,
                -mHalfWidth,  1.0f,  0f,
                mHalfWidth,  1.0f, 0f,
                mHalfWidth, -1.0f, 0f,
                mHalfWidth,  -1.0f, -SPIN_HALF_THINESS*2,
                mHalfWidth, 1.0f, -SPIN_HALF_THINESS*2
        };

        mPositionBufferSide = ByteBuffer.allocateDirect(bufferData2.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPositionBufferSide.position(0);
        mPositionBufferSide.put(bufferData2, 0, bufferData2.length);

        if (mTxCoordBuffer != null)
            mTxCoordBuffer = null;

        // Strip i's corners get (i/11, 0), (i/11, 1), ((i+1)/11, 1) and ((i+1)/11, 0), matching
        // the face quad's corner order; for example, strip 2 spans u from about 0.182 to 0.273.
        float[] texCoords = new float[8*SPIN_COUNT];
        for (int i = 0, j = 0; i < SPIN_COUNT; i++) {
            texCoords[j++]=i*(1.0f/SPIN_COUNT)  ; texCoords[j++]=0f;
            texCoords[j++]=i*(1.0f/SPIN_COUNT) ; texCoords[j++]=1f;
            texCoords[j++]=(1+i)*(1.0f/SPIN_COUNT); texCoords[j++]=1f;
            texCoords[j++]=(1+i)*(1.0f/SPIN_COUNT); texCoords[j++]=0f;
        }
        mTxCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTxCoordBuffer.position(0);
        mTxCoordBuffer.put(texCoords, 0, texCoords.length);


        if (mIndicesBuffer != null)
            mIndicesBuffer = null;

        // Indices 4-7 of the second quad are used only by the eight-vertex side draw.
        short indices[] = new short[] {
                0,  1,  2,  2,  3,  0,
                4,  5,  6,  6,  7,  4,
        };
        
        mIndicesBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                            .order(ByteOrder.nativeOrder())
                            .asShortBuffer();
        mIndicesBuffer.position(0);
        mIndicesBuffer.put(indices, 0, indices.length);

        // The direction is read only here, so prepare uses the value chosen at init time.
        SelectionParam dominotesDirection = (SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Direction_Name;Left;Right");
        mDirection = dominotesDirection.getSelectedIndex();

        for (int i = 0; i< SPIN_COUNT; i++) {
            mSpinInfo[i] = new SpinInfo();
            // Centre of strip i is -mRatio + (2i+1)·mHalfWidth, so strip 0 sits at -mRatio +
            // mHalfWidth and strip 10 at mRatio - mHalfWidth.
            mSpinInfo[i].offsetX = -mRatio + mHalfWidth + mHalfWidth*2*i;
        }
    }


    @Override
    public void prepare(Map<String, Object> param) {
        super.prepare(param);
        long startTime = (Long)param.get("startTime");
        long endTime = (Long)param.get("endTime");
        long presentTimeStamp = (Long)param.get("timeUs");
        float progressStart  = (Float)param.get("progressStart");
        float progressEnd = (Float)param.get("progressEnd");
        // Maps the timestamp linearly from [startTime, endTime] onto [progressStart, progressEnd];
        // halfway through with progress 0 to 1 gives 0.5.
        float progressPercentage = ( (float)(presentTimeStamp-startTime) / (float)(endTime-startTime) ) * (progressEnd-progressStart) + progressStart;

        FloatParam mCtrlPercentage = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        // When the percentage parameter is absent, every SpinInfo keeps its previous values.
        if (mCtrlPercentage != null) {
            float percentage = progressPercentage * mCtrlPercentage.getRange() + mCtrlPercentage.getOffset();

            for (int i = 0; i < SPIN_COUNT; i++) {
                float mSpinPercentage;
                // Each strip starts mSpinInterval after its neighbour and turns over
                // SPIN_DURATION, with the fraction clamped to [0, 1]. With direction 0, strip 10
                // has no delay and strip 0 waits 0.35; at percentage 0.5 strip 10 is at 0.5/0.65 ≈
                // 0.77 and strip 0 at 0.15/0.65 ≈ 0.23.
                if (mDirection == 0)
                    mSpinPercentage = Math.min(1.0f, Math.max(0.0f, (percentage - mSpinInterval * (SPIN_COUNT - 1 - i)) / SPIN_DURATION));
                else
                    mSpinPercentage = Math.min(1.0f, Math.max(0.0f, (percentage - mSpinInterval * i) / SPIN_DURATION));

                // At fraction 1 the strip has turned a full -180 degrees, so its back faces the
                // camera.
                mSpinInfo[i].rotate = -180.0f * mSpinPercentage;
                mSpinInfo[i].offsetZ = (float)Math.sin(mSpinPercentage*2*(float)Math.PI);


            }

    	}
    }
}
