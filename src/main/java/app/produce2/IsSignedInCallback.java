/*
 * Handles the result of a sign-in check for the produce dialog. Success goes straight to the
 * sign-in listener, while an error is logged and opens a sign-in dialog that reports to the same
 * listener.
 */
package app.produce2;

import android.app.Activity;
import android.util.Log;

import app.cloud.api.CloudException;
import cloud.prinevik.SignInDialogFragment;
import app.diagnostics.AsyncCallback;

public class IsSignedInCallback extends AsyncCallback<Void, CloudException> {
    public final ProduceDialog panel;
    public final SignInDialogFragment.SignInListener signInListener;

    public IsSignedInCallback(ProduceDialog panel, SignInDialogFragment.SignInListener signInListener) {
        this.panel = panel;
        this.signInListener = signInListener;
    }

    @Override
    public void onComplete(Void value) {
        Log.d(ProduceDialog.getTag(), "Already signed in");
        signInListener.onSignedIn();
    }

    @Override
    public void onError(CloudException error) {
        // If the panel's activity reference yields null, nothing is shown and the listener gets no
        // call.
        Activity activity = panel.activityRef.get();
        if (null == activity) return;
        Log.e(ProduceDialog.getTag(), "isSignedIn error");
        // The error or its message may be null, so only a non-null message is logged.
        if (null != error && null != error.getMessage()) {
            Log.e(ProduceDialog.getTag(), error.getMessage());
        }
        SignInDialogFragment dialog = new SignInDialogFragment();
        dialog.setListener(signInListener);
        dialog.show(activity.getFragmentManager(), "Sign-in dialog");
    }
}
