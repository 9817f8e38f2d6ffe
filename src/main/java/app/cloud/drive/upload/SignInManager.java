/*
 * Wraps Google Sign-In for one activity at a time. init builds the options and client and reads
 * the last signed-in account; startSignIn launches the sign-in screen, and the result Intent goes
 * to handleSignInIntent, which stores the account and reports it to the saved callback. Sign-out
 * goes through SignOutListener. init must precede signOut, which uses client directly.
 */
package app.cloud.drive.upload;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SignInManager {
    public interface AccountCallback {
        void onAccount(final Account account);
    }
    public static final String TAG = "r";
    public static SignInManager instance;
    public GoogleSignInOptions options;
    public GoogleSignInClient client;
    public AccountCallback accountCallback;
    public GoogleSignInAccount account;
    public Activity activity;

    /**
     * Static accessors that SignOutListener uses to read and replace the account.
     */
    public static GoogleSignInAccount getAccount(SignInManager manager) {
        return manager.account;
    }

    public static Activity getActivity(SignInManager manager) {
        return manager.activity;
    }

    public static GoogleSignInAccount setAccount(SignInManager manager, GoogleSignInAccount value) {
        manager.account = value;
        return value;
    }

    public static synchronized SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }

    /**
     * Options are built once, adding the user's email to the default sign-in; a repeat call with
     * the same activity keeps the existing client and account, while a new activity rebuilds both.
     */
    public void init(final Activity activity) {
        if (options == null) {
            options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        }
        if (this.activity == activity) {
            return;
        }
        this.activity = activity;
        client = GoogleSignIn.getClient(activity, options);
        account = GoogleSignIn.getLastSignedInAccount(this.activity);
    }

    public Account currentAccount() {
        return account != null ? account.getAccount() : null;
    }

    public void startSignIn(AccountCallback accountCallback) {
        if (activity == null) {
            return;
        }
        this.accountCallback = accountCallback;
        Intent signInIntent = client.getSignInIntent();
        // The activity receives 2000 back as the request code with the sign-in result.
        activity.startActivityForResult(signInIntent, 2000);
    }

    public void signOut(final SignOutCallback callback) {
        client.signOut().addOnCompleteListener(activity, new SignOutListener(this, callback));
    }

    public void handleSignInIntent(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInTask(task);
    }

    /**
     * The callback gets the platform Account on success and null on failure; when getResult
     * throws, account keeps its previous value.
     */
    public final void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            account = completedTask.getResult(ApiException.class);
            if (accountCallback != null) {
                accountCallback.onAccount(account != null ? account.getAccount() : null);
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            if (accountCallback != null) {
                accountCallback.onAccount(null);
            }
        }
    }

    public interface SignOutCallback {
        void onResult(final boolean result);
    }
}
