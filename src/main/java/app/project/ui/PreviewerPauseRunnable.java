/*
 * Runnable that marks the previewer's timeline as ready through a static PreviewerActivity helper.
 * It reads holder.previewer only when it runs.
 */
package app.project.ui;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerPauseRunnable implements Runnable
{
    public final PreviewerPostTask holder;

    public PreviewerPauseRunnable(PreviewerPostTask task) {
        this.holder = task;
    }

    @Override
    public void run() {
        PreviewerActivity.markTimelineReady(holder.previewer);
    }
}
