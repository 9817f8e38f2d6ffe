/*
 * Ends a purchase or download step. Either result first dismisses the progress HUD, then passes
 * the outcome to the optional callback.
 */
package app.editor;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ProgressHud;
import app.iap.IapManager;

public class DownloadResultListener implements IapManager.PurchaseListener {
    public final AsyncCallback callback;
    public final ProgressHud dialog;
    public final BaseActivity host;

    public DownloadResultListener(BaseActivity baseActivity, ProgressHud progressHud, AsyncCallback asyncCallback) {
        this.host = baseActivity;
        this.dialog = progressHud;
        this.callback = asyncCallback;
    }

    @Override
    public void onSuccess() {
        this.dialog.dismiss();
        AsyncCallback asyncCallback = this.callback;
        if (asyncCallback != null) {
            asyncCallback.onComplete((Object) null);
        }
    }

    @Override
    public void onError(int i) {
        this.dialog.dismiss();
        // The integer error code from IapManager is passed on unchanged. The HUD is dismissed even
        // when no callback is set.
        AsyncCallback asyncCallback = this.callback;
        if (asyncCallback != null) {
            asyncCallback.onError(i);
        }
    }
}
