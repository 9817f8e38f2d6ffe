/*
 * Wraps a purchase callback so that success and error both first mark an ad as shown on the owner
 * and then forward the same object to the wrapped callback, if one was given.
 */
package app.editor;

import app.diagnostics.AsyncCallback;

public class PurchaseCallback extends AsyncCallback {

    public final BaseActivity owner;
    public final AsyncCallback callback;

    public PurchaseCallback(BaseActivity owner, AsyncCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object object) {
        BaseActivity.setAdShown(owner, true);

        if (callback != null) {
            callback.onComplete(object);
        }
    }

    @Override
    public void onError(Object object) {
        BaseActivity.setAdShown(owner, true);

        if (callback != null) {
            callback.onError(object);
        }
    }
}
