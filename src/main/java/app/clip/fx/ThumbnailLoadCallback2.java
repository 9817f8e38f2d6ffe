/*
 * Snapshot callback for PiP clip thumbnails. onFrame does the scaling on the calling thread. It
 * then posts a ThumbnailAddRunnable, which adds the image to the host view on the main thread.
 */
package app.clip.fx;

import android.graphics.Bitmap;

import app.editor.preview2.FrameSnapshotter;
import app.iap.BitmapUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLClipThumbnailHostView;

/**
 * Receives frames from <code>FrameSnapshotter</code> and adds each one
 * as a thumbnail to the host view on the main thread.
 */
public class ThumbnailLoadCallback2 implements FrameSnapshotter.SnapshotListener {

    public ThumbnailLoadCallback2(PipTimelineController controller, TLClipThumbnailHostView view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void onFrame(long requestTimeUs, Bitmap bitmap, int degree) {
        // The orientation value is first converted with exifToDegrees; the result is the rotation
        // passed to scaleBitmap.
        final int rotation = BitmapUtil.exifToDegrees(degree);
        // The 96 here matches ThumbnailAddRunnable, which sets each image 96 × width / height px
        // wide; a 192×108 bitmap gives 170 px.
        final Bitmap thumbnail = BitmapUtil.scaleBitmap(bitmap, rotation, 96);
        final ThumbnailAddRunnable runnable = new ThumbnailAddRunnable(this, thumbnail);
        App.runOnMainThread(runnable);
    }

    /**
     * Dual frames, errors and completion add nothing, so a failed snapshot leaves the host view as
     * it was.
     */
    @Override
    public void onDualFrame(long startTime, long endTime, Bitmap presentImage, Bitmap futureImage, int exifOrientation) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onComplete() {

    }

    public final PipTimelineController controller;
    public final TLClipThumbnailHostView view;
}
