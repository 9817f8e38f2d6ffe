// Stand-in for Google Sign-In (play-services-auth; it runs inside Play services, which are not here): signs in
// the Google account the user picks from the device's accounts (the host's AccountManager account chooser) and
// keeps it until sign-out; with no such account the sign-in fails as cancelled.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static Context context;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return deviceAccount(context, store(context).getString("account", null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null || context == null ? null
                : deviceAccount(context, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        store(context).edit().putString("account", account.getAccount().name).apply();
        return Tasks.forResult(account);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    /** The signed-in account, while it is still on the device. */
    static GoogleSignInAccount deviceAccount(Context context, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                return new GoogleSignInAccount(account);
            }
        }
        return null;
    }
}
