/*
 * Restarts loading when retry is pressed. The LOADING state clears the error flag, restarts the
 * timeout, and reloads the cached URL or requests a new one.
 */
package cloud.prinevik;

import android.util.Log;
import android.view.View;

/**
 * Retry button onClick listener
 */
public class RetryClickListener implements View.OnClickListener {
    public final SignInDialogFragment dialog;

    public RetryClickListener(SignInDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v(SignInDialogFragment.getLogTag(), "Retry button clicked");
        SignInDialogFragment.switchPageOf(dialog, SignInDialogFragment.PageState.LOADING);
    }
}
