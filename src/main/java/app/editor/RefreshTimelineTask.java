package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RefreshTimelineTask implements Runnable {
    public final ResetPanelHandler owner;

    public RefreshTimelineTask(ResetPanelHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by ResetPanelHandler so the timeline refresh runs on the main thread.
        EditorActivity.refreshTimeline(owner.activity);
    }
}
