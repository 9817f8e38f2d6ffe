package ad.projectlist;

import app.cloud.drive.upload.SignInManager;

public class CloudLoginCallback implements SignInManager.SignOutCallback {
    public final CloudLoginClickListener owner;

    public CloudLoginCallback(CloudLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean isSuccess) {
        // isSuccess is ignored; sign-in starts after every sign-out attempt.
        SignInManager.getInstance().startSignIn(new AccountSelectedListener(this));
    }
}
