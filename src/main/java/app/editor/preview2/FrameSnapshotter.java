/*
 * Routes a snapshot request for a timeline clip to an extractor chosen by media type and returns a
 * Future for the work. Single video frames, video spans, image files and blank canvas frames run
 * as tasks on one single-thread executor, so they run one at a time in submission order. A stepped
 * video range goes to the shared ThumbnailManager instead. Results arrive through SnapshotListener
 * callbacks. A Future is null when the executor rejects the task, for example after shutdown.
 */
package app.editor.preview2;

import android.graphics.Bitmap;
import android.os.Process;
import android.util.Log;

import app.diagnostics.PriorityThreadFactory;
import app.diagnostics.Size;
import app.iap.BitmapUtil;
import app.thumbnail.ThumbnailManager;
import app.thumbnail.ThumbnailRequest;
import app.timeline.CanvasAware;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class FrameSnapshotter {
    public static final String TAG = "q";

    /**
     * One worker thread at default priority, named after this class.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new PriorityThreadFactory("Pool-" + FrameSnapshotter.class.getName(), Process.THREAD_PRIORITY_DEFAULT));

    public static String getTag() {
        return TAG;
    }

    public void shutdown() {
        // shutdownNow interrupts the running task and drops queued ones. Later executor
        // submissions are rejected, so those extract methods log and return null.
        executor.shutdownNow();
    }

    public interface SnapshotListener {
        void onFrame(long requestTimeUs, Bitmap bitmap, int index);

        void onDualFrame(long earlierTimeUs, long laterTime, Bitmap earlierFrame, Bitmap laterFrame, int index);

        void onError(Exception e);

        void onComplete();
    }

    public enum QualityLevel {
        DEFAULT, LOW
    }

    public Future<Boolean> snapshotWithRange(MediaClip timelineClip, long startTimeUs, long endTimeUs, long stepTimeUs, int maxDim, QualityLevel quality, boolean forward, FrameSnapshotter.SnapshotListener listener) {
        // A clip that is neither video nor image-like gets a null Future, so callers must check
        // for null.
        if (MediaTypeChecks.isVideo(timelineClip)) {
            return extractVideoRange((MediaItem) timelineClip, startTimeUs, endTimeUs, stepTimeUs, maxDim, forward, listener);
        } else if (MediaTypeChecks.isImageLike(timelineClip)) {
            return extractFileBitmap((MediaItem) timelineClip, maxDim, quality, listener);
        } else {
            return null;
        }
    }

    public Future<Boolean> snapshot(MediaClip timelineClip, long timeUs, int maxDim, QualityLevel quality, FrameSnapshotter.SnapshotListener listener) {
        // The checks run in order, so a clip matching several takes the first branch. A clip
        // matching none throws IllegalStateException instead of returning null.
        if (MediaTypeChecks.isVideoItem(timelineClip)) {
            return extractVideoFrame((MediaItem) timelineClip, timeUs, maxDim, listener);
        } else if (MediaTypeChecks.isPicture(timelineClip)) {
            return extractFileBitmap((MediaItem) timelineClip, maxDim, quality, listener);
        } else if (MediaTypeChecks.isCompositePicture(timelineClip)) {
            return extractFileBitmap((MediaClip2) timelineClip, maxDim, quality, listener);
        } else if (MediaTypeChecks.hasPip(timelineClip)) {
            return extractBlankBitmap((CanvasAware) timelineClip, maxDim, quality, listener);
        } else {
            throw new IllegalStateException("Cannot snapshot Bitmap from " + timelineClip);
        }
    }

    public Future<Boolean> snapshot(MediaClip timelineClip, long startTimeUs, long endTimeUs, int maxDim, QualityLevel quality, FrameSnapshotter.SnapshotListener listener) {
        if (MediaTypeChecks.isVideoItem(timelineClip)) {
            // Only video items use the span extractor. Anything else falls back to a single
            // snapshot at startTimeUs and ignores endTimeUs.
            return extractVideoSpan((MediaItem) timelineClip, startTimeUs, endTimeUs, maxDim, listener);

        } else {
            return snapshot(timelineClip, startTimeUs, maxDim, quality, listener);
        }
    }

    public final Future<Boolean> extractVideoRange(MediaItem timelineClip, long startOffsetUs, long endOffsetUs, long stepTimeUs, final int maxDim, boolean forward, SnapshotListener listener) {
        final String videoPath = timelineClip.getPath();
        final long clipInTimeUs = timelineClip.getDuration();
        final long clipOutTimeUs = timelineClip.getStartTime();
        // Each offset is shifted by clipInTimeUs and clamped to clipInTimeUs..clipOutTimeUs; when
        // clipOutTimeUs is below clipInTimeUs, the outer max yields clipInTimeUs. For example, in
        // 2,000,000 and out 10,000,000 turn offset 3,000,000 into 5,000,000 and offset 12,000,000
        // into 10,000,000.
        final long startClipExtractTimeUs = Math.max(Math.min(clipInTimeUs + startOffsetUs, clipOutTimeUs), clipInTimeUs);
        final long endClipExtractTimeUs = Math.max(Math.min(clipInTimeUs + endOffsetUs, clipOutTimeUs), clipInTimeUs);

        // Equal raw offsets with a zero step throw IllegalArgumentException before any request is
        // built.
        if (startOffsetUs == endOffsetUs && stepTimeUs == 0) {
            throw new IllegalArgumentException("unexpected values: " + startOffsetUs + ", " + endOffsetUs + " ," + stepTimeUs);
        }
        ThumbnailRequest request = new ThumbnailRequest(videoPath, startClipExtractTimeUs, endClipExtractTimeUs, stepTimeUs, new Size(maxDim, maxDim), forward);
        // The request goes to ThumbnailManager, not this class's executor, so shutdown does not
        // stop it. The forwarder gets clipInTimeUs along with the listener.
        request.setListener(new ProgressForwarder(this, listener, clipInTimeUs));
        return ThumbnailManager.getInstance().submit(request);
    }

    public final Future<Boolean> extractVideoFrame(MediaItem timelineClip, long requestTimeUs, final int maxDim, FrameSnapshotter.SnapshotListener listener) {
        final String videoPath = timelineClip.getPath();
        final long clipInTimeUs = timelineClip.getDuration();
        long startTime = timelineClip.getStartTime();

        // keep the extraction point at least half a second before the clip end
        final long clipOutTimeUs = Math.max(clipInTimeUs, startTime - 500000);
        // For example, in 1,000,000 and start time 9,000,000 give out 8,500,000, so a request of
        // 9,000,000 clamps to 8,500,000. A start time below 1,500,000 makes out equal in, and
        // every request then yields in.
        final long clipExtractTimeUs = Math.max(Math.min(clipInTimeUs + requestTimeUs, clipOutTimeUs), clipInTimeUs);

        Log.d("snapshotVideoFrame", "clipInTimeUs = " + clipInTimeUs + "; clipOutTimeUs = " + clipOutTimeUs + "; clipExtractTimeUs = " + clipExtractTimeUs);

        Log.d("snapshotVideoFrame", "maxDim = " + maxDim);

        int maxDimWidth = maxDim;
        int maxDimHeight = maxDim;
        // A known width or height caps its bound at two pixels under the clip's size; a value of 0
        // or less keeps maxDim. A 1920x1080 clip with maxDim 2000 gives bounds 1918 and 1078.
        if (timelineClip.getWidth() > 0) {
            maxDimWidth = Math.min(timelineClip.getWidth() - 2, maxDim);
        }
        if (timelineClip.getHeight() > 0) {
            maxDimHeight = Math.min(timelineClip.getHeight() - 2, maxDim);
        }

        Future<Boolean> result = null;
        // A rejected submission is logged and null is returned instead of throwing.
        try {
            result = executor.submit(new ThumbnailTask(this, listener, videoPath, maxDimWidth, maxDimHeight, clipExtractTimeUs));
        } catch (RejectedExecutionException e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    public final Future<Boolean> extractVideoSpan(MediaItem timelineClip, long startTimeUs, long endTimeUs, final int maxDim, FrameSnapshotter.SnapshotListener listener) {
        String videoPath = timelineClip.getPath();
        long clipInTimeUs = timelineClip.getDuration();
        long startTime = timelineClip.getStartTime();

        // keep the extraction points at least half a second before the clip end
        final long clipOutTimeUs = Math.max(clipInTimeUs, startTime - 500000);
        // Both ends use the same clamp as a single frame, so a span lying wholly past the clip's
        // end collapses to one point at clipOutTimeUs.
        final long startClipExtractTimeUs = Math.max(Math.min(clipInTimeUs + startTimeUs, clipOutTimeUs), clipInTimeUs);
        final long endClipExtractTimeUs = Math.max(Math.min(clipInTimeUs + endTimeUs, clipOutTimeUs), clipInTimeUs);

        Log.d("snapshotVideoFrame", "clipInTimeUs = " + clipInTimeUs + "; clipOutTimeUs = " + clipOutTimeUs + "; startClipExtractTimeUs = " + startClipExtractTimeUs + "; endClipExtractTimeUs = " + endClipExtractTimeUs);

        Log.d("snapshotVideoFrame", "maxDim = " + maxDim);

        int maxDimWidth = maxDim;
        int maxDimHeight = maxDim;
        if (timelineClip.getWidth() > 0) {
            maxDimWidth = Math.min(timelineClip.getWidth() - 2, maxDim);
        }
        if (timelineClip.getHeight() > 0) {
            maxDimHeight = Math.min(timelineClip.getHeight() - 2, maxDim);
        }

        Future<Boolean> result = null;
        try {
            result = executor.submit(new RangeThumbnailTask(this, listener, videoPath, maxDimWidth, maxDimHeight, startClipExtractTimeUs, endClipExtractTimeUs));
        } catch (RejectedExecutionException e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    public final Future<Boolean> extractFileBitmap(MediaItem timelineClip, int maxDim, QualityLevel quality, FrameSnapshotter.SnapshotListener listener) {
        // Rotation comes from a Clip or MediaClip2 and stays 0 for other items; it is then turned
        // into an EXIF orientation code.
        int orientation = 0;
        if (timelineClip instanceof Clip) {
            orientation = ((Clip) timelineClip).getOrientation();
        } else if (timelineClip instanceof MediaClip2) {
            orientation = ((MediaClip2) timelineClip).getOrientation();
        }
        final int orientationExif = BitmapUtil.degreesToExif(orientation, false);
        final String startFilePath = timelineClip.getPath();
        Future<Boolean> result = null;
        try {
            // The EXIF code travels as the task's index, so listeners receive it as the index
            // argument of onFrame.
            result = executor.submit(new FileBitmapTask(this, listener, quality, startFilePath, maxDim, orientationExif));
        } catch (RejectedExecutionException e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    public final Future<Boolean> extractBlankBitmap(CanvasAware timelineClip, int maxDim, QualityLevel quality, FrameSnapshotter.SnapshotListener listener) {
        Future<Boolean> result = null;
        try {
            // maxDim becomes the blank frame's height, and BlankBitmapTask derives a 16:9 width
            // from it.
            result = executor.submit(new BlankBitmapTask(this, listener, quality, maxDim, timelineClip));

        } catch (RejectedExecutionException e) {
            Log.e(TAG, e.toString());
        }

        return result;
    }
}
