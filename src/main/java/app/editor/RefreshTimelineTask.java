package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class RefreshTimelineTask implements Runnable {
    public final ResetPanelHandler owner;

    public RefreshTimelineTask(ResetPanelHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by ResetPanelHandler so the timeline refresh runs on the main thread.
        EditorActivity.refreshTimeline(owner.activity);
        // The unit is let go: the preview drops its selection and opens the timeline's movie again
        // at the playhead when it held a library item. Like refreshTimeline, not once the editor is gone.
        if (EditorActivity.getProjectController(owner.activity) == null) {
            return;
        }
        EditorActivity.getTrimController(owner.activity).seekAndStop(EditorActivity.getProjectController(owner.activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
    }
}
