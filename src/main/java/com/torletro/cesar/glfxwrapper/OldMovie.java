/*
 * Renders an aged-film look with GLES20 in two passes. init creates the GPU resources: a dust
 * program, a one-row scratch texture, an offscreen frame texture, twenty random hair masks and a
 * small quad. prepare re-reads the effect parameters and re-randomizes jitter, flicker and scratch
 * columns. drawRenderObj first scatters hair quads into the offscreen texture, then draws the
 * shapes with the main program, using the scratch row and that texture as masks. init must precede
 * prepare and drawing, and release frees what init made.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;
import java.util.Random;

public class OldMovie extends GLRenderObject {
    /**
     * One-element arrays because the GLES20 gen calls write names into an array; -1 marks a name
     * not yet generated. The frame texture receives the hair pass and is later bound as u_txMask2.
     */
    public int[] m_FrameBuffer = new int[]{-1};
    public int[] m_FrameTexture = new int[]{-1};
    public float mBkAlpha;
    public float mBkBlue;
    public float mBkGreen;
    public float mBkRed;
    /**
     * RGBA sent as u_v4FgColor; prepare fills it, taking alpha from the Degree parameter rather
     * than from the colour.
     */
    public float[] mFgColor = new float[4];
    /**
     * Number of hair quads drawn per frame, taken straight from the Hair parameter; at zero none
     * are drawn, but the offscreen target is still cleared.
     */
    public int mDustNum;
    public int mDustProgramObject = -1;
    /**
     * One name per mask built by genHairMask; the draw loop indexes it with (int)(19.9*r), which
     * stays within 0..19.
     */
    public int[] mDustTexture = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Quad geometry built in init. After put their positions sit at the end, so drawRenderObj
     * rewinds each one to 0 before handing it to GL.
     */
    public ShortBuffer mIndicesBuffer;
    /**
     * Shift sent as u_Offset, re-randomized by every prepare call.
     */
    public float mJitter;
    /**
     * Flicker plus grain, sent as u_Flicker; it can go negative when the grain term outweighs a
     * small flicker term.
     */
    public float mNoiseStrength;
    public FloatBuffer mPositionBuffer;
    public float mRatio;
    /**
     * A single row as wide as the view. prepare writes a scratch value into the red byte of chosen
     * columns, and the main pass binds it as u_txMask.
     */
    public int[] mScratchTexture = new int[]{-1};
    public FloatBuffer mTxCoordBuffer;

    /**
     * Adds a plane, cropped and rotated by the effect's parameters, to the shapes the main pass
     * draws.
     */
    public OldMovie(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(this.mGLFX.getParameter("cropLeft"), this.mGLFX.getParameter("cropTop"), this.mGLFX.getParameter("cropWidth"), this.mGLFX.getParameter("cropHeight"));
        builder.setRotation(this.mGLFX.getParameter("rotateAngleX"), this.mGLFX.getParameter("rotateAngleY"), this.mGLFX.getParameter("rotateAngleZ"));
        this.mGLShapeList.add(builder.build());
    }

    /**
     * Needs a current GL context because it allocates textures. Builds twenty 20x20 single-channel
     * masks, each holding a faint, thickened random stroke.
     */
    private void genHairMask() {
        GLES20.glGenTextures(20, this.mDustTexture, 0);
        Random mGenerator = new Random(System.currentTimeMillis());
        for (int nMaskIndex = 0; nMaskIndex < 20; nMaskIndex++) {
            byte[] mByteData = new byte[1600];
            // Endpoints fall on cells 0..19 on each axis, because nextDouble stays below 1.
            int nStartX = (int) (((float) mGenerator.nextDouble()) * 20.0f);
            int nStartY = (int) (((float) mGenerator.nextDouble()) * 20.0f);
            int nDstX = (int) (((float) mGenerator.nextDouble()) * 20.0f);
            int nDstY = (int) (((float) mGenerator.nextDouble()) * 20.0f);
            // Painted values are 20..49 out of 255, so each stroke is faint.
            mByteData[(nStartY * 20) + nStartX] = (byte) ((int) ((mGenerator.nextDouble() * 30.0d) + 20.0d));
            mByteData[(nDstY * 20) + nDstX] = (byte) ((int) ((mGenerator.nextDouble() * 30.0d) + 20.0d));
            int nMoveX = nStartX;
            int nMoveY = nStartY;
            // Random walk from the start point to the destination point, drawing a hair
            while (nMoveX != nDstX || nMoveY != nDstY) {
                int nTarX;
                int nDevX;
                int nTarY;
                int nDevY;
                // The chance of a decrement is nDevX/(nTarX+nDevX). With the target 4 cells to the
                // right that is 1/5, so 4/5 of steps go right; with the target 3 to the left, 3/4
                // of steps go left. When the coordinates are equal the axis does not move, and
                // this bias ends the walk.
                if (nDstX > nMoveX) {
                    nTarX = nDstX - nMoveX;
                    nDevX = 1;
                } else if (nDstX < nMoveX) {
                    nTarX = 1;
                    nDevX = nMoveX - nDstX;
                } else {
                    nTarX = 0;
                    nDevX = 0;
                }
                if (nTarX + nDevX > 0) {
                    // At column 0 the decrement is blocked and the step goes right instead; at 19
                    // an increment is skipped. This keeps the point in 0..19 and the array index
                    // in range.
                    if (nMoveX > 0 && ((int) (mGenerator.nextDouble() * ((double) ((float) (nTarX + nDevX))))) < nDevX) {
                        nMoveX--;
                    } else if (nMoveX < 19) {
                        nMoveX++;
                    }
                }
                // The Y axis takes the same weighted step independently, so a single move can be
                // diagonal.
                if (nDstY > nMoveY) {
                    nTarY = nDstY - nMoveY;
                    nDevY = 1;
                } else if (nDstY < nMoveY) {
                    nTarY = 1;
                    nDevY = nMoveY - nDstY;
                } else {
                    nTarY = 0;
                    nDevY = 0;
                }
                if (nTarY + nDevY > 0) {
                    if (nMoveY > 0 && ((int) (mGenerator.nextDouble() * ((double) ((float) (nTarY + nDevY))))) < nDevY) {
                        nMoveY--;
                    } else if (nMoveY < 19) {
                        nMoveY++;
                    }
                }
                // Every visited cell is painted, and each of its four neighbours is painted with
                // chance 1/3, which thickens the stroke. The bounds checks keep neighbours inside
                // the grid.
                mByteData[(nMoveY * 20) + nMoveX] = (byte) ((int) ((mGenerator.nextDouble() * 30.0d) + 20.0d));
                if (((int) (mGenerator.nextDouble() * 3.0d)) == 0 && nMoveX > 0) {
                    mByteData[(nMoveY * 20) + (nMoveX - 1)] = (byte) ((int) ((mGenerator.nextDouble() * 30.0d) + 20.0d));
                }
                if (((int) (mGenerator.nextDouble() * 3.0d)) == 0 && nMoveX < 19) {
                    mByteData[(nMoveY * 20) + (nMoveX + 1)] = (byte) ((int) ((mGenerator.nextDouble() * 30.0d) + 20.0d));
                }
                if (((int) (mGenerator.nextDouble() * 3.0d)) == 0 && nMoveY > 0) {
                    mByteData[((nMoveY - 1) * 20) + nMoveX] = (byte) ((int) ((mGenerator.nextDouble() * 30.0d) + 20.0d));
                }
                if (((int) (mGenerator.nextDouble() * 3.0d)) == 0 && nMoveY < 19) {
                    mByteData[((nMoveY + 1) * 20) + nMoveX] = (byte) ((int) ((mGenerator.nextDouble() * 30.0d) + 20.0d));
                }
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mDustTexture[nMaskIndex]);
            // Stored as a 20x20 GL_ALPHA texture with one byte per texel.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, 20, 20, 0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mByteData));
            // Mirrored repeat and linear filtering let the small mask scale smoothly across the
            // quad.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
    }

    /**
     * Runs two passes per frame: hair quads go into the private frame texture, then the main
     * program draws the shapes, reading that texture, the scratch row and the caller's input
     * textures. The params map must hold every key read below; renderToFBO is unboxed, so a
     * missing entry throws NullPointerException.
     */
    @Override
    public void drawRenderObj(Map<String, Object> params) {
        int i;
        boolean renderToFBO = (Boolean) params.get("renderToFBO");
        String[] sTexName = (String[]) params.get("oesNameList");
        int[] arType = (int[]) params.get("oesTexIDList");
        String[] fboTexName = (String[]) params.get("fboNameList");
        int[] fboType = (int[]) params.get("fboTexIDList");
        float[] fData = (float[]) params.get("projectionMatrix");
        float[] vData = (float[]) params.get("viewMatrix");
        String renderMode = (String) params.get("renderMode");
        // The hair pass runs only if init built the dust program; m_FrameTexture is still bound as
        // u_txMask2 later either way.
        if (this.mDustProgramObject != -1) {
            bindFrameBuffer(this.m_FrameBuffer, this.m_FrameTexture);
            // Cleared to fully transparent, so texels without hair contribute nothing when the
            // main pass samples this texture.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(this.mDustProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{Integer.valueOf(this.mDustProgramObject)});
            for (UniformTextureBinding handler : this.mHandlerMap.keySet()) {
                handler.bindToProgram(this.mDustProgramObject);
                GLRenderThread.checkGlError("Handler doWork", new Object[0]);
            }
            i = GLES20.glGetUniformLocation(this.mDustProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(i, 1, false, fData, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            i = GLES20.glGetUniformLocation(this.mDustProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(i, 1, false, vData, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            int a_texCoordLoc = GLES20.glGetAttribLocation(this.mDustProgramObject, "a_texCoords");
            int a_positionLoc = GLES20.glGetAttribLocation(this.mDustProgramObject, "a_position");
            int offXLoc = GLES20.glGetUniformLocation(this.mDustProgramObject, "u_OffsetX");
            int offYLoc = GLES20.glGetUniformLocation(this.mDustProgramObject, "u_OffsetY");
            // Seeded from the clock on each draw, so hair placement changes from frame to frame;
            // two draws in the same millisecond repeat the same placement.
            Random mGenerator = new Random(System.currentTimeMillis());
            for (i = 0; i < this.mDustNum; i++) {
                attach2DTex(this.mDustProgramObject, "u_texture0", this.mDustTexture[(int) (19.9f * ((float) mGenerator.nextDouble()))]);
                // Rewound on every iteration because GL reads client-side arrays from the buffer's
                // current position.
                this.mTxCoordBuffer.position(0);
                GLES20.glVertexAttribPointer(a_texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, this.mTxCoordBuffer);
                GLES20.glEnableVertexAttribArray(a_texCoordLoc);
                this.mPositionBuffer.position(0);
                GLES20.glVertexAttribPointer(a_positionLoc, 3, GLES20.GL_FLOAT, false, 0, this.mPositionBuffer);
                GLES20.glEnableVertexAttribArray(a_positionLoc);
                // Offsets fall in [-1,1) on each axis and are drawn fresh for every quad.
                GLES20.glUniform1f(offXLoc, (2.0f * ((float) mGenerator.nextDouble())) - 1.0f);
                GLES20.glUniform1f(offYLoc, (2.0f * ((float) mGenerator.nextDouble())) - 1.0f);
                this.mIndicesBuffer.position(0);
                // Six indices draw the two triangles of the quad built in init.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, this.mIndicesBuffer);
            }
        }
        if (this.mProgramObject != -1) {
            // The target is picked by renderMode: the output framebuffer or the default one. Any
            // other mode leaves the current binding and skips the clear.
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(this.mOutFBObj, this.mOutFBTexID);
                GLES20.glClearColor(this.mBkRed, this.mBkGreen, this.mBkBlue, this.mBkAlpha);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
                GLES20.glClearColor(this.mBkRed, this.mBkGreen, this.mBkBlue, this.mBkAlpha);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(this.mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", new Object[]{Integer.valueOf(this.mProgramObject)});
            for (UniformTextureBinding handler : this.mHandlerMap.keySet()) {
                handler.bindToProgram(this.mProgramObject);
                GLRenderThread.checkGlError("Handler doWork", new Object[0]);
            }
            // The scratch row and the hair frame texture are bound as the two masks before the
            // input textures.
            attach2DTex(this.mProgramObject, "u_txMask", this.mScratchTexture[0]);
            attach2DTex(this.mProgramObject, "u_txMask2", this.m_FrameTexture[0]);
            // Names and IDs are paired by index, and entries beyond the shorter array are ignored.
            for (i = 0; i < sTexName.length && i < arType.length; i++) {
                attachOESTex(this.mProgramObject, sTexName[i], arType[i]);
            }
            for (int i2 = 0; i2 < fboTexName.length && i2 < fboType.length; i2++) {
                attach2DTex(this.mProgramObject, fboTexName[i2], fboType[i2]);
            }
            i = GLES20.glGetUniformLocation(this.mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(i, 1, false, fData, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            i = GLES20.glGetUniformLocation(this.mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(i, 1, false, vData, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(this.mProgramObject, "u_v4FgColor"), 1, this.mFgColor, 0);
            // mNoiseStrength and mJitter hold whatever the last prepare call produced.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(this.mProgramObject, "u_Flicker"), this.mNoiseStrength);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(this.mProgramObject, "u_Offset"), this.mJitter);
            for (QuadRenderer shape : this.mGLShapeList) {
                shape.drawWithMatrix(this.mProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:", new Object[0]);
            }
        }
    }

    /**
     * Creates every GL resource the other methods rely on. It must run on the GL thread before
     * prepare and drawRenderObj, and after the view size is set, because the textures and the quad
     * are sized from it.
     */
    @Override
    public void init(Map<String, Object> params) {
        super.init(params);
        this.mDustProgramObject = buildProgram("vertexDust", "fragmentDust");
        // A zero height gives infinity or NaN here rather than an exception.
        this.mRatio = ((float) this.mViewWidth) / ((float) this.mViewHeight);
        // Deleting an existing scratch texture first keeps a repeated init from leaking the old
        // name.
        if (this.mScratchTexture[0] >= 0) {
            GLES20.glDeleteTextures(1, this.mScratchTexture, 0);
        }
        GLES20.glGenTextures(1, this.mScratchTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mScratchTexture[0]);
        // Allocated with null data; prepare uploads the real row before anything is drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.mViewWidth, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Offscreen target for the hair pass, at full view size with clamped edges.
        GLES20.glGenFramebuffers(1, this.m_FrameBuffer, 0);
        GLES20.glGenTextures(1, this.m_FrameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_FrameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.mViewWidth, this.mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        genHairMask();
        if (this.mPositionBuffer != null) {
            this.mPositionBuffer = null;
        }
        if (this.mTxCoordBuffer != null) {
            this.mTxCoordBuffer = null;
        }
        if (this.mIndicesBuffer != null) {
            this.mIndicesBuffer = null;
        }
        // Half-extents are 20 over the view size. In a -1..1 space the quad is then 40/width wide,
        // which is 20 pixels, matching the 20-texel masks. For a 1280-pixel view, Sx is 0.015625.
        float Sx = 20.0f / ((float) this.mViewWidth);
        float Sy = 20.0f / ((float) this.mViewHeight);
        float[] vertex = new float[]{-Sx, Sy, 0.0f, -Sx, -Sy, 0.0f, Sx, -Sy, 0.0f, Sx, Sy, 0.0f};
        // The v coordinate is flipped so that texel row 0 maps to the top vertices.
        float[] tex = new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f};
        short[] idx = new short[]{(short) 0, (short) 1, (short) 2, (short) 2, (short) 3, (short) 0};
        // Direct, native-order buffers, because GLES20 reads client-side vertex and index data
        // from native memory.
        FloatBuffer fb = ByteBuffer.allocateDirect(vertex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.position(0);
        fb.put(vertex, 0, vertex.length);
        FloatBuffer fb1 = ByteBuffer.allocateDirect(tex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb1.position(0);
        fb1.put(tex, 0, tex.length);
        ShortBuffer sb = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        sb.position(0);
        sb.put(idx, 0, idx.length);
        this.mPositionBuffer = fb;
        this.mTxCoordBuffer = fb1;
        this.mIndicesBuffer = sb;
    }

    /**
     * Re-reads the effect parameters and re-randomizes jitter, flicker and scratches. It needs
     * init to have created the scratch texture first. Each parameter must be of the type it is
     * cast to, or a ClassCastException follows.
     */
    @Override
    public void prepare(Map<String, Object> params) {
        super.prepare(params);
        Random mGenerator = new Random(System.currentTimeMillis());
        int nScratch = ((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Scratch_Name")).getValue();
        int nFlicker = ((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Flicker_Name")).getValue();
        int nGrain = ((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Grain_Name")).getValue();
        float nJitter = (float) ((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Jitter_Name")).getValue();
        // Jitter spans ±nJitter/320; a value of 16 gives -0.05 to 0.05.
        this.mJitter = (((float) (mGenerator.nextDouble() - 0.5d)) * (nJitter * 2.0f)) / 320.0f;
        this.mDustNum = ((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Hair_Name")).getValue();
        this.mNoiseStrength = 0.0f;
        if (nFlicker > 0) {
            // Flicker contributes up to nFlicker/128; for example, 64 gives a value in [0, 0.5).
            this.mNoiseStrength = (((float) mGenerator.nextDouble()) * ((float) nFlicker)) / 128.0f;
        }
        if (nGrain > 0) {
            float nGrain2 = (float) (mGenerator.nextDouble() - 0.5d);
            // Grain shifts the total by up to ±nGrain/510; for example, 255 gives ±0.5.
            this.mNoiseStrength += (((float) nGrain) * nGrain2) / 255.0f;
        }
        // Four bytes per texel for one RGBA row; columns without a scratch stay zero.
        byte[] mByteData = new byte[(this.mViewWidth * 4)];
        for (int i = 0; i < nScratch; i++) {
            // Positions span 1.2 widths and those past the edge are dropped, so about one scratch
            // in six is discarded. A repeated column simply overwrites itself.
            int nPos = (int) ((((float) this.mViewWidth) * ((float) mGenerator.nextDouble())) * 1.2f);
            if (nPos < this.mViewWidth) {
                int nLifeSpan = (int) ((((float) mGenerator.nextDouble()) * 30.0f) + 15.0f);
                // Only the red byte is set, to a value from 15 to 44.
                mByteData[nPos * 4] = (byte) nLifeSpan;
            }
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mScratchTexture[0]);
        // The whole row is re-uploaded, replacing the previous call's scratches.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.mViewWidth, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mByteData));
        ColorParam mColor = (ColorParam) this.mGLFX.getParameter("IDS_Vi_Param_bColor_Name");
        // Background RGBA is normalized to 0..1 for glClearColor.
        this.mBkAlpha = ((float) mColor.getAlpha()) / 255.0f;
        this.mBkRed = ((float) mColor.getRed()) / 255.0f;
        this.mBkGreen = ((float) mColor.getGreen()) / 255.0f;
        this.mBkBlue = ((float) mColor.getBlue()) / 255.0f;
        mColor = (ColorParam) this.mGLFX.getParameter("IDS_Vi_Param_fColor_Name");
        this.mFgColor[0] = ((float) mColor.getRed()) / 255.0f;
        this.mFgColor[1] = ((float) mColor.getGreen()) / 255.0f;
        this.mFgColor[2] = ((float) mColor.getBlue()) / 255.0f;
        this.mFgColor[3] = ((float) ((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Degree_Name")).getValue()) / 255.0f;
    }

    /**
     * Frees the GL resources, each guarded by its sentinel. The scratch, dust program and
     * framebuffer sentinels are reset to -1 afterwards.
     */
    @Override
    public void release() {
        super.release();
        if (this.mScratchTexture[0] >= 0) {
            GLES20.glDeleteTextures(1, this.mScratchTexture, 0);
            this.mScratchTexture[0] = -1;
        }
        if (this.mDustTexture[0] >= 0) {
            GLES20.glDeleteTextures(20, this.mDustTexture, 0);
        }
        if (this.mDustProgramObject > 0) {
            GLES20.glDeleteProgram(this.mDustProgramObject);
            this.mDustProgramObject = -1;
        }
        // The frame texture and framebuffer are freed together, both gated on the framebuffer
        // name.
        if (this.m_FrameBuffer[0] > 0) {
            GLES20.glDeleteTextures(1, this.m_FrameTexture, 0);
            this.m_FrameTexture[0] = -1;
            GLES20.glDeleteFramebuffers(1, this.m_FrameBuffer, 0);
            this.m_FrameBuffer[0] = -1;
        }
    }
}
