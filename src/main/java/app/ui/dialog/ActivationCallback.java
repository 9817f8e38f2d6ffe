/*
 * Receives the outcome of the activation request started by ActivateClickListener and turns it
 * into an ActivationDialog state. The text of a result selects the state, and any unknown text
 * counts as a server error; a transport error posts the cannot-connect state. After any outcome
 * other than an OK text, and after a cancel, an EnableRunnable is handed to App.runOnMainThread.
 * Results and errors that arrive once the dialog is no longer visible are only logged.
 */
package app.ui.dialog;

import android.util.Log;

import app.net.fonts.ApiError;
import app.net.fonts.NoticeRequest;
import app.net.fonts.TextResponse;

import com.torletro.powerdirector.App;

public class ActivationCallback implements NoticeRequest.NoticeRequestCallback {
    public final ActivateClickListener owner;

    public ActivationCallback(ActivateClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(TextResponse response) {
        if (response != null) {
            Log.v(ActivationDialog.TAG, "Activate complete: " + response.getText());
        }

        // Once the dialog is hidden nothing more happens, so the activating flag is left as it is.
        if (!owner.dialog.isVisible()) {
            return;
        }
        ActivationDialog.setActivating(owner.dialog, false);

        String text = response.getText();
        // A missing text is treated the same as an unrecognised one.
        if (text == null) {
            ActivationDialog.postState(owner.dialog, ActivationDialog.ActivationState.STATE_SERVER_ERROR);
        } else {
            // Matching is exact and case-sensitive, so for example ok, or OK with a trailing
            // space, falls through to STATE_SERVER_ERROR.
            if (text.equals("OK")) {
                ActivationDialog.postState(owner.dialog, ActivationDialog.ActivationState.STATE_ACTIVATE_OK);
            } else if (text.equals("CDKEY_INVALID")) {
                ActivationDialog.postState(owner.dialog, ActivationDialog.ActivationState.STATE_CDKEY_INVALID);
            } else if (text.equals("CDKEY_OUTOFLIMIT")) {
                ActivationDialog.postState(owner.dialog, ActivationDialog.ActivationState.STATE_CDKEY_OUTOFLIMIT);
            } else if (text.equals("POSA_NOTACTIVATE")) {
                ActivationDialog.postState(owner.dialog, ActivationDialog.ActivationState.STATE_POSA_NOTACTIVATE);
            } else {
                ActivationDialog.postState(owner.dialog, ActivationDialog.ActivationState.STATE_SERVER_ERROR);
            }
        }

        // Calling equals on the literal lets a null text take this branch too; only a successful
        // activation skips the runnable.
        if (!"OK".equals(text)) {
            scheduleDismiss();
        }
    }

    @Override
    public void error(ApiError error) {
        if (error != null) {
            Log.v(ActivationDialog.TAG, "Activate error: " + error.toString());
        }
        if (!owner.dialog.isVisible()) {
            return;
        }
        ActivationDialog.setActivating(owner.dialog, false);
        ActivationDialog.postState(owner.dialog, ActivationDialog.ActivationState.STATE_CAN_NOT_CONNECT_TO_SERVER);
        scheduleDismiss();
    }

    @Override
    public void onCancel(Void result) {
        Log.v(ActivationDialog.TAG, "Cancel Activation.");
        ActivationDialog.setActivating(owner.dialog, false);
        scheduleDismiss();
        owner.dialog.setCancelable(true);
    }

    /**
     * Wraps this callback in an EnableRunnable and hands it to App.runOnMainThread, so the
     * follow-up does not run on the caller's thread.
     */
    public final void scheduleDismiss() {
        App.runOnMainThread(new EnableRunnable(this));
    }
}
