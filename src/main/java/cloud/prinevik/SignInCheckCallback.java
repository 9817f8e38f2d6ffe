package cloud.prinevik;

import android.util.Log;

import app.cloud.api.CloudException;
import app.diagnostics.AsyncCallback;

/**
 * The callback for sign-in check. (call from #onDismiss)
 * @see SignInDialogFragment#onDismiss(android.content.DialogInterface)
 */
public class SignInCheckCallback extends AsyncCallback<Void, CloudException> {
    public final SignInDialogFragment dialog;

    public SignInCheckCallback(SignInDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Void arg) {
        // Success. No-op
    }

    @Override
    public void onError(CloudException cloudException) {
        // Not signed-in, the dialog is actually cancelled.
        Log.v(SignInDialogFragment.getLogTag(), "Not sign in, close dialog");
        // A failed check after dismissal is reported as a cancel, so the listener hears onCancel
        // even without a back key or cancel page.
        SignInDialogFragment.notifyCancelledOf(dialog);
    }
}
