/*
 * Keeps track of which preview view and region-of-interest setting the editor is showing, and
 * reports changes to a PreviewListener. showPreview records the view and the clip's ROI (video
 * clips only) and fires onItemShown. showFrame gives a bitmap and the clip's begin or end ROI to a
 * RoiZoomController, together with a RectChangeListener. resetPreview sends a final update and
 * clears that state, and releaseRoiView detaches the zoom controller. Static helpers let other
 * classes in the package read and write the fields. Loading and release work is posted to the main
 * thread through App.runOnMainThread.
 */
package app.editor.preview;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import app.editor.preview2.FrameSnapshotter;
import app.iap.BitmapUtil;
import app.iap.ItemBase;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.Future;

public class PreviewController {
    /**
     * Static mutable millisecond delays shared by every instance and read through the getters.
     */
    public static int fadeDelayMs = 1000;

    public static int getHideDelayMs() {
        return hideDelayMs;
    }

    public static int hideDelayMs = 5000;

    public static int getFadeDelayMs() {
        return fadeDelayMs;
    }

    public EditorActivity activity;
    /**
     * Set by showFrame and cleared by releaseRoiView after it has been reset.
     */
    public         RoiZoomController      roiView      = null;
    public         PreviewController.PreviewListener listener          = null;
    public         RoiSetting previewItem          = null;
    public         Future<Boolean>        loadTask         = null;
    /**
     * A non-null previewView means a preview is showing; showPreview uses it to decide whether to
     * start a new one.
     */
    public         View   previewView = null;

    public interface PreviewLoader {
        /**
         * Starts an asynchronous frame load at previewTimeUs (microseconds) and reports through
         * the snapshot callback; the Future lets the caller track or cancel it.
         */
        Future<Boolean> load(TrackClip item, long previewTimeUs, int previewSize, FrameSnapshotter.SnapshotListener callback);
    }

    public PreviewController(EditorActivity activity) {
        this.activity = activity;
    }

    public static boolean callShowPreview(PreviewController controller, View view, TrackClip trackClip, PreviewListener listener, boolean force) {
        return controller.showPreview(view, trackClip, listener, force);
    }

    public static RoiZoomController getRoiView(PreviewController controller) {
        return controller.roiView;
    }

    public static View getPreviewView(PreviewController controller) {
        return controller.previewView;
    }

    public static RoiSetting getPreviewItem(PreviewController controller) {
        return controller.previewItem;
    }

    public static void callReleaseRoiView(PreviewController controller) {
        controller.releaseRoiView();
    }

    public static EditorActivity getActivity(PreviewController controller) {
        return controller.activity;
    }

    public static void callUpdatePreviewItem(PreviewController controller, View view, RoiSetting roi) {
        controller.updatePreviewItem(view, roi);
    }

    public static View setPreviewView(PreviewController controller, View view) {
        controller.previewView = view;
        return view;
    }

    public static RoiSetting setPreviewItem(PreviewController controller, RoiSetting roi) {
        controller.previewItem = roi;
        return roi;
    }

    public static void callShowFrame(PreviewController controller, RoiZoomController roiView, View view, Bitmap bitmap, RoiSetting roi) {
        controller.showFrame(roiView, view, bitmap, roi);
    }

    public static void callShowItem(PreviewController controller, View view, RoiSetting roi, boolean changed) {
        controller.showItem(view, roi, changed);
    }

    public static PreviewListener setListener(PreviewController controller, PreviewListener listener) {
        controller.listener = listener;
        return listener;
    }

    /**
     * Sends a last onItemUpdated with changed=false, then clears both fields. Nothing happens
     * unless the view and the item are both set, so a preview of a non-video clip, whose item is
     * null, keeps its view.
     */
    public final void resetPreview() {
        View view = this.previewView;
        if (view != null) {
            RoiSetting roi = this.previewItem;
            if (roi != null) {
                this.showItem(view, roi, false);
                this.previewView = null;
                this.previewItem = null;
            }
        }
    }

    /**
     * reset hides the widget and drops its bitmap, listener and callback before the reference is
     * released.
     */
    public final void releaseRoiView() {
        RoiZoomController roiView = this.roiView;
        if (roiView != null) {
            roiView.reset();
            this.roiView = null;
        }
    }

    /**
     * Posts a ReleaseTask that carries no runnable to the main thread and drops the activity
     * reference.
     */
    public void release() {
        this.postRunnable(null);
        this.activity = null;
    }

    /**
     * An ROI that arrives without a view is ignored.
     */
    public final void updatePreviewItem(View view, RoiSetting roi) {
        if (view == null) {
            return;
        }
        this.previewItem = roi;
    }

    public static RoiSetting copyRoi(RoiSetting roi) {
        return roi != null ? roi.copy() : null;
    }

    /**
     * The begin ROI is preferred and the end ROI is the fallback. With neither, frameRect stays
     * null and the zoom controller lays the content over the whole movie view. Any previous
     * roiView is replaced without being reset.
     */
    public final void showFrame(RoiZoomController roiView, View view, Bitmap bitmap, RoiSetting roi) {
        RectF frameRect = null;
        RoiSetting.FloatRect floatRect;
        if (roi != null) {
            floatRect = roi.getBeginRoi();
        } else {
            floatRect = null;
        }

        if (floatRect == null) {
            if (roi != null) {
                floatRect = roi.getEndRoi();
            } else {
                floatRect = null;
            }
        }

        if (floatRect != null) {
            frameRect = floatRect.toRectF();
        }

        this.roiView = roiView;
        this.roiView.showBitmap(bitmap, frameRect, true, new RectChangeListener(this, view, frameRect));
    }

    public final void notifyItemShown(View view, RoiSetting roi) {
        if (view == null) {
            return;
        }
        ItemBase options = new ItemBase.DefaultItemOptions();
        options.setView(view);
        options.setData(roi);
        PreviewController.PreviewListener listener = this.listener;
        if (listener != null) {
            // The listener is read into a local once, so the null check and the call see the same
            // object.
            listener.onItemShown(view, roi);
        }
    }

    public final void showItem(View view, RoiSetting roi, boolean changed) {
        if (view == null) {
            return;
        }
        ItemBase options = new ItemBase.DefaultItemOptions();
        options.setView(view);
        options.setData(copyRoi(roi));
        PreviewController.PreviewListener listener = this.listener;
        if (listener != null) {
            // The listener receives the result of copyRoi rather than the stored item.
            listener.onItemUpdated(view, copyRoi(roi), changed);
        }
    }

    /**
     * Starts a preview only when none is shown or force is set. The listener is replaced even when
     * nothing new is shown. trackClip must be non-null.
     */
    public final boolean showPreview(View videoView, TrackClip trackClip, PreviewController.PreviewListener listener, boolean force) {
        this.listener = listener;
        // A new preview starts only when none is showing or force is set. With force, the old item
        // first gets its final update through resetPreview.
        if (previewView == null || force) {
            if (force) {
                this.resetPreview();
            }

            previewView = videoView;

            MediaClip clip = trackClip.getTimelineClip();
            RoiSetting roi;

            // Only video clips supply an ROI; every other media type leaves previewItem null.
            if (MediaTypeChecks.isVideoClip(clip)) {
                Clip mediaClip = (Clip) clip;
                BitmapUtil.roundedDegreesToExif(mediaClip.getOrientation());
                roi = mediaClip.getRoi();
            } else {
                roi = null;
            }

            previewItem = copyRoi(roi);
            previewItem = roi;
            notifyItemShown(videoView, roi);
        }

        // True whenever a view is recorded, including when an existing preview was kept.
        return previewView != null;
    }

    public void loadPreview(View view, TrackClip trackClip, long previewTimeUs, PreviewLoader loader, PreviewListener listener, boolean force) {
        // All of the work happens inside ImageRenderTask on the main thread, with previewTimeUs
        // passed through unchanged.
        App.runOnMainThread(new ImageRenderTask(this, view, trackClip, listener, force, loader, previewTimeUs));
    }

    public void postRunnable(Runnable runnable) {
        App.runOnMainThread(new ReleaseTask(this, runnable));
    }

    public interface PreviewListener {
        void onItemShown(View view, RoiSetting roi);

        void onItemUpdated(View view, RoiSetting roi, boolean changed);

        void onError(Exception exception);
    }
}
