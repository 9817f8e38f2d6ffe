/*
 * Chains sign-in after sign-out: when SignInManager reports a sign-out result, sign-in starts with
 * an AccountSelectedListener that is given this callback.
 */
package ad.projectlist;

import app.cloud.drive.upload.SignInManager;

public class CloudLoginCallback2 implements SignInManager.SignOutCallback {
    public final CloudLoginClickListener owner;

    public CloudLoginCallback2(CloudLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean isSuccess) {
        // isSuccess is ignored; sign-in starts after every sign-out attempt.
        SignInManager.getInstance().startSignIn(new AccountSelectedListener(this));
    }
}
