/*
 * Receives frame snapshots for the picture-in-picture clip and shows the chosen frame as a preview
 * drawable on the host's image view. The clip is captured at construction, and frames that arrive
 * after the host has switched clips are dropped. The drawable is kept in a field and handed to the
 * UI thread through a ThumbnailRunnable that is given this listener.
 */
package app.editor.preview2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.iap.BitmapUtil;
import app.timeline.MediaClip2;

public class PreviewFrameListener implements FrameSnapshotter.SnapshotListener {

    public final PipController host;
    public final MediaClip2 effect;
    public BitmapDrawable previewDrawable;

    public PreviewFrameListener(PipController host) {
        this.host = host;
        this.effect = PipController.getClip(host);
        this.previewDrawable = null;
    }

    @Override
    public void onError(Exception error) {

    }

    @Override
    public void onFrame(long timeUs, Bitmap frame, int rotation) {
        // This reference comparison drops stale frames from a snapshot that was started for an
        // earlier clip.
        if (effect != PipController.getClip(host)) return;
        Bitmap snapshot = frame;
        // Only picture clips are rotated by the reported rotation; other frames are used as they
        // arrive.
        if (effect.isPicture()) {
            snapshot = BitmapUtil.rotateBitmap(frame, rotation);
        }
        previewDrawable = new BitmapDrawable(host.imageView.getResources(), snapshot);
        // post queues the update on the image view's thread; the runnable reads previewDrawable
        // from this listener.
        host.imageView.post(new ThumbnailRunnable(this));
    }

    @Override
    public void onDualFrame(long timeUs, long timeUs2, Bitmap firstFrame, Bitmap secondFrame, int rotation) {

    }

    @Override
    public void onComplete() {

    }
}
