/*
 * Builds one solid-color frame on the snapshot executor for a clip that has no media to decode.
 * The frame has the requested height, a 16:9 width and the canvas background color. The listener
 * receives it as frame 0, followed by completion.
 */
package app.editor.preview2;

import android.graphics.Bitmap;

import app.timeline.CanvasAware;

import java.util.concurrent.Callable;

public class BlankBitmapTask implements Callable<Boolean> {
    public final FrameSnapshotter owner;
    public final FrameSnapshotter.SnapshotListener listener;
    public final FrameSnapshotter.QualityLevel quality;
    public final int height;
    public final CanvasAware fill;

    public BlankBitmapTask(FrameSnapshotter owner, final FrameSnapshotter.SnapshotListener listener, final FrameSnapshotter.QualityLevel quality, final int height, final CanvasAware fill) {
        this.owner = owner;
        this.listener = listener;
        this.quality = quality;
        this.height = height;
        this.fill = fill;
    }

    @Override
    public Boolean call() {
        // Without a listener nothing is built and the task returns false; every other path returns
        // true.
        if (listener == null) {
            return false;
        }

        Bitmap.Config config;
        switch (quality) {
            case LOW:
                config = Bitmap.Config.RGB_565;
                break;

            case DEFAULT:
            default:
                config = Bitmap.Config.ARGB_8888;
                break;
        }

        // 16:9 frame of the requested height
        final int width = (int) (height * 1.777778);
        // For a height of 90 the width is (int)(90 × 1.777778) = 160. LOW quality uses RGB_565 and
        // any other level uses ARGB_8888.
        final Bitmap blank = Bitmap.createBitmap(width, height, config);
        blank.eraseColor(fill.getCanvas().getBackgroundColor());

        listener.onFrame(0, blank, 0);
        listener.onComplete();
        return true;
    }
}
