/*
 * Posted by TimelineChangeListener when a crop session is on top. It shows the timeline panel,
 * updates panel visibility, then seeks the trim controller to the project's playback position in
 * normal mode.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class ReloadTimelineRunnable implements Runnable {
    public final TimelineChangeListener owner;


    public ReloadTimelineRunnable(TimelineChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EditorActivity.showTimelinePanel(owner.activity);
        owner.activity.updatePanelVisibility();
        EditorActivity.getTrimController(owner.activity).seekWithMode(EditorActivity.getProjectController(owner.activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
    }
}
