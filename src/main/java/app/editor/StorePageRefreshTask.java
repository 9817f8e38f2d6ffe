/*
 * UI-thread step posted by StorePageLoadTask that updates the store page's new icons after effect
 * initialization has been awaited.
 */
package app.editor;

import com.torletro.powerdirector.StorePageActivity;

public class StorePageRefreshTask implements Runnable {
    public final StorePageLoadTask owner;

    public StorePageRefreshTask(StorePageLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StorePageActivity.updateNewIcons(owner.activity);
    }
}
