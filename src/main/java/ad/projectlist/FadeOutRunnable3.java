/*
 * Runs on a background thread as a countdown timer, then hands a HideAdRunnable to the main
 * thread. ScrollChangeListener starts it and shares the countdown and touching state through the
 * panel.
 */
package ad.projectlist;

import android.util.Log;

import com.torletro.powerdirector.App;

public class FadeOutRunnable3 implements Runnable {

    public final ScrollChangeListener owner;

    public FadeOutRunnable3(ScrollChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Each pass takes about 100 ms, so a countdown of 1500 with no touch ends after about
            // 15 passes.
            while (ProjectListPanel.getCountdownMs(owner.panel) > 0) {
                Thread.sleep(100L);
                ProjectListPanel.decreaseCountdownMs(owner.panel, 100);
                if (ProjectListPanel.getTouching(owner.panel)) {
                    // While the user is touching, the countdown is pushed back to 1500, so hiding
                    // waits until touching stops.
                    ProjectListPanel.setCountdownMs(owner.panel, 1500);
                }
            }
            /* Invoke on UI thread after fadeout thread finishes */
            App.runOnMainThread(new HideAdRunnable(this));
        } catch (InterruptedException e) {
            // An interrupt ends the loop without posting HideAdRunnable.
            Log.e(ProjectListPanel.getLogTag(), "mFadeOutTimeTimer: " + e.toString());
        }
    }
}
