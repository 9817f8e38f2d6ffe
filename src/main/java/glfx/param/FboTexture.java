package glfx.param;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A media input drawn from a bitmap (a still image) into a 2D texture. The bitmap is handed over
 * on any thread and uploaded by the next prepare() on the GL thread.
 */
public class FboTexture extends OesTexture {

    public Bitmap pendingBitmap = null;

    public FboTexture() {
        useFrameBufferTexture = true;
    }

    public synchronized void setPixelDataFromBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    @Override
    public void prepare() {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = pendingBitmap;
            pendingBitmap = null;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (bufferTextureId[0] == -1) {
            GLES20.glGenTextures(1, bufferTextureId, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bufferTextureId[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
