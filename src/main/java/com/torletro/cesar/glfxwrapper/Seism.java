/*
 * Renders a transition that cuts the view into a grid of 2 columns by 8 rows of thick slabs and
 * slides each row sideways out of the frame, or back into it, with the rows starting one after
 * another. init builds the vertex, texture-coordinate and index buffers, the camera matrices, the
 * rest position of every block, and a view-sized offscreen framebuffer with a colour texture and a
 * depth renderbuffer. prepare turns the clip time and effect parameters into mProgress and mType.
 * drawRenderObj draws the background and the slabs into the offscreen texture, then copies that
 * texture as one full-view quad to the output framebuffer or the screen. init must run before
 * drawRenderObj, which reads everything init fills, and release frees the GL objects.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderObj;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.diagnostics.FileLogger;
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

public class Seism extends GLRenderObject {

    /**
     * Grid size; the 128-float texture-coordinate array in init (16 blocks times 8 floats) and the
     * row stagger are sized for these values.
     */
    public static final int X_BLOCK_COUNT        = 2;
    public static final int Y_BLOCK_COUNT        = 8;
    /**
     * Half the slab depth: front faces sit at z = +0.5 and back edges at z = -0.5, and each slab
     * is drawn shifted by -0.5 in z so its front face lands on the z = 0 plane of the background.
     */
    public static final float HALF_THINESS        = 0.5f;
    
    /**
     * Full-view quad spanning x from -mRatio to mRatio and y from -1 to 1 at z = 0, with its
     * texture coordinates; used for the background and again for the final copy to the output.
     */
    public FloatBuffer   mPositionBufferBkg;
    public FloatBuffer   mTxCoordBufferBkg;
    
    /**
     * One slab's front quad, and its side vertices: 12 of them, forming the left, right and top
     * quads, 4 vertices each, in that order.
     */
    public FloatBuffer   mPositionBufferFace;
    public FloatBuffer   mPositionBufferSide;
    /**
     * Holds 8 floats per block, and the 18 indices describe three quads of 4 vertices.
     */
    public FloatBuffer   mTxCoordBuffer;
    public ShortBuffer   mIndicesBuffer;
    
    /**
     * Width over height of the view; the visible z = 0 plane spans x from -mRatio to mRatio.
     */
    public float         mRatio;

    /**
     * Offscreen target that the slabs are drawn into; -1 means not created, and release resets the
     * entries to -1.
     */
    public int[]         m_LocalFrameBuffer         = new int[]{ -1 };
    public int[]         m_LocalFrameTexture        = new int[]{ -1 };
    public int[]         mLocalDepthRenderBuffer    = new int[]{ -1 };
    /**
     * Filled in init: with the eye at z = 3, the near plane at 1.8 and a half-height of 0.6, the
     * visible half-height at z = 0 is 0.6 x 3 / 1.8 = 1, so that plane exactly fills the view.
     */
    public float[]       mLocalProjectionMatrix     = new float[16];
    public float[]       mlocalViewMatrix           = new float[16];
    
    // delay in progress between the start of two neighbouring rows
    public static final float mBlockInterval = 0.071428575f;
    /**
     * With two columns each block is mRatio wide; with eight rows each is 0.25 high, so the halves
     * are mRatio / 2 and 0.125.
     */
    public float         mBlockWidth;
    public float         mBlockHeight;
    public float         mHalfWidth;
    public float         mHalfHeight;
    

    public static final float BLOCK_DURATION    = 0.5f;
    /**
     * Rest-position centre of one slab in view units; only offsetX is scaled while animating.
     */
    class BlockInfo {
        public float offsetX = 0.0f;
        public float offsetY = 0.0f;
    }
    /**
     * Indexed [row][column], with row 0 at the top; the inner arrays are created in init.
     */
    public BlockInfo mBlockInfo[][] = new BlockInfo[Y_BLOCK_COUNT][];
    
    /**
     * Set by prepare; each row uses its own slice of this value.
     */
    public float         mProgress;
    /**
     * Selected index of the type parameter; 0 and 1 choose opposite directions and texture roles.
     */
    public int           mType ;
    
    //===========================================================================
    // Constructor
    //===========================================================================
    public Seism(Map<String, Object> ror)
    {
        super(ror);
    }
  
        
    //=======================================================
    // draw Render Object
    //=======================================================
    @Override
    public void drawRenderObj(Map<String, Object> dwo) 
    {
       
        // The Boolean cast unboxes, so a missing renderToFBO entry throws NullPointerException.
        final boolean renderToFBO  = (Boolean)dwo.get("renderToFBO");
        String[] oesNameList       = (String[])dwo.get("oesNameList");
        int[] oesTexIDList         = (int[])dwo.get("oesTexIDList");
        String[] fboNameList       = (String[])dwo.get("fboNameList");
        int[] fboTexIDList         = (int[])dwo.get("fboTexIDList");
        String renderMode          = (String)dwo.get("renderMode");

        // Without a program nothing is bound or drawn this frame.
        if( mProgramObject == -1 )
        {
            return;
        }
        // The local texture is attached as the colour target on every frame; an incomplete status
        // is only logged, and drawing goes on.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_LocalFrameBuffer[0]);
        GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", m_LocalFrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, 
                                     GLES20.GL_COLOR_ATTACHMENT0,
                                     GLES20.GL_TEXTURE_2D, 
                                     m_LocalFrameTexture[0], 0);
        GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", m_LocalFrameTexture[0]);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if(status != GLES20.GL_FRAMEBUFFER_COMPLETE) 
        {
            FileLogger.error("ChinesePainting","glCheckFramebufferStatus: fail");
        }

        
        //====================================================================
        // Render to tex
        //====================================================================

        GLRenderThread.setActiveCount(0);

       // Add program to OpenGL environment.
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
        
        //===========================================================
        // Attach UniformTextureBinding handlers
        //===========================================================
        for( UniformTextureBinding h : mHandlerMap.keySet() )
        {
            h.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        
        //===========================================================
        // Attach OES texture bindhandlers
        //===========================================================
        for(int i=0; i < oesNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(mProgramObject, oesNameList[i],
                    oesTexIDList[i]);
        }

        
        //===========================================================
        // Attach FBO texture bindhandlers
        //===========================================================
        for(int i=0; i < fboNameList.length && i < fboTexIDList.length; i++) {
            attach2DTex(mProgramObject, fboNameList[i],
                    fboTexIDList[i]);
        }
        // Projection and view come from init and stay fixed for the whole frame; only the model
        // matrix changes per slab.
        int localProjectionMatrix    = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(localProjectionMatrix, 1, false, mLocalProjectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        int localViewMatrix    = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(localViewMatrix, 1, false, mlocalViewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        
        
        //====================================================================
        // Feed views vertex
        //====================================================================
        int txIndex          = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");
        int vp               = GLES20.glGetAttribLocation(mProgramObject, "a_position");
        int tc               = GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");
        int mMMatrixHandle   = GLES20.glGetUniformLocation(mProgramObject, "u_MMatrix");
        
        // Type 0 gives the background index 1 and the slab faces index 0, and type 1 swaps them,
        // so the two selections exchange which texture is behind and which rides on the slabs.
        if(mType == 0) {
            GLES20.glUniform1i(txIndex, 1);
        }
        else {
            GLES20.glUniform1i(txIndex, 0);
        }
        
        // The offscreen pass uses a flip of 1; only the final copy can use -1.
        int flipHandle = GLES20.glGetUniformLocation(mProgramObject, "u_Flip");
        GLES20.glUniform1f(flipHandle, 1.0f);
    
        // The identity model keeps the background at z = 0, filling the view.
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);// no move
        GLES20.glUniformMatrix4fv(mMMatrixHandle, 1, false, modelMatrix, 0);
        
        //====================================================================
        // Render background
        //====================================================================
        
        // view vertex coord
        mTxCoordBufferBkg.position(0);
        GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBufferBkg);
        GLES20.glEnableVertexAttribArray(tc);
        
        // face vertex coord
        mPositionBufferBkg.position(0);
        GLES20.glVertexAttribPointer(vp, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferBkg);
        GLES20.glEnableVertexAttribArray(vp);
        
        //Draw it
        mIndicesBuffer.position(0);
        // Two triangles from the first six indices. The background is drawn before depth testing
        // is enabled and before the depth buffer is attached and cleared, so the slabs later draw
        // over it.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

        
        //====================================================================
        // Render foreground
        //====================================================================
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        
        // Attaching and clearing depth here lets the front faces and sides of neighbouring slabs
        // hide one another; back-face culling with counter-clockwise front faces drops the
        // inward-facing sides.
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mLocalDepthRenderBuffer[0]);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glFrontFace(GLES20.GL_CCW);

        
        // according to progress, calc offset
        for(int y =0;y<Y_BLOCK_COUNT; y++)
        {
            // Type 0: row y starts at y x mBlockInterval and ramps over 0.5 of progress. For
            // example, at mProgress 0.3, row 2 gets (0.3 - 0.1429) / 0.5 = 0.314, and row 7 starts
            // near 0.5 and reaches 1 only at progress 1.0. Type 1 reverses the row order, so the
            // bottom row goes first, and inverts the result, so it runs from 1 down to 0.
            float fTemp;
            if(mType == 0) {
                fTemp = Math.max(0.0f, Math.min(1.0f, (mProgress - y * mBlockInterval) / 0.5f));  
            }
            else {
                fTemp = 1.0f - Math.max(0.0f, Math.min(1.0f, (mProgress - (Y_BLOCK_COUNT - 1 -y) * mBlockInterval) / 0.5f));
            }
            // fTheta runs from 1 at rest to 4. Column 0, centred at -mRatio/2, moves to -2 x
            // mRatio with its inner edge at -1.5 x mRatio, past the visible edge at -mRatio.
            float fTheta = 1.0f + fTemp* 3;
            
            for(int x = 0; x < X_BLOCK_COUNT; x++)
            {
                
                Matrix.setIdentityM(modelMatrix, 0);// identity
                // Only the x offset is scaled, so slabs move horizontally; the -0.5 in z puts the
                // front face on z = 0.
                Matrix.translateM(modelMatrix, 0, mBlockInfo[y][x].offsetX *fTheta, mBlockInfo[y][x].offsetY, -0.5f);
                GLES20.glUniformMatrix4fv(mMMatrixHandle, 1, false, modelMatrix, 0);
                
                // feeding texture coord
                mTxCoordBuffer.position((y *  X_BLOCK_COUNT + x) * 8);
                GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
                GLES20.glEnableVertexAttribArray(tc);


                //====================================================================
                // Face
                //====================================================================
                if(mType == 0) {
                    GLES20.glUniform1i(txIndex, 0);
                }
                else {
                    GLES20.glUniform1i(txIndex, 1);
                }
                mPositionBufferFace.position(0); 
                GLES20.glVertexAttribPointer(vp, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferFace);
                GLES20.glEnableVertexAttribArray(vp);

                //Draw it
                mIndicesBuffer.position(0);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);


                //====================================================================
                // Side left and right
                //====================================================================
                GLES20.glUniform1i(txIndex, 2);

                mPositionBufferSide.position(0);
                GLES20.glVertexAttribPointer(vp, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferSide);
                GLES20.glEnableVertexAttribArray(vp);

                //Draw it
                mIndicesBuffer.position(0);
                // Twelve indices cover the left quad (vertices 0-3) and the right quad (vertices
                // 4-7).
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 12, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
                
                //====================================================================
                // Side upper
                //====================================================================
                GLES20.glUniform1i(txIndex, 3);

                // Indices 0-5 are reused because they count from this new start, so they select
                // top vertices 8-11.
                mPositionBufferSide.position(24);// 8 vertices * 3 floats
                GLES20.glVertexAttribPointer(vp, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferSide);
                GLES20.glEnableVertexAttribArray(vp);

                //Draw it
                mIndicesBuffer.position(0);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
                
            }
        }
        
        // Turned off so the final full-view copy is neither culled nor depth-tested.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        
        //====================================================================
        // bind to out FBO or screen
        //====================================================================
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) 
        {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } 
        else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) 
        {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }


        // The offscreen result is bound as u_texture0 for the copy, with the texture index reset
        // to 0.
        GLRenderThread.setActiveCount(0);
        attach2DTex(mProgramObject, "u_texture0", m_LocalFrameTexture[0]);
        
        GLES20.glUniform1i(txIndex, 0);// regular
        // Unlike the offscreen pass, the copy flips by -1 when renderToFBO is false; that flag is
        // read separately from renderMode.
        if(renderToFBO) {
            GLES20.glUniform1f(flipHandle, 1.0f);
        }
        else {
            GLES20.glUniform1f(flipHandle, -1.0f);
        }
        

        Matrix.setIdentityM(modelMatrix, 0);// identity
        GLES20.glUniformMatrix4fv(mMMatrixHandle, 1, false, modelMatrix, 0);
        
        // view vertex coord
        mTxCoordBufferBkg.position(0);
        GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBufferBkg);
        GLES20.glEnableVertexAttribArray(tc);
        
        // face vertex coord
        mPositionBufferBkg.position(0);
        GLES20.glVertexAttribPointer(vp, 3, GLES20.GL_FLOAT, false, 0, mPositionBufferBkg);
        GLES20.glEnableVertexAttribArray(vp);

        //Draw it
        mIndicesBuffer.position(0);
        // The same quad as the background, now sampling the offscreen texture.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

    }


    @Override
    public void init(Map<String, Object> dro) {

        super.init(dro);
        // For example, 1920 x 1080 gives 1.778, so the plane spans x from -1.778 to 1.778.
        mRatio = mViewWidth / (float) mViewHeight;
        final float zoom  = 0.6f;
        Matrix.frustumM(mLocalProjectionMatrix, 0, -mRatio * zoom, mRatio * zoom, -zoom, zoom, 1.8f, 12);
        
        Matrix.setLookAtM(mlocalViewMatrix, 0, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        
        if( mPositionBufferFace != null )
        {
            mPositionBufferFace = null;
        }
        
        // 2 x mRatio / 2 = mRatio wide, and 2 / 8 = 0.25 high.
        mBlockWidth  = mRatio * 2 /X_BLOCK_COUNT;
        mBlockHeight = 2.0f / Y_BLOCK_COUNT;
        
        mHalfWidth   = mBlockWidth / 2;
        mHalfHeight  = mBlockHeight / 2;
        
        // Corners go top-left, bottom-left, bottom-right, top-right, which is counter-clockwise
        // seen from +z, so the face survives back-face culling.
        float[] squareCoordsFace = new float[]
        {
           -mHalfWidth,  mHalfHeight,  HALF_THINESS,   // top left
           -mHalfWidth, -mHalfHeight,  HALF_THINESS,   // bottom left
            mHalfWidth, -mHalfHeight,  HALF_THINESS,   // bottom right
            mHalfWidth,  mHalfHeight,  HALF_THINESS    // top right
        };

        // A direct buffer in native order, 4 bytes per float, as GLES20 client-side vertex arrays
        // require.
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoordsFace.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mPositionBufferFace = bb.asFloatBuffer();
        mPositionBufferFace.position(0);
        
        mPositionBufferFace.put(squareCoordsFace, 0, squareCoordsFace.length);

        
        if( mPositionBufferBkg != null )
        {
            mPositionBufferBkg = null;
        }
        
        float[] squareCoordsBkg = new float[]
        {
           -mRatio,  1.0f,  0.0f,   // top left
           -mRatio, -1.0f,  0.0f,   // bottom left
            mRatio, -1.0f,  0.0f,   // bottom right
            mRatio,  1.0f,  0.0f    // top right
        };

        bb = ByteBuffer.allocateDirect(squareCoordsBkg.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mPositionBufferBkg = bb.asFloatBuffer();
        mPositionBufferBkg.position(0);
        
        mPositionBufferBkg.put(squareCoordsBkg, 0, squareCoordsBkg.length);


        // Each of the left, right and top quads is wound counter-clockwise when seen from outside
        // the slab, so its outward normal is kept by culling; the bottom and back are never drawn.
        float[] squareCoordsSide = new float[]{
            -mHalfWidth,  mHalfHeight, -HALF_THINESS,  // back   left upper
            -mHalfWidth, -mHalfHeight, -HALF_THINESS,  // back   left down
            -mHalfWidth, -mHalfHeight,  HALF_THINESS,  // front  left down

            -mHalfWidth,  mHalfHeight,  HALF_THINESS,    // front  left upper
            mHalfWidth,  mHalfHeight,  HALF_THINESS,   // front  right upper
            mHalfWidth, -mHalfHeight,  HALF_THINESS,   // front  right down
            mHalfWidth, -mHalfHeight, -HALF_THINESS,   // back   right down
            mHalfWidth,  mHalfHeight, -HALF_THINESS,    // back   right upper

           -mHalfWidth,  mHalfHeight, -HALF_THINESS,   // back  left upper
           -mHalfWidth,  mHalfHeight,  HALF_THINESS,   // front left upper
            mHalfWidth,  mHalfHeight,  HALF_THINESS,   // front right upper
            mHalfWidth,  mHalfHeight, -HALF_THINESS,   // back  right upper
        };

        bb = ByteBuffer.allocateDirect(squareCoordsSide.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mPositionBufferSide = bb.asFloatBuffer();
        mPositionBufferSide.position(0);
        
        mPositionBufferSide.put(squareCoordsSide, 0, squareCoordsSide.length);
        
        
        // Row 0 is the top: offsetY = 1 - 0.125 = 0.875 for y = 0 and -0.875 for y = 7, and
        // offsetX = -mRatio/2 for x = 0 and +mRatio/2 for x = 1.
        for(int y =0;y<Y_BLOCK_COUNT; y++)
        {
            mBlockInfo[y] = new BlockInfo[X_BLOCK_COUNT];
            for(int x =0;x<X_BLOCK_COUNT; x++)
            {
                mBlockInfo[y][x] = new BlockInfo();
                mBlockInfo[y][x].offsetX = -mRatio + mHalfWidth + x * mBlockWidth;
                mBlockInfo[y][x].offsetY = 1.0f - mHalfHeight- y * mBlockHeight;
            }
        }
        
        
        if(mTxCoordBuffer != null) {
            mTxCoordBuffer = null;
        }
        
        float[] fTxCoord = new float[128];// 8 x 2 blocks, 4 vertices x 2 floats each
        for(int y = 0 ; y < Y_BLOCK_COUNT; y++)
        {
            for(int x =0; x <X_BLOCK_COUNT;x++)
            {
                // The corner order matches the face vertices, and v grows downward, so row 0
                // samples the top eighth of the texture, matching the background mapping below.
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8] = x / (float)(X_BLOCK_COUNT);
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8 + 1] = y / (float)(Y_BLOCK_COUNT);
    
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8 + 2] = x / (float)(X_BLOCK_COUNT);
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8 + 3] = (y+1) / (float)(Y_BLOCK_COUNT);
                
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8 + 4] = (x+1) / (float)(X_BLOCK_COUNT);
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8 + 5] = (y+1) / (float)(Y_BLOCK_COUNT);
                
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8 + 6] = (x+1) / (float)(X_BLOCK_COUNT);
                fTxCoord[(y *  X_BLOCK_COUNT + x) * 8 + 7] = y / (float)(Y_BLOCK_COUNT);
            }
        }
    
        bb = ByteBuffer.allocateDirect(fTxCoord.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mTxCoordBuffer = bb.asFloatBuffer();
        mTxCoordBuffer.position(0);
    
        mTxCoordBuffer.put(fTxCoord, 0, fTxCoord.length); 

        
        
        if( mTxCoordBufferBkg != null )
        {
            mTxCoordBufferBkg = null;
        }
        
        // v = 0 maps to the top edge at y = +1.
        float[] squareTxCoordBkg = new float[]
        {
            0.0f,  0.0f,   // top left
            0.0f,  1.0f,   // bottom left
            1.0f,  1.0f,   // bottom right
            1.0f,  0.0f    // top right
        };

        bb = ByteBuffer.allocateDirect(squareTxCoordBkg.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mTxCoordBufferBkg = bb.asFloatBuffer();
        mTxCoordBufferBkg.position(0);
        
        mTxCoordBufferBkg.put(squareTxCoordBkg, 0, squareTxCoordBkg.length);


        

        // initialize byte buffer for the draw list
        if( mIndicesBuffer != null )
        {
            mIndicesBuffer = null;
        }

        // Three quads of four vertices each; the draws use the first 6 or 12 of these indices.
        short drawOrder[] = {0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4, 8, 9, 10, 10, 11, 8};
        
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);

        // (# of coordinate values * 2 bytes per short)
        dlb.order(ByteOrder.nativeOrder());
        mIndicesBuffer = dlb.asShortBuffer();
        mIndicesBuffer.position(0);
        mIndicesBuffer.put(drawOrder, 0, drawOrder.length);
        
        
        // On re-init, the old texture and framebuffer are deleted before new ones are made at the
        // current view size.
        if(m_LocalFrameBuffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_LocalFrameTexture, 0);
            GLES20.glDeleteFramebuffers(1, m_LocalFrameBuffer, 0);
        }
        GLES20.glGenFramebuffers( 1, m_LocalFrameBuffer , 0);
        GLES20.glGenTextures(1,m_LocalFrameTexture , 0);

        // The texture gets storage but no data, at view size, so it can serve as the colour
        // target; it uses clamped edges and linear filtering.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_LocalFrameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
       
        // The depth renderbuffer is made once; its storage is sized to the view on every init. ES
        // 2.0 requires it to match the colour texture's size for a complete framebuffer.
        if(mLocalDepthRenderBuffer[0] == -1) {
            GLES20.glGenRenderbuffers(1, mLocalDepthRenderBuffer, 0);
        }
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mLocalDepthRenderBuffer[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mViewWidth, mViewHeight);
    }


    @Override
    public void prepare(Map<String, Object> dro)
    {
        super.prepare(dro);
        // The casts unbox, so a missing key throws NullPointerException.
        long startTime      = (Long)dro.get("startTime");
        long endTime        = (Long)dro.get("endTime");
        long renderTime     = (Long)dro.get("timeUs");
        float progressStart = (Float)dro.get("progressStart");
        float progressEnd   = (Float)dro.get("progressEnd");

        //Param
        SelectionParam ps = (SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Type_Name;One;Two");
        // index 0 = "One", index 1 = "Two"
        mType  = ps.getSelectedIndex();
        
        //Progress
        mProgress = (float)(renderTime - startTime) / (float)(endTime - startTime);
        mProgress = mProgress * (progressEnd - progressStart) + progressStart;

        // When present, this parameter rescales progress: the value is multiplied by its range,
        // then its offset is added.
        FloatParam per = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        if (per != null) {
            mProgress = mProgress * per.getRange() + per.getOffset();
        }
    }
    

    @Override

    public void release() {
        super.release();
       
        // Handles are reset to -1 so that a later init or release sees the objects as gone.
        if(m_LocalFrameBuffer[0] > 0) {
            GLES20.glDeleteTextures(1, m_LocalFrameTexture, 0);
            m_LocalFrameTexture[0] = -1;
            GLES20.glDeleteFramebuffers(1, m_LocalFrameBuffer, 0);
            m_LocalFrameBuffer[0] = -1;
        }
        
        if(mLocalDepthRenderBuffer[0] > 0) {
            GLES20.glDeleteRenderbuffers(1, mLocalDepthRenderBuffer, 0);
            mLocalDepthRenderBuffer[0] = -1;
        }
    }

}
