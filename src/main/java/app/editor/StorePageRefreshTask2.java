package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.StorePageActivity;

import java.util.TimerTask;

/**
 * Periodic refresh timer task for the store page banner carousel. A {@link java.util.TimerTask} subclass
 * that posts a {@link StorePageRefreshRunnable} to the main thread on each run.
 */
public class StorePageRefreshTask2 extends TimerTask {
    public final StorePageActivity activity;

    public StorePageRefreshTask2(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Views may only be touched on the main thread, so each timer tick hands the slide advance
        // to it.
        App.runOnMainThread(new StorePageRefreshRunnable(this));
    }
}
