package app.particle;

import android.opengl.GLES20;

public class TextureCreateTask implements Runnable {
    public final ParticleRender loader;

    public TextureCreateTask(ParticleRender particleRender) {
        this.loader = particleRender;
    }

    @Override
    public void run() {
        int[] textureId = new int[1];
        GLES20.glGenTextures(1, textureId, 0);
        // 3553 is GL_TEXTURE_2D. The filters are set to GL_LINEAR and both wrap modes to
        // GL_CLAMP_TO_EDGE.
        GLES20.glBindTexture(3553, textureId[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        // Allocates RGBA unsigned-byte storage with no pixel data; loadSubTexture fills it later.
        GLES20.glTexImage2D(3553, 0, 6408, this.loader.getTextureWidth(), this.loader.textureHeight, 0, 6408, 5121, null);
        ParticleRender.checkGlError("createTexture");
        this.loader.logDebug("createTexture, texture id %d, size %dx%d", new Object[]{Integer.valueOf(textureId[0]), Integer.valueOf(this.loader.getTextureWidth()), Integer.valueOf(this.loader.textureHeight)});
        // Set last, so BitmapLoadTask sees a usable id only after the storage exists.
        this.loader.textureId = textureId[0];
    }
}
