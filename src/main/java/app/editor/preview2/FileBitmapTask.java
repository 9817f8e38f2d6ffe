/*
 * Decodes an image file on the snapshot executor into a bitmap sampled and fitted to size × size,
 * and reports it as a single frame. LOW quality uses RGB_565 and any other level uses ARGB_8888.
 * An out-of-memory error during an ARGB_8888 decode logs the memory state and retries once in
 * RGB_565. A failed decode or fit goes to onError as a FileNotFoundException.
 */
package app.editor.preview2;

import android.graphics.Bitmap;
import android.util.Log;

import app.diagnostics.MemoryMonitor;
import app.diagnostics.StringUtils;
import app.iap.BitmapUtil;

import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

public class FileBitmapTask implements Callable<Boolean> {
    public final FrameSnapshotter owner;
    public final FrameSnapshotter.SnapshotListener listener;
    public final FrameSnapshotter.QualityLevel quality;
    public final String path;
    public final int size;
    public final int index;

    public FileBitmapTask(FrameSnapshotter owner, final FrameSnapshotter.SnapshotListener listener, final FrameSnapshotter.QualityLevel quality, final String path, final int size, final int index) {
        this.owner = owner;
        this.listener = listener;
        this.quality = quality;
        this.path = path;
        this.size = size;
        this.index = index;
    }

    @Override
    public Boolean call() {
        // Only a missing listener returns false. With a listener the task returns true even after
        // onError, so the Future's value does not show whether a frame was produced.
        if (listener == null) {
            return false;
        }

        Bitmap bmp = null;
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

        try {
            bmp = BitmapUtil.decodeSampledFile(path, size, size, config);
        } catch (OutOfMemoryError e) {
            MemoryMonitor.check();
            Log.w(FrameSnapshotter.getTag(), StringUtils.describe());
            // A LOW-quality decode that runs out of memory is not retried; bmp stays null and the
            // task ends in onError.
            if (config == Bitmap.Config.ARGB_8888) {
                bmp = BitmapUtil.decodeSampledFile(path, size, size, Bitmap.Config.RGB_565);
            }
        }

        if (bmp == null) {
            listener.onError(new FileNotFoundException());
            return true;
        }
        bmp = BitmapUtil.fitBitmap(bmp, size, size);
        if (bmp == null) {
            listener.onError(new FileNotFoundException());
            return true;
        }

        // index is handed to onFrame unchanged, followed by onComplete.
        listener.onFrame(0, bmp, index);
        listener.onComplete();
        return true;
    }
}
