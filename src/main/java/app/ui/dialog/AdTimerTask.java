/*
 * A java.util.TimerTask for an AdProgressDialog whose run, on the timer's thread, only posts an
 * AdTimerCancelTask to the main thread.
 */
package app.ui.dialog;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

public class AdTimerTask extends TimerTask {
    public final AdProgressDialog manager;

    public AdTimerTask(AdProgressDialog manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        App.runOnMainThread(new AdTimerCancelTask(this));
    }
}
