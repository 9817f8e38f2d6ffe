/*
 * Fires 15 seconds after LOADING starts, on the Timer's own thread. It posts LOAD_ERROR, which
 * reaches the views through the main thread.
 */
package cloud.prinevik;

import android.util.Log;

import java.util.TimerTask;

/**
 * Sign-in loading timeout task.
 */
public class SignInTimeoutTask extends TimerTask {
    public final SignInDialogFragment dialog;

    public SignInTimeoutTask(SignInDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Log.w(SignInDialogFragment.getLogTag(), "Sign-in loaded failed. Timed out!");
        SignInDialogFragment.switchPageOf(dialog, SignInDialogFragment.PageState.LOAD_ERROR);
    }
}
