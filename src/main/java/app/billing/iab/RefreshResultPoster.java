/*
 * Delivers a refresh result to the query listener on the Handler's thread. It then reports the
 * subscription through UnoUtil straight away if UnoUtil is initialized, and otherwise sets a flag
 * to report it on initialization.
 */
package app.billing.iab;

import app.iap.UnoUtil;

public class RefreshResultPoster implements Runnable {

    public final RefreshTaskCallback owner;
    public final IabResult result;
    public final Inventory inventory;

    public RefreshResultPoster(RefreshTaskCallback owner, IabResult result, Inventory inventory) {
        this.owner = owner;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        owner.refreshTask.listener.onQueryInventoryFinished(result, inventory);

        if (UnoUtil.isInitialized()) {
            UnoUtil.reportSubscription();
        } else {
            UnoUtil.setSubscribeOnInit(true);
        }
    }
}
