/*
 * Callback handed to SignInManager.signOut by the sign-out dialog's confirm button. It keeps a
 * reference to that button's listener.
 */
package app.drive.ui;

import app.cloud.drive.upload.SignInManager;

public class SignOutCallback implements SignInManager.SignOutCallback {

    public final SignOutConfirmListener parent;

    public SignOutCallback(SignOutConfirmListener parent) {
        this.parent =  parent;
    }

    @Override
    public void onResult(boolean result) {
    }
}
