/*
 * Result callback for the unlock-all free-trial flow. On completion and on error alike, it clears
 * the activity's unit views and updates the subscribe layout, so the page is redrawn whatever the
 * outcome.
 */
package app.editor;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.StorePageActivity;

public class StoreUnlockCallback extends AsyncCallback<Void, Void> {

    public final StoreUnlockClickListener owner;

    public StoreUnlockCallback(StoreUnlockClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Void result) {
        this.owner.activity.clearUnitViews();
        StorePageActivity.updateSubscribeLayout(owner.activity);
    }

    @Override
    public void onError(Void param) {
        this.owner.activity.clearUnitViews();
        StorePageActivity.updateSubscribeLayout(owner.activity);
    }
}
