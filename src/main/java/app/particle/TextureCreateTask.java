/*
 * Creates an empty RGBA texture whose size is the renderer's texture width and height, with linear
 * filtering and edge clamping, and hands its id to the renderer. Like every GLES20 call, it needs
 * a current GL context on the calling thread.
 */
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
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null pixel data reserves storage for the whole texture without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.loader.getTextureWidth(), this.loader.textureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        ParticleRender.checkGlError("createTexture");
        this.loader.logDebug("createTexture, texture id %d, size %dx%d", new Object[]{Integer.valueOf(textureId[0]), Integer.valueOf(this.loader.getTextureWidth()), Integer.valueOf(this.loader.textureHeight)});
        // The id is published only after the storage exists, so the -1 check in BitmapLoadTask
        // lets uploads through only once there is a texture to write into.
        this.loader.textureId = textureId[0];
    }
}
