/*
 * When a preview task is on top, the timeline is made unclickable instead of the panel being
 * shown. In both cases panel visibility is updated and the trim controller seeks to the playback
 * position in normal mode.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class ShowTimelineRunnable implements Runnable {
    public final EditorActivity activity;


    public ShowTimelineRunnable(EditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.isPreviewTaskTop()) {
            EditorActivity.setTimelineClickableOf(activity, false);
        } else {
            EditorActivity.showTimelinePanel(activity);
        }
        activity.updatePanelVisibility();
        EditorActivity.getTrimController(activity).seekWithMode(EditorActivity.getProjectController(activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
    }
}
