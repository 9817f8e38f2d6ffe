/*
 * Receives the result of adding a track clip during a reorder drop. On success it passes the
 * source and target views to the reorder handler's dispatchDrop, and in both outcomes it runs
 * onComplete. The returned clip itself is not read.
 */
package app.timeline.dragdrop;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.timeline.TrackClip;

/**
 * Post a DragEvent result to the UnitHandler.
 */
class TimelineDropCallback extends AsyncCallback<TrackClip, Void> {
    private final TimelineDragDrop reorder;
    private final View sourceView;
    private final View targetView;
    private final Runnable onComplete;

    TimelineDropCallback(final TimelineDragDrop reorder, final View sourceView, final View targetView, final Runnable onComplete) {
        this.reorder = reorder;
        this.sourceView = sourceView;
        this.targetView = targetView;
        this.onComplete = onComplete;
    }

    @Override
    public void onComplete(TrackClip unit) {
        TimelineDragDrop.dispatchDrop(reorder, sourceView, targetView);

        onComplete.run();
    }

    @Override
    public void onError(Void ex) {
        onComplete.run();
    }
}
