/*
 * Runs on a java.util.Timer thread. Each run moves to the main thread by posting a
 * VideoListAdRunnable that keeps a reference to this task.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.VideoListerActivity;

import java.util.TimerTask;

public class AdTimerTask extends TimerTask {
    public final VideoListerActivity activity;

    public AdTimerTask(VideoListerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        App.runOnMainThread(new VideoListAdRunnable(this));
    }
}
