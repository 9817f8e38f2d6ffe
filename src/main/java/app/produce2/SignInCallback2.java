/*
 * Runs when the activation dialog finishes. If the user is signed in, the detail panels are
 * hidden; otherwise the tapped sign-in view, if there is one, is disabled.
 */
package app.produce2;

import android.view.View;

import app.account.AccountState;
import app.ui.dialog.ActivationDialog;

public class SignInCallback2 implements ActivationDialog.ActivationCallback {
    public final CloudSignInListener owner;
    public final View view;

    public SignInCallback2(CloudSignInListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onFinished() {
        if (AccountState.isSignedIn()) {
            owner.owner.hideDetailPanels();
        } else {
            if (view != null) {
                view.setEnabled(false);
            }
        }
    }
}
