/*
 * Blurs an input image with a separable Gaussian at half resolution, then draws the blurred result
 * through the shapes in mGLShapeList with a final program. An external OES input is first copied
 * at full view size into framebuffer texture 2. The source is blurred horizontally into half-size
 * texture 0, then vertically into half-size texture 1, using weights read from a one-pixel-high
 * table texture. init must run before drawRenderObj to create the programs, framebuffers and
 * textures, and prepare rebuilds the weight table whenever the detail degree changes. release
 * deletes the GL objects and resets their handles to -1.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.nio.ByteBuffer;
import java.util.Map;

public class ChinesePainting
extends GLRenderObject {
    public static final double M_PI = 3.141592653589793;
    /**
     * updateGaussianTexture picks sigma so that the Gaussian at the blur radius falls to this
     * fraction of its centre value: exp(-r²/(2σ²)) = LIMIT gives σ = r / sqrt(-2 ln LIMIT).
     */
    public static final double LIMIT = 0.0000764962E0;
    /**
     * Reference width for the blur degree; updateGaussianTexture divides by this same value,
     * written there as a literal.
     */
    public static final int BASE_CANVAS_WIDTH = 320;
    /**
     * Degree the current table was built for; -1 means prepare builds the table on its first call
     * for any nonnegative degree.
     */
    public int m_nDegree = -1;
    /**
     * One-element array so glGenTextures and glDeleteTextures can write and read the name in
     * place; -1 means no table texture exists.
     */
    public int[] m_GaussianTexture = new int[]{-1};
    /**
     * Blur radius in half-resolution pixels after clamping and trimming; it equals the table
     * texture width minus one and is sent to the shader as blurSize.
     */
    public int m_nRealBlurRadius;
    /**
     * RGBA bytes with four per tap: a 16-bit weight in R and G, while B and A stay zero.
     */
    public byte[] mGaussianData;
    /**
     * Plane with identity vertices, used by the copy and blur passes so they cover the whole
     * target regardless of the crop and rotation applied to the final shapes.
     */
    public QuadRenderer mLocalShape;
    public int mBlurProgramObject = -1;
    public int mChinesePaintingProgramObject = -1;
    /**
     * Index 0 is the horizontal blur target, index 1 the vertical blur target, and index 2 the
     * full-size copy of an OES input; m_FrameTexture below uses the same indices, and -1 marks an
     * unset slot.
     */
    public int[] m_FrameBuffer = new int[]{-1, -1, -1};
    public int[] m_FrameTexture = new int[]{-1, -1, -1};

    public ChinesePainting(Map<String, Object> map) {
        super(map);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        // Bounds and rotation come from the effect parameters, and the resulting plane is drawn
        // only in the final pass of drawRenderObj.
        builder.setBounds(this.mGLFX.getParameter("cropLeft"), this.mGLFX.getParameter("cropTop"), this.mGLFX.getParameter("cropWidth"), this.mGLFX.getParameter("cropHeight"));
        builder.setRotation(this.mGLFX.getParameter("rotateAngleX"), this.mGLFX.getParameter("rotateAngleY"), this.mGLFX.getParameter("rotateAngleZ"));
        this.mGLShapeList.add(builder.build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> map) {
        // Every key read below must be present; a missing renderToFBO unboxes null and throws
        // NullPointerException.
        boolean bl = (Boolean) map.get("renderToFBO");
        String[] oesNames = (String[]) map.get("oesNameList");
        int[] oesTexIds = (int[]) map.get("oesTexIDList");
        String[] fboNames = (String[]) map.get("fboNameList");
        int[] fboTexIds = (int[]) map.get("fboTexIDList");
        float[] projectionMatrix = (float[]) map.get("projectionMatrix");
        float[] viewMatrix = (float[]) map.get("viewMatrix");
        String renderMode = (String) map.get("renderMode");
        // Only the base program is checked; the blur and final programs are assumed to have been
        // built by init.
        if (this.mProgramObject == -1) return;
        int sourceTexture;
        int location;
        // An OES texture cannot be sampled by the 2D blur program, so the base program first draws
        // it into the full-size 2D texture at index 2.
        if (this.mExternalOESTexure) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.m_FrameBuffer[2]);
            GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", this.m_FrameBuffer[2]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.m_FrameTexture[2], 0);
            GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", this.m_FrameTexture[2]);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("ChinesePainting", "glCheckFramebufferStatus: fail");
            }
            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(this.mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", this.mProgramObject);
            for (UniformTextureBinding handler : this.mHandlerMap.keySet()) {
                handler.bindToProgram(this.mProgramObject);
                GLRenderThread.checkGlError("Handler doWork", new Object[0]);
            }
            // Each loop stops at the shorter of its name and id arrays, so extra entries in the
            // longer array are ignored.
            for (int i = 0; i < oesNames.length && i < oesTexIds.length; i++) {
                this.attachOESTex(this.mProgramObject, oesNames[i], oesTexIds[i]);
            }
            for (int i = 0; i < fboNames.length && i < fboTexIds.length; i++) {
                this.attach2DTex(this.mProgramObject, fboNames[i], fboTexIds[i]);
            }
            location = GLES20.glGetUniformLocation(this.mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(location, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            location = GLES20.glGetUniformLocation(this.mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
            GLES20.glUniformMatrix4fv(location, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
            this.mLocalShape.drawWithMatrix(this.mProgramObject, true);
            GLES20.glFlush();
            sourceTexture = this.m_FrameTexture[2];
        } else {
            // Without OES input, the first FBO texture is the blur source, so fboTexIds must not
            // be empty.
            sourceTexture = fboTexIds[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.m_FrameBuffer[0]);
        GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", this.m_FrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.m_FrameTexture[0], 0);
        GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", this.m_FrameTexture[0]);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("ChinesePainting", "glCheckFramebufferStatus: fail");
        }
        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(this.mBlurProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", this.mBlurProgramObject);
        for (UniformTextureBinding handler : this.mHandlerMap.keySet()) {
            handler.bindToProgram(this.mBlurProgramObject);
            GLRenderThread.checkGlError("Handler doWork", new Object[0]);
        }
        // First blur pass: samples the source along x and writes into half-size texture 0.
        this.attach2DTex(this.mBlurProgramObject, "u_texture0", sourceTexture);
        this.attach2DTex(this.mBlurProgramObject, "gaussianTableTexture", this.m_GaussianTexture[0]);
        location = GLES20.glGetUniformLocation(this.mBlurProgramObject, "texelWidthOffset");
        // A step of two source pixels equals one pixel of the half-width target; for a width of
        // 1080 this is 2/1080 ≈ 0.00185.
        GLES20.glUniform1f(location, 2.0f / (float) this.mViewWidth);
        location = GLES20.glGetUniformLocation(this.mBlurProgramObject, "texelHeightOffset");
        GLES20.glUniform1f(location, 0.0f);
        location = GLES20.glGetUniformLocation(this.mBlurProgramObject, "blurSize");
        GLES20.glUniform1f(location, (float) this.m_nRealBlurRadius);
        location = GLES20.glGetUniformLocation(this.mBlurProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniformMatrix4fv(location, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
        location = GLES20.glGetUniformLocation(this.mBlurProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniformMatrix4fv(location, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
        int[] viewport = new int[4];
        // The current viewport is saved so it can be restored after the half-size passes; textures
        // 0 and 1 were allocated at half the view size, so the viewport must match them.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        // Blur passes render at half resolution
        GLES20.glViewport(0, 0, this.mViewWidth / 2, this.mViewHeight / 2);
        this.mLocalShape.drawWithMatrix(this.mBlurProgramObject, true);
        GLES20.glFlush();
        // Second pass: the blur program is still current, so the table, blurSize and matrices set
        // above carry over, and only the source and step direction change.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.m_FrameBuffer[1]);
        GLRenderThread.checkGlError("glBindFramebuffer: FBObj=%d", this.m_FrameBuffer[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.m_FrameTexture[1], 0);
        GLRenderThread.checkGlError("glFramebufferTexture2D: FBTexID=%d", this.m_FrameTexture[1]);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("ChinesePainting", "glCheckFramebufferStatus: fail");
        }
        this.attach2DTex(this.mBlurProgramObject, "u_texture0", this.m_FrameTexture[0]);
        location = GLES20.glGetUniformLocation(this.mBlurProgramObject, "texelWidthOffset");
        GLES20.glUniform1f(location, 0.0f);
        location = GLES20.glGetUniformLocation(this.mBlurProgramObject, "texelHeightOffset");
        GLES20.glUniform1f(location, 2.0f / (float) this.mViewHeight);
        this.mLocalShape.drawWithMatrix(this.mBlurProgramObject, true);
        GLES20.glFlush();
        // The full viewport is restored before the final pass draws at output size.
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // Any other renderMode leaves the blur framebuffer bound. The FBO target is cleared to
        // opaque black, but the screen is not cleared here.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            this.bindFrameBuffer(this.mOutFBObj, this.mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            this.bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0", new Object[0]);
        }
        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(this.mChinesePaintingProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", this.mChinesePaintingProgramObject);
        for (UniformTextureBinding handler : this.mHandlerMap.keySet()) {
            handler.bindToProgram(this.mChinesePaintingProgramObject);
            GLRenderThread.checkGlError("Handler doWork", new Object[0]);
        }
        location = GLES20.glGetUniformLocation(this.mChinesePaintingProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniformMatrix4fv(location, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
        location = GLES20.glGetUniformLocation(this.mChinesePaintingProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniformMatrix4fv(location, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
        // The final program samples the fully blurred half-size texture 1.
        this.attach2DTex(this.mChinesePaintingProgramObject, "u_texture0", this.m_FrameTexture[1]);
        for (QuadRenderer shape : this.mGLShapeList) {
            // Only these shapes use the caller's renderToFBO flag; the local plane in the earlier
            // passes always passes true.
            shape.drawWithMatrix(this.mChinesePaintingProgramObject, bl);
            GLRenderThread.checkGlError("draw shape:", new Object[0]);
        }
        GLES20.glFlush();
    }

    @Override
    public void init(Map<String, Object> map) {
        super.init(map);
        // With an identity matrix, the local plane's vertices are left untransformed.
        float[] arrf = new float[16];
        Matrix.setIdentityM(arrf, 0);
        this.mLocalShape = new Plane.PlaneBuilder().build();
        this.mLocalShape.resetVertices();
        this.mLocalShape.modifyVertices(arrf);
        this.mChinesePaintingProgramObject = this.buildProgram("vertex", "fragmentChinesePainting");
        this.mBlurProgramObject = this.buildProgram("vertex", "fragmentBlur");
        // All three framebuffers and textures are named, but index 2 gets storage only in the OES
        // case below.
        GLES20.glGenFramebuffers(3, this.m_FrameBuffer, 0);
        GLES20.glGenTextures(3, this.m_FrameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_FrameTexture[0]);
        // Passing null allocates storage without data. Integer division rounds odd sizes down; for
        // example, a 1081×721 view gives 540×360.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.mViewWidth / 2, this.mViewHeight / 2, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_FrameTexture[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.mViewWidth / 2, this.mViewHeight / 2, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        if (this.mExternalOESTexure) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_FrameTexture[2]);
            // Full view size, because the OES copy is drawn before the half-resolution blur.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.mViewWidth, this.mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
    }

    @Override
    public void prepare(Map<String, Object> map) {
        super.prepare(map);
        // The detail value is scaled by 1.5 and rounded half up; for example, 10 gives (int)15.5 =
        // 15, and 5 gives 8.
        int n = (int) (((IntParam) this.mGLFX.getParameter("IDS_Vi_Param_Detail_Name")).getValue() * 1.5f + 0.5f);
        // The table is rebuilt only on a change, because rebuilding deletes and recreates the
        // texture.
        if (n != this.m_nDegree) {
            this.updateGaussianTexture(n);
        }
    }

    @Override
    public void release() {
        super.release();
        // Valid GL names are positive, so checking for a value above zero skips slots that were
        // never created or were already released.
        if (this.m_GaussianTexture[0] > 0) {
            GLES20.glDeleteTextures(1, this.m_GaussianTexture, 0);
            this.m_GaussianTexture[0] = -1;
        }
        // The first two framebuffers and their textures are deleted together, guarded by
        // framebuffer 0.
        if (this.m_FrameBuffer[0] > 0) {
            GLES20.glDeleteTextures(2, this.m_FrameTexture, 0);
            this.m_FrameTexture[0] = -1;
            this.m_FrameTexture[1] = -1;
            GLES20.glDeleteFramebuffers(2, this.m_FrameBuffer, 0);
            this.m_FrameBuffer[0] = -1;
            this.m_FrameBuffer[1] = -1;
        }
        if (this.m_FrameBuffer[2] > 0) {
            // Offset 2 deletes only the third entry of each array.
            GLES20.glDeleteTextures(1, this.m_FrameTexture, 2);
            this.m_FrameTexture[2] = -1;
            GLES20.glDeleteFramebuffers(1, this.m_FrameBuffer, 2);
            this.m_FrameBuffer[2] = -1;
        }
        if (this.mBlurProgramObject > 0) {
            GLES20.glDeleteProgram(this.mBlurProgramObject);
            this.mBlurProgramObject = -1;
        }
        if (this.mChinesePaintingProgramObject > 0) {
            GLES20.glDeleteProgram(this.mChinesePaintingProgramObject);
            this.mChinesePaintingProgramObject = -1;
        }
    }

    /**
     * Computes the blur radius from degree n, builds normalized Gaussian weights for taps
     * 0..radius, and uploads them as a (radius+1)×1 RGBA texture read by the blur program.
     */
    public void updateGaussianTexture(int n) {
        this.m_nDegree = n;
        // Integer arithmetic is evaluated left to right; for example, degree 15 with width 1080
        // gives 15*1080/2/320 = 25.
        this.m_nRealBlurRadius = n * this.mViewWidth / 2 / 320;
        // n is reused here as half the smaller view dimension. The kernel width 2r+1 must fit
        // within it; if that half size were 40, r would clamp to 19.
        n = this.mViewWidth < this.mViewHeight ? this.mViewWidth : this.mViewHeight;
        n /= 2;
        if (this.m_nRealBlurRadius * 2 + 1 > n) {
            this.m_nRealBlurRadius = (n - 1) / 2;
        }
        double d = 1.0;
        double d2 = 1.0;
        // For r > 0, d2 first becomes sigma, d becomes the normalizer sigma*sqrt(2π), and d2
        // finally becomes 2σ². For r = 0, both stay 1, giving a single tap of weight 1.
        if (this.m_nRealBlurRadius > 0) {
            d2 = this.m_nRealBlurRadius * this.m_nRealBlurRadius;
            double d3 = -2.0 * Math.log(LIMIT);
            d2 = Math.sqrt(d2 / d3);
            d3 = d2 * d2;
            d = d2 * Math.sqrt(6.283185307179586);
            d2 = 2.0 * d3;
        }
        // Both arrays are sized for the radius before trimming, so they stay large enough even if
        // the loop shortens the radius.
        double[] weights = new double[this.m_nRealBlurRadius + 1];
        this.mGaussianData = new byte[4 * (this.m_nRealBlurRadius + 1)];
        weights[0] = 1.0 / d;
        double sum = weights[0];
        for (n = 1; n <= this.m_nRealBlurRadius; ++n) {
            double d4 = n * n;
            double weight = Math.exp(-d4 / d2) / d;
            // Taps below 1/512 end the kernel. For r = 25, σ ≈ 5.74 and the centre weight is ≈
            // 0.0695; tap 16 falls below the threshold, so the radius is trimmed to 15.
            if (weight < 0.001953125) {
                this.m_nRealBlurRadius = n - 1;
                break;
            }
            weights[n] = weight;
            // Each side tap is counted twice because the shader applies it on both sides of the
            // centre, so the normalized symmetric kernel sums to 1.
            sum += weights[n] * 2.0;
        }
        // Normalized weights are stored as 16-bit fixed point in the first two bytes of each texel
        n = 0;
        while (n <= this.m_nRealBlurRadius) {
            weights[n] = weights[n] / sum;
            // Weights are stored in fixed point scaled by 65536 and capped at 65535. A lone weight
            // of 1.0 (radius 0) gives 65536, which is capped to 65535 and stored as bytes 255 and
            // 255.
            int n2 = Math.min((int) (weights[n] * 65536.0), 65535);
            // The high byte goes in R and the low byte in G.
            this.mGaussianData[n * 4] = (byte) (n2 / 256);
            this.mGaussianData[n * 4 + 1] = (byte) (n2 % 256);
            ++n;
        }
        // The previous table texture is deleted before a new one is generated, so repeated
        // rebuilds do not accumulate textures.
        if (this.m_GaussianTexture[0] > 0) {
            GLES20.glDeleteTextures(1, this.m_GaussianTexture, 0);
            this.m_GaussianTexture[0] = -1;
        }
        GLES20.glGenTextures(1, this.m_GaussianTexture, 0);
        if (this.m_GaussianTexture[0] > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_GaussianTexture[0]);
            // There is one texel per tap, ordered from the centre outward. The following
            // glGetError reads and discards any pending GL error.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.m_nRealBlurRadius + 1, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(this.mGaussianData));
            GLES20.glGetError();
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
    }
}
