/*
 * Continues a restore once the accounts permission request ends. A grant opens the host's restore
 * dialog for the stored account name, and a denial reports an error to the waiting callback.
 */
package app.editor;

import app.diagnostics.AsyncCallback;
import app.diagnostics.permission.PermissionCallback;

public class AccountsPermissionCallback extends PermissionCallback {
    public final BaseActivity host;
    public final AsyncCallback callback;
    public final String accountName;

    public AccountsPermissionCallback(BaseActivity host, AsyncCallback callback, String str) {
        this.host = host;
        this.callback = callback;
        this.accountName = str;
    }

    @Override
    public void onGranted() {
        // The permission is checked again here. ContextCompat returns 0 (PERMISSION_GRANTED) only
        // when it is held, so otherwise the method returns without calling the callback.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.host, "android.permission.GET_ACCOUNTS") != 0) {
            return;
        }
        this.host.showRestoreDialog(this.callback, this.accountName);
    }

    @Override
    public void onDenied(boolean z) {
        AsyncCallback asyncCallback = this.callback;
        if (asyncCallback != null) {
            asyncCallback.onError((Object) null);
        }
    }
}
