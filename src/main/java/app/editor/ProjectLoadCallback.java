/*
 * Makes a completed step depend on paid access. The result is forwarded only when the upgrade is
 * unlocked or the billing helper reports an active subscription; otherwise the waiting callback
 * gets an error with no value.
 */
package app.editor;

import app.diagnostics.AsyncCallback;
import app.iap.IapManager;

public class ProjectLoadCallback extends AsyncCallback {
    public final AsyncCallback callback;
    public final BaseActivity host;
    public final String projectName;

    public ProjectLoadCallback(BaseActivity baseActivity, AsyncCallback asyncCallback, String str) {
        this.host = baseActivity;
        this.callback = asyncCallback;
        this.projectName = str;
    }

    @Override
    public void onComplete(Object obj) {
        if (!IapManager.isUpgradeUnlocked() && !BaseActivity.getIabUtil(this.host).hasActiveSubscription()) {
            AsyncCallback asyncCallback = this.callback;
            if (asyncCallback != null) {
                asyncCallback.notifyError((Object) null);
            }
        } else {
            AsyncCallback asyncCallback2 = this.callback;
            if (asyncCallback2 != null) {
                asyncCallback2.onComplete(obj);
            }
            // Runs after the callback has been told of success and uses the stored project name.
            BaseActivity.applySubscriptionPurchaseOf(this.host, this.projectName);
        }
    }

    @Override
    public void onError(Object obj) {
        // Errors pass through notifyError with their value unchanged.
        AsyncCallback asyncCallback = this.callback;
        if (asyncCallback != null) {
            asyncCallback.notifyError(obj);
        }
    }
}
