/*
 * Main-thread step posted by StorePurchaseCallback that updates the new icons on that callback's
 * store page.
 */
package app.editor;

import com.torletro.powerdirector.StorePageActivity;

public class StorePageReloadTask implements Runnable {
    public final StorePurchaseCallback owner;

    public StorePageReloadTask(StorePurchaseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StorePageActivity.updateNewIcons(owner.activity);
    }
}
