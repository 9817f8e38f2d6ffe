/*
 * Ends a store purchase flow started by StorePerpetualClickListener. Both complete and error
 * refresh the subscribe layout and let back press work again, so the page is unblocked whatever
 * the purchase result.
 */
package app.editor;

import com.torletro.powerdirector.StorePageActivity;

import app.diagnostics.AsyncCallback;

public class StorePurchaseCallback3 extends AsyncCallback<Void, Void> {
    public final StorePerpetualClickListener page;

    public StorePurchaseCallback3(StorePerpetualClickListener storePerpetualClickListener) {
        this.page = storePerpetualClickListener;
    }

    @Override
    public void onComplete(Void voidR) {
        StorePageActivity.updateSubscribeLayout(this.page.activity);
        this.page.activity.blockBackPress = false;
    }

    @Override
    public void onError(Void voidR) {
        StorePageActivity.updateSubscribeLayout(this.page.activity);
        this.page.activity.blockBackPress = false;
    }
}
