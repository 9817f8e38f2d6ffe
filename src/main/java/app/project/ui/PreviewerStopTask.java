/*
 * Runnable posted to the main thread by PreviewerStartTask that marks the previewer's timeline
 * ready.
 */
package app.project.ui;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerStopTask implements Runnable {
    public final PreviewerStartTask owner;

    public PreviewerStopTask(PreviewerStartTask previewerStartTask) {
        this.owner = previewerStartTask;
    }

    @Override
    public void run() {
        PreviewerActivity.markTimelineReady(this.owner.previewer);
    }
}
