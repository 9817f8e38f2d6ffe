/*
 * Timer task for the preset dialog that posts a TimerStepRunnable to the main thread, since Timer
 * runs its tasks on its own background thread.
 */
package app.ui.dialog;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

public class ScheduledTimerTask extends TimerTask {

    public final PresetDialog host;

    public ScheduledTimerTask(PresetDialog owner) {
        host = owner;
    }

    @Override
    public void run() {
        App.runOnMainThread(new TimerStepRunnable(this));
    }
}
