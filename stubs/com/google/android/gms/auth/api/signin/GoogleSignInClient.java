// Stand-in for Google Sign-In's client (see GoogleSignIn): its sign-in intent is the device's account chooser
// for Google accounts; sign-out forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
                null, null, null, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(GoogleSignIn.context).edit().remove("account").apply();
        return Tasks.forResult(null);
    }
}
