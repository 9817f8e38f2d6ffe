/*
 * Timer task that runs on the java.util.Timer thread and only posts AdTimerRunnable to the main
 * thread, where the refresh itself happens.
 */
package ad.projectlist;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

public class AdRefreshTimerTask extends TimerTask {
    public final ProjectListPanel panel;

    public AdRefreshTimerTask(ProjectListPanel projectListPanel) {
        panel = projectListPanel;
    }

    @Override
    public void run() {
        App.runOnMainThread(new AdTimerRunnable(this));
    }
}
