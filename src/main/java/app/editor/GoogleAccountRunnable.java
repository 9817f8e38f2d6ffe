/*
 * Background step that asks Google Play services for account access. On success it resumes the
 * restore on the main thread through AuthRetryRunnable. If the user must grant access, it stores
 * the pending account name and callback on the owner and starts the recovery screen on the main
 * thread. Other failures are only logged.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import android.util.Log;

public class GoogleAccountRunnable implements Runnable {
    public final AuthClickListener params;

    public GoogleAccountRunnable(AuthClickListener params) {
        this.params = params;
    }

    @Override
    public void run() {
        try {
            GoogleAuthUtil.requestGoogleAccountsAccess(params.owner.getApplicationContext());
            App.runOnMainThread(new AuthRetryRunnable(this));
        } catch (Exception e) {
            if (e instanceof UserRecoverableAuthException) {
                BaseActivity.setPendingFromWhat(params.owner, params.accountName);
                BaseActivity.setPendingUser(params.owner, params.task);
                App.runOnMainThread(new AuthRecoveryRunnable(this, e));
            } else {
                Log.e("GoogleAccountRunnable", "Google account access request failed", e);
            }
        }
    }
}
