// Stand-in for Google Sign-In's account (see GoogleSignIn): the device account that signed in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
