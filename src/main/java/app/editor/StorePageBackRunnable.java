package app.editor;

import com.torletro.powerdirector.StorePageActivity;

/**
 * A Runnable that invokes the store page's own back-button handler.
 */
public class StorePageBackRunnable implements Runnable {
    public final StorePageActivity activity;

    public StorePageBackRunnable(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Calls the activity's own onBackPressed, so any back-press override there applies.
        activity.onBackPressed();
    }
}
