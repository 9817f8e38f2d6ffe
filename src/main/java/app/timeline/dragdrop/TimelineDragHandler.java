/*
 * Base drag-and-drop handling for one timeline track. onDrag routes Android drag events: a started
 * drag creates two border views in the track overlay, and entering shows them and broadcasts
 * TIMELINE_DRAG_ENTERED so other tracks hide theirs. Each location event moves the border, a drop
 * hands the clip under the border to the subclass's animateDrop, and the ended event cleans up. A
 * drop completes asynchronously, and dropInProgress keeps the borders alive until the
 * DragEndRunnable passed to animateDrop calls resetDrag.
 */
package app.timeline.dragdrop;

import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.clip.fx.AudioClipUnit;
import app.clip.fx.TimelineTrack;
import app.diagnostics.AsyncCallback;
import app.editor.EventBus;
import app.editor.items.LibraryUnit;
import app.editor.items.VideoItem;
import app.editor.preview2.EditorPanel;
import app.iap.DeviceCapabilityManager;
import app.iap.MediaFiles;
import app.iap.ToastCompat;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;

/**
 * Drag & Drop behaviour for media units
 */
public abstract class TimelineDragHandler {
    /**
     * Services a handler needs from its listener: adding units or clips asynchronously, the track,
     * the shared drag offset, and resetting the drag mode.
     */
    interface DragHost {
        void addLibraryUnit(LibraryUnit unit, AsyncCallback<LibraryUnit, Void> onComplete);

        void addTrackClip(TrackClip source, AsyncCallback<TrackClip, Void> onComplete);

        TimelineTrack getTrack();

        DragOffset getDragOffset();

        void resetMode();
    }


    protected final DragHost host;

    protected final EditorPanel timeline;
    protected final TimelineDragListener.DragCallbacks dragCallbacks;
    /**
     * Content layout whose child indexes the placement code works with.
     */
    protected final ViewGroup container;
    protected final View anchorView;
    /**
     * Track view that hosts the two border views.
     */
    protected final ViewGroup overlay;
    /**
     * Marks where the dragged unit would land; its x and width give getBorderLeft and
     * getBorderRight. This class creates and clears it together with endBorderView.
     */
    protected View borderView = null;
    /**
     * Five-pixel marker snapped to the nearer edge of the clip under the border.
     */
    protected View endBorderView = null;
    /**
     * Local state of the current drag, the dragged source view; null outside a drag.
     */
    protected View dragSource = null;
    /**
     * Set when the drag entered this track, cleared when it entered another one.
     */
    protected boolean entered = false;
    /**
     * True from performDrop until resetDrag. It blocks a second drop and keeps finishDrag from
     * removing the borders while the add is pending.
     */
    private boolean dropInProgress = false;

    public TimelineDragHandler(EditorPanel timeline, TimelineDragListener.DragCallbacks callbacks,
                        DragHost host) {
        this.timeline = timeline;
        // host.getTrack() must already return the track here, since the container and overlay are
        // read once.
        this.container = host.getTrack().getContentLayout();
        this.overlay = (ViewGroup) host.getTrack().getTrackView();
        this.anchorView = timeline.trackStack.preEmptyView;
        this.dragCallbacks = callbacks;
        this.host = host;
    }

    /**
     * Process a DragEvent
     * @param view View receiving the event.
     * @param event Drag event.
     * @param trackType Type of the timeline track.
     * @return False for a drop that is ignored, otherwise true.
     */
    public boolean onDrag(View view, DragEvent event, int trackType) {
        // Every action except an ignored drop returns true, so this view keeps getting events for
        // the whole drag, ENDED included. EXITED hides nothing; the preview is hidden when another
        // track broadcasts ENTERED.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                logEvent("started");
                onDragStarted(view, event);
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                logEvent("entered");
                showPreview(trackType, dragSource);
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                logEvent("location");
                handleDragLocation(view, event);
                return true;
            case DragEvent.ACTION_DROP:
                logEvent("drop");
                // The line stands in the middle again before the drop re-selects the moved clip, which reads its time.
                timeline.syncPlayback();
                // Evaluated before performDrop, which sets dropInProgress and would make the check
                // fail. It repeats performDrop's own guards, so the return value tells whether the
                // drop was taken.
                boolean accepted = !dropInProgress && entered && findPreviewTarget() != null && dragSource != null;
                performDrop();
                return accepted;
            case DragEvent.ACTION_DRAG_EXITED:
                logEvent("exited");
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                logEvent("ended");
                // Checks the result before finishDrag clears dragSource, which handleDropResult
                // uses to know this handler saw the drag start.
                handleDropResult(event);
                finishDrag();
                // The drop border moved the playhead over this track: it stands in the middle again.
                if (entered)
                    timeline.syncPlayback();
                return true;
            default:
                if (event.getAction() != 0) {
                    logEvent("undefined action: " + event.getAction());
                }
                return true;
        }
    }

    /**
     * Called when a new drag and drop operation begins.
     *
     * @param view view is currently holding the dragged pointer
     * @param event drag event
     */
    protected void onDragStarted(View view, DragEvent event) {
        ensureBorders();

        // The local state is the dragged view; it stays until finishDrag.
        dragSource = (View) event.getLocalState();
    }

    public void scrollToView(View view) {
        dragCallbacks.scrollToView(view);
    }

    public void scrollToViewAt(View view, int containerIndex) {
        dragCallbacks.scrollToViewAt(view, containerIndex);
    }

    public void showPreview(int trackType, View dragSource) {
        if(null == borderView) {
            return;
        }
        // Other tracks' listeners receive this and hide their own preview.
        EventBus.dispatch(EventBus.EventType.TIMELINE_DRAG_ENTERED, host.getTrack());
        borderView.setVisibility(View.VISIBLE);
        if(trackType == 0) {
            endBorderView.setVisibility(View.VISIBLE);
        } else if(trackType >= 1) {
            DeviceCapabilityManager.getMaxPipTrackCount();
        }
        // entered gates performDrop; hidePreview clears it when another track takes the drag.
        entered = true;
    }

    public void hidePreview(TimelineTrack track){
        // The broadcast also reaches this track's own listener; ignoring it keeps the preview just
        // shown.
        if (track == host.getTrack())
            return;
        if (null == borderView)
            return;
        borderView.setVisibility(View.GONE);
        endBorderView.setVisibility(View.GONE);
        entered = false;
    }

    private void handleDragLocation(final View overlayView, final DragEvent event) {
        updateDragPosition(overlayView, event);
    }

    private void updateDragPosition(final View overlayView, final DragEvent event) {
        // Location events before ENTERED, or after another track hid the border, are ignored.
        if (null == borderView || borderView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (null == timeline) {
            return;
        }

        // Over the anchor view the x is 0. Otherwise it is the view's x plus the subclass offset,
        // clamped at 0, then mapped to a track position by positionForDrop.
        final float overlayX = overlayView.getId() == anchorView.getId() ? 0 : Math.max(overlayView.getX() + getDropOffset(event), 0);
        final float overlayed = (float) TimelineTrack.positionForDrop(host.getTrack(), timeline, overlayX);
        moveBorder((int) overlayed);

        // The end marker snaps to whichever edge of the clip under the border is nearer the
        // pointer. For a clip from 200 to 400 the midpoint is 300, so x 250 puts it at 200 and x
        // 350 puts it at 400.
        View clip = dragCallbacks.findClipAt((long) borderView.getX());
        if (clip != null) {
            endBorderView.setX(clip.getRight());
            if (overlayX <= (clip.getRight() + clip.getLeft()) / 2)
                endBorderView.setX(clip.getLeft());
            else
                endBorderView.setX(clip.getRight());
        }
    }

    public int getBorderLeft() {
        // Returns 0 when no drag has created the border.
        return null == borderView ? 0 : (int) borderView.getX();
    }

    public int getBorderRight() {
        return null == borderView ? 0 : (int) borderView.getX() + borderView.getWidth();
    }

    public final void moveBorderToView(View view) {
        if (borderView != null) {
            moveBorder((int) view.getX());
        }
    }

    protected abstract float getDropOffset(DragEvent event);

    private void moveBorder(final int x) {
        if (null != borderView) {
            borderView.setX(x);
        }
        // The callbacks hear of the move even when no border exists.
        dragCallbacks.onBorderMoved(x);
    }

    public void notifyReorder(View moved, int containerIndex) {
        // Picks the index to report. A view not in the container gives -1; when one of the two
        // values is negative the other wins, and when both are valid the lower wins. placeUnit
        // passes -1, so a clip at index 3 reports 3.
        int movedFrom = moved != null ? container.indexOfChild(moved) : -1;
        if (movedFrom < 0 && containerIndex < 0) {
            containerIndex = movedFrom;
        } else if (movedFrom < 0) {
            containerIndex = Math.max(movedFrom, containerIndex);
        } else if (containerIndex < 0) {
            containerIndex = Math.max(movedFrom, containerIndex);
        } else {
            containerIndex = Math.min(movedFrom, containerIndex);
        }
        dragCallbacks.updateDropIndex(containerIndex, -1);
    }

    /**
     * Finds the clip at the current border position.
     * @return The clip view, or null if there is no border or no clip.
     */
    private View findPreviewTarget() {
        if (borderView == null)
            return null;
        return dragCallbacks.findClipAt((long) borderView.getX());
    }

    /**
     * Returns the first child at or after idx that isBlankView accepts, or null when there is none
     * or idx is past the end.
     */
    View findFirstDraggableFrom (int idx){
        int childCount = container.getChildCount();
        for (int nextIdx = idx; nextIdx < childCount; nextIdx++) {
            View view = container.getChildAt(nextIdx);
            if (TimelineTrack.isBlankView(view)) {
                return view;
            }
        }
        return null;
    }

    private void performDrop() {
        if (dropInProgress || !entered){
            return;
        }
        final View target = findPreviewTarget();
        if (target == null){
            return;
        }
        if (dragSource == null){
            return;
        }

        dropInProgress = true;
        // beginDrop here is matched by endDrop in resetDrag, which runs only through the
        // DragEndRunnable.
        dragCallbacks.beginDrop();

        //view will be reset on this runnable
        DragEndRunnable onComplete = new DragEndRunnable(this);

        animateDrop(target, dragSource, onComplete);
    }

    protected abstract void animateDrop(final View target, final View view, Runnable onComplete);

    private void handleDropResult(final DragEvent event) {
        // On ENDED, getResult is false when no drop listener accepted the drop; the timeline is
        // told only if this handler saw the drag start.
        if (dragSource != null && !event.getResult())
            timeline.onDropFailed();
    }

    static void resetDragOf(TimelineDragHandler dragHandler) {
        dragHandler.resetDrag();
    }

    /**
     * Runs from DragEndRunnable when the asynchronous add finishes or fails; clearing
     * dropInProgress last re-enables drops.
     */
    private void resetDrag() {
        removePreviews();
        dragCallbacks.endDrop();
        dropInProgress = false;
    }

    protected void finishDrag() {
        // Sets the listener back to DEFAULT, so it declines drag events until a mode is set again.
        host.resetMode();
        // With a drop pending the borders stay; resetDrag removes them later.
        if (!dropInProgress) {
            removePreviews();
        }
        dragSource = null;

    }

    public final void updateScroll(int x) {
        // Passes -1 as the second argument.
        dragCallbacks.setScroll(x, -1);
    }

    public final void setScroll(int x, int call) {
        dragCallbacks.setScroll(x, call);
    }

    private void removePreviews() {
        if (null != borderView) {
            // Each border is removed only if still attached, and both fields are nulled so the
            // next drag start inflates fresh views.
            if (borderView.getParent() != null) {
                overlay.removeView(borderView);
            }
            borderView = null;
            if (endBorderView.getParent() != null) {
                overlay.removeView(endBorderView);
            }
            endBorderView = null;
        }
    }

    /**
     * Verify that the dragged unit is supported on this track
     * @param view The dragged unit source
     * @return Whether the track accepts the unit
     */
    protected boolean isSupportedUnit(View view) {
        // A view without a timeline_unit tag is rejected. Beyond that, only a video clip dragged
        // onto an audio track is checked: it is accepted if its file is of audio type, otherwise a
        // toast is shown and false returned.
        TrackClip trackClip = (TrackClip) view.getTag(R.id.timeline_unit);
        if (trackClip == null)
            return false;
        MediaClip clip = trackClip.getTimelineClip();
        if ((MediaTypeChecks.isCompositeVideo(clip) || MediaTypeChecks.isClipVideo(clip)) && host.getTrack() instanceof AudioClipUnit) {
            boolean isAudio = true;
            if (clip instanceof Clip) {
                isAudio = MediaFiles.isOfType(new File(((Clip) clip).getPath()), MediaFiles.MediaFileType.AUDIO);
            }
            // When a clip is both a Clip and a MediaClip2, this second check decides.
            if (clip instanceof MediaClip2) {
                isAudio = MediaFiles.isOfType(new File(((MediaClip2) clip).getPath()), MediaFiles.MediaFileType.AUDIO);
            }
            if (!isAudio) {
                ToastCompat.showToast(App.getAppContext(), App.getAppContext().getString(R.string.audio_format_not_support), Toast.LENGTH_SHORT);
                return false;
            }
        }
            return true;
    }

    /**
     * Verify that the dragged library unit is supported on this track
     * @param view The dragged library unit source
     * @return Whether the track accepts the unit
     */
    protected boolean isSupportedLibraryUnit(View view) {
        LibraryUnit libUnit = (LibraryUnit) view.getTag(R.id.library_unit);
        // A video library unit is refused on an audio track unless it is cached; anything else,
        // including a missing tag, passes.
        if (libUnit instanceof VideoItem && host.getTrack() instanceof AudioClipUnit) {
            if (!((VideoItem)libUnit).isCached()) {
                ToastCompat.showToast(App.getAppContext(), App.getAppContext().getString(R.string.audio_format_not_support), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    private void ensureBorders() {
        if (borderView == null) {
            // Inflates only when no border exists, so repeated STARTED events reuse the views.
            LayoutInflater li = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without attaching so the overlay supplies layout params, then added hidden
            // until showPreview.
            borderView = li.inflate(R.layout.material_preview_border_view, overlay, false);
            borderView.setBackground(container.getResources().getDrawable(R.drawable.preview_view_border));
            borderView.setVisibility(View.GONE);
            overlay.addView(borderView);

            endBorderView = li.inflate(R.layout.material_preview_border_view, overlay, false);
            endBorderView.setBackground(container.getResources().getDrawable(R.drawable.preview_view_border));
            endBorderView.setVisibility(View.GONE);
            // The end marker is fixed at 5 pixels; InsertDragHandler sets borderView's width per
            // unit.
            endBorderView.getLayoutParams().width = 5;
            overlay.addView(endBorderView);
        }
    }

    private void logEvent(String action) {
        // Intentionally does nothing.
    }
}
