/*
 * Handles the retry button. The fragment's listener is read at click time, so a listener set later
 * still applies, and a null listener makes the click do nothing.
 */
package app.notice.ui;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    public final RetryDialogFragment dialog;

    public RetryClickListener(RetryDialogFragment dialogFragment) {
        this.dialog = dialogFragment;
    }

    @Override
    public void onClick(View view) {
        if (RetryDialogFragment.getRetryListener(this.dialog) != null) {
            RetryDialogFragment.getRetryListener(this.dialog).onClick(view);
        }
    }
}
