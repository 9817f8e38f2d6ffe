/*
 * Renders into an offscreen framebuffer and then draws the resulting texture. onInitialized
 * creates one framebuffer and one RGBA texture sized to the renderer, with linear filtering and
 * edge clamping. onBeforeDraw attaches that texture to the framebuffer and sets the viewport.
 * onFrameDrawn switches back to the default framebuffer and draws the texture through FrameDrawer.
 * onRenderFinished deletes both GL objects and nulls their id arrays, so a repeated call does
 * nothing.
 */
package app.gl.render;

import android.annotation.TargetApi;
import android.opengl.GLES20;

import glfx.param.OesTexturePool;

@TargetApi(18)
public class PortraitRenderer extends GLRenderer {
    public int[] fboIds = new int[1];
    public int[] texIds = new int[1];
    public FrameDrawer frameBuffer = null;

    public PortraitRenderer(OesTexturePool oesPool) {
        super(oesPool, "GLRendererPortrait");
    }

    @Override
    public void onRenderFinished() {
        super.onRenderFinished();
        logDebug("destroyEGL");
        if (this.texIds != null) {
            // Nulling the arrays after deletion keeps a second call from deleting the ids again.
            GLES20.glDeleteTextures(this.texIds.length, this.texIds, 0);
            this.texIds = null;
        }
        if (this.fboIds != null) {
            GLES20.glDeleteFramebuffers(this.fboIds.length, this.fboIds, 0);
            this.fboIds = null;
        }
    }

    @Override
    public void onFrameDrawn() {
        // Framebuffer 0 is the default target, so the texture is drawn to the window surface
        // instead of back into itself.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        renderToTexture();
    }

    @Override
    public void onBeforeDraw() {
        int width = getWidth();
        int height = getHeight();
        // Needs the ids created in onInitialized; the attachment is repeated on every frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.fboIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.texIds[0], 0);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onInitialized() {
        int width = getWidth();
        int height = getHeight();
        logDebug("initExtraResources as %dx%d", Integer.valueOf(width), Integer.valueOf(height));
        GLES20.glGenFramebuffers(1, this.fboIds, 0);
        GLES20.glGenTextures(1, this.texIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texIds[0]);
        // Null data allocates storage without uploading pixels; the frame rendered between
        // onBeforeDraw and onFrameDrawn fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        this.frameBuffer = new FrameDrawer(height, width);
    }

    public final void renderToTexture() {
        this.frameBuffer.drawFrame(this.texIds[0]);
    }
}

/*
渲染器
1,直接使用了OpenGL的操作函数
 */
