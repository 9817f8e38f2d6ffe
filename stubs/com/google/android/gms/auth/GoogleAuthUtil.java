// Stand-in for Google Play services' GoogleAuthUtil (Play services do not run here): it gives a token for a
// Google account that is on the device (the host's AccountManager) and refuses any other name. The token
// names the account, so the Drive stand-in (stubs/server/java/server/drive) keeps each account's files apart.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "standin." + Base64.encodeToString(accountName.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /** The tokens are not kept, so there is nothing to forget. */
    public static void clearToken(Context context, String token) {
    }

    /** The app may read the device's accounts through AccountManager; nothing to ask for. */
    public static void requestGoogleAccountsAccess(Context context) {
    }
}
