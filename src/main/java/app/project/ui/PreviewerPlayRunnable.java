/*
 * Main-thread step posted by PreviewerLongCallback. It pauses the timeline of the subscriber's
 * preview event handler, which it reads from the holder when it runs.
 */
package app.project.ui;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerPlayRunnable implements Runnable
{
    public final PreviewerLongCallback holder;

    public PreviewerPlayRunnable(PreviewerLongCallback subscriber) {
        this.holder = subscriber;
    }

    @Override
    public void run() {
        PreviewerActivity.pauseTimeline(holder.previewerHolder);
    }
}
