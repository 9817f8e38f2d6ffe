/*
 * Opens the clip popup for a tapped clip view and its TrackClip, after first dismissing any shown
 * toolbar. Nothing happens while the trim controller is busy.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

import app.timeline.TrackClip;

public class ShowPanelTask implements Runnable {
    public final EditorActivity activity;
    public final View view;
    public final TrackClip model;

    public ShowPanelTask(EditorActivity activity, View view, TrackClip model) {
        this.activity = activity;
        this.view = view;
        this.model = model;
    }

    @Override
    public void run() {
        // While the controller is busy the tap is dropped, and nothing retries it later.
        if (EditorActivity.getTrimController(activity).isBusy()) {
            return;
        }
        activity.dismissToolbarIfShown();
        // The clip popup is posted only after the clip's tool panels are closed.
        EditorActivity.postTask(activity, activity.new ClipPopupTask(view, model));
    }
}
