/*
 * Drives a panel for editing a pair of start and end region-of-interest rectangles in normalised
 * coordinates, where (0,0,1,1) is the full frame. loadPreview seeds the rectangles from an
 * existing RoiSetting and shows them both in a RoiZoomController preview and in a KenBurnsFragment
 * dialog. Listener and task classes of this package change the rectangles and the mode through the
 * static accessors. updateParams then turns them into a RoiSetting and reports whether that
 * setting changed. release undoes what loadPreview set up, and resetRects returns the state to the
 * full frame with mode 0.
 */
package app.editor.preview;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import app.editor.EventBus;
import app.core.EditorToolbarController;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.TextFader;
import app.editor.preview2.FrameSnapshotter;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

/**
 * Manages Ken Burns panel.
 *
 */
public class KenBurnsController {
    /**
     * Mutable static value shared by all instances; getDefaultDelay returns whatever it currently
     * holds.
     */
    public static int DEFAULT_DELAY_MS = 1000;
    /**
     * Held weakly so the controller does not keep the activity reachable; loadPreview calls get()
     * on it when it shows the dialog.
     */
    public final WeakReference<EditorActivity> activityRef;
    public final EditorToolbarController controller;

    public KenBurnsController(EditorActivity context, final EditorToolbarController toolbarController) {
        activityRef = new WeakReference<EditorActivity>(context);
        controller = toolbarController;

        final View panel = context.findViewById(R.id.editor_custom_kenburns_control_panel);
        backButton = panel.findViewById(R.id.session_btn_back);
        resetButton = panel.findViewById(R.id.session_btn_reset_roi);

        toastHud = new TextFader((TextView) context.findViewById(R.id.preview_toast_text_hud));
        // Must come after backButton and resetButton are assigned, because bindButtons sets click
        // listeners on them.
        bindButtons();
    }

    /**
     * The static getters and setters below give the package's listener and task classes access to
     * the controller's fields; each setter returns the value it stored.
     */
    public static boolean doUpdateParams(KenBurnsController kenBurns) {
        return kenBurns.updateParams();
    }

    public static PanelListener getListener(KenBurnsController kenBurns) {
        return kenBurns.listener;
    }

    public static KenBurnsFragment.KeyFrameType getKeyFrame(KenBurnsController kenBurns) {
        return kenBurns.keyFrame;
    }

    public static RectF getEndRect(KenBurnsController kenBurns) {
        return kenBurns.endRect;
    }

    public static RectF getStartRect(KenBurnsController kenBurns) {
        return kenBurns.startRect;
    }

    public static RoiZoomController getPreview(KenBurnsController kenBurns) {
        return kenBurns.preview;
    }

    public static TextFader getToastHud(KenBurnsController kenBurns) {
        return kenBurns.toastHud;
    }

    public static RoiSetting getParams(KenBurnsController kenBurns) {
        return kenBurns.params;
    }

    public static void doResetRects(KenBurnsController kenBurns) {
        kenBurns.resetRects();
    }

    public static WeakReference getActivityRef(KenBurnsController kenBurns) {
        return kenBurns.activityRef;
    }

    public static void doRelease(KenBurnsController kenBurns) {
        kenBurns.release();
    }

    public static KenBurnsFragment getKenBurnsDialog(KenBurnsController kenBurns) {
        return kenBurns.kenBurnsDialog;
    }

    public static KenBurnsFragment.KeyFrameType setKeyFrame(KenBurnsController kenBurns, KenBurnsFragment.KeyFrameType keyFrame) {
        kenBurns.keyFrame = keyFrame;
        return keyFrame;
    }

    public static RectF setStartRect(KenBurnsController kenBurns, RectF startRect) {
        kenBurns.startRect = startRect;
        return startRect;
    }

    public static PanelListener setListener(KenBurnsController kenBurns, PanelListener listener) {
        kenBurns.listener = listener;
        return listener;
    }

    public static RectF setEndRect(KenBurnsController kenBurns, RectF endRect) {
        kenBurns.endRect = endRect;
        return endRect;
    }

    public static RoiSetting setParams(KenBurnsController kenBurns, RoiSetting params) {
        kenBurns.params = params;
        return params;
    }

    public static int getDefaultDelay() {
        return DEFAULT_DELAY_MS;
    }

    public static int setMode(KenBurnsController kenBurns, int mode) {
        kenBurns.mode = mode;
        return mode;
    }

    public static void doLoadPreview(KenBurnsController kenBurns, RoiZoomController view, Bitmap startFrame, Bitmap endFrame, RoiSetting current) {
        kenBurns.loadPreview(view, startFrame, endFrame, current);
    }

    /**
     * Does no work on the calling thread; the clip, render task, listener and setting are handed
     * to ExportTask on the main thread.
     */
    public void openPanel(final View anchor, final TrackClip trackClip, final RoiSetting setting, final RenderTask renderTask, final PanelListener listener) {
        App.runOnMainThread(new ExportTask(this, trackClip, renderTask, listener, setting));
    }

    public final void loadPreview(final RoiZoomController view, Bitmap startFrame, Bitmap endFrame, RoiSetting current) {
        // Undo is switched off as the panel opens.
        EventBus.dispatch(EventBus.EventType.ACTION_ENABLE_UNDO, false);
        preview = view;

        final RoiSetting.FloatRect beginRect;
        final RoiSetting.FloatRect endRect;
        // A null setting, or a null begin or end ROI, each fall back independently to the full
        // frame. For example, a setting with a begin ROI but no end ROI gives that begin rect and
        // an end of (0,0,1,1).
        if (current != null) {
            beginRect = current.getBeginRoi();
            endRect = current.getEndRoi();
        } else {
            beginRect = null;
            endRect = null;
        }
        startRect = (beginRect != null) ? beginRect.toRectF() : new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        this.endRect = (endRect != null) ? endRect.toRectF() : new RectF(0.0f, 0.0f, 1.0f, 1.0f);

        // The preview opens on the start rectangle, and RoiListener receives its changes.
        preview.showKeyFrames(startFrame, endFrame, startRect, false, new RoiListener(this));
        controller.showKenBurnsPanel();

        // The dialog starts on the start-time key frame and receives both rectangles.
        kenBurnsDialog = KenBurnsFragment.newInstance(startFrame, endFrame, KenBurnsFragment.KeyFrameType.KEY_FRAME_START_TIME, startRect, this.endRect);
        kenBurnsDialog.show(activityRef.get().getFragmentManager());
    }

    public Future<Boolean> pendingRender = null;


    /**
     * Observes Ken Burns panel activities.
     */
    public interface PanelListener {

        void onApplied(RoiSetting setting);

        void onSaved(RoiSetting setting);

        void onDismiss();

        void onError(Exception reason);

    }

    public RoiZoomController preview;
    public RoiSetting params;
    public final View backButton;
    public final View resetButton;

    /**
     * Setting mode to 0 makes the next updateParams produce no setting, whatever the rectangles
     * are.
     */
    public final void resetRects() {
        mode = 0;
        startRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        endRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        // The preview may not be loaded yet, so it is only updated when present; the dialog
        // likewise.
        if (preview != null)
            preview.applyFrame(null, startRect, true);
        if (kenBurnsDialog != null) {
            kenBurnsDialog.updateRoi(KenBurnsFragment.KeyFrameType.KEY_FRAME_START_TIME, startRect);
            kenBurnsDialog.updateRoi(KenBurnsFragment.KeyFrameType.KEY_FRAME_END_TIME, endRect);
        }
    }

    /**
     * Returns true only when params was replaced. Trace: params null, mode 1, start
     * (0.1,0.1,0.9,0.9) gives a new RoiSetting(2, ...), which is stored, returning true. With mode
     * 0, newSetting is null: a null params returns false, while a non-null params fails
     * equals(null), becomes null, and returns true.
     */
    public final boolean updateParams() {
        RoiSetting newSetting = null;
        final RoiSetting.FloatRect beginRect = new RoiSetting.FloatRect(startRect);
        // Qualified with this because the local endRect shadows the field.
        final RoiSetting.FloatRect endRect = new RoiSetting.FloatRect(KenBurnsController.this.endRect);
        if (mode != 0) {
            // If both rectangles are the full frame there is nothing to animate, so newSetting
            // stays null even with a non-zero mode.
            final RoiSetting.FloatRect IDENTITY = new RoiSetting.FloatRect(0.0f, 0.0f, 1.0f, 1.0f);
            if (!beginRect.equals(IDENTITY) || !endRect.equals(IDENTITY))
                newSetting = new RoiSetting(2, beginRect, endRect);
        }
        if (params != null) {
            if (params.equals(newSetting))
                return false;
        } else if (newSetting == null)
            return false;
        params = newSetting;
        return true;
    }

    public final void bindButtons() {
        backButton.setOnClickListener(new EditClickListener(this));

        resetButton.setOnClickListener(new ActionClickListener(this));
    }

    /**
     * Teardown order: clear the preview, dismiss the dialog, unpin the toast, and hide the panel.
     * Because the fields are nulled, a second call skips the preview and dialog steps.
     */
    public final void release() {
        if (preview != null) {
            preview.reset();
            preview = null;
        }
        if (kenBurnsDialog != null) {
            kenBurnsDialog.dismiss();
            kenBurnsDialog = null;
        }
        toastHud.setPinned(false);

        controller.hideKenBurnsPanel();
    }

    /**
     * Both rectangles start as the full frame, matching the fallback in loadPreview and the values
     * set by resetRects.
     */
    public RectF startRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    public RectF endRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    /**
     * 0 means no ROI setting is produced; it changes only through setMode or resetRects.
     */
    public int mode = 0;

    public TextFader toastHud;
    public KenBurnsFragment.KeyFrameType keyFrame = KenBurnsFragment.KeyFrameType.KEY_FRAME_START_TIME;
    public KenBurnsFragment kenBurnsDialog;

    /**
     * Created once per controller; getRoiListener hands out this same instance each time.
     */
    public KenBurnsFragment.RoiListener callback = new KeyFrameRoiListener(this);
    public PanelListener listener;

    public KenBurnsFragment.RoiListener getRoiListener() {
        return callback;
    }

    public void postRefresh() {
        App.runOnMainThread(new DismissTask(this));
    }

    public interface RenderTask {
        Future<Boolean> startRender(final TrackClip clip, final long atTime, final int reversePlaybackCount, final FrameSnapshotter.SnapshotListener imagesReadyListener);
    }
}
