/*
 * Waits on EffectManager.awaitInitialization, then posts StorePageRefreshTask to the UI thread so
 * the store page's new icons are updated.
 */
package app.editor;

import com.torletro.powerdirector.StorePageActivity;

import app.effects.loader.EffectManager;

public class StorePageLoadTask implements Runnable {
    public final StorePageActivity activity;

    public StorePageLoadTask(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EffectManager.awaitInitialization();

        // Refresh store page
        activity.runOnUiThread(new StorePageRefreshTask(this));
    }
}
