/*
 * Carries a decoded video's size, color format and normalized crop rectangle to the render
 * engine's event queue. When run, it hands them to the texture so the texture can adapt to the new
 * output format.
 */
package app.media.render;

import android.graphics.RectF;

import glfx.param.OesTexture;

public class CropUpdateRunnable implements Runnable {
    public final VideoCutListener owner;
    public final OesTexture callback;
    public final int width;
    public final int height;
    public final int format;
    public final RectF cropRect;

    public CropUpdateRunnable(VideoCutListener owner, OesTexture callback, int width, int height, int format, RectF cropRect) {
        this.owner = owner;
        this.callback = callback;
        this.width = width;
        this.height = height;
        this.format = format;
        this.cropRect = cropRect;
    }

    @Override
    public void run() {
        callback.setBufferChangedGL(width, height, format, cropRect);
    }
}
