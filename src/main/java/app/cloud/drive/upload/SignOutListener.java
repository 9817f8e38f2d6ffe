/*
 * Completion handler for a sign-out: whatever the task's outcome, it rereads the last signed-in
 * account for the owner's activity, stores it in the owner, and reports success exactly when no
 * account remains.
 */
package app.cloud.drive.upload;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SignOutListener implements OnCompleteListener<Void> {
    public final SignInManager.SignOutCallback callback;
    public final SignInManager owner;

    public SignOutListener(final SignInManager owner, SignInManager.SignOutCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Void> task) {
        SignInManager.setAccount(owner, GoogleSignIn.getLastSignedInAccount(SignInManager.getActivity(owner)));
        final boolean successful = (SignInManager.getAccount(this.owner) == null);
        callback.onResult(successful);
    }
}
