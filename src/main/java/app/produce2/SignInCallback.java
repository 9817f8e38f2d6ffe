/*
 * Handles the sign-in outcome: success moves to the main thread to update the account UI and then
 * runs onDone, and cancel notifies the dialog listener if one is set.
 */
package app.produce2;

import cloud.prinevik.SignInDialogFragment;

import com.torletro.powerdirector.App;

public class SignInCallback implements SignInDialogFragment.SignInListener {
    public final ProduceDialog panel;
    public final Runnable onDone;

    public SignInCallback(ProduceDialog panel, Runnable onDone) {
        this.panel = panel;
        this.onDone = onDone;
    }

    @Override
    public void onSignedIn() {
        App.runOnMainThread(new SignedInUiTask(this));
    }

    @Override
    public void onCancel() {
        if (panel.listener != null)
            panel.listener.onCancel();
    }
}
