/*
 * Handles the continue-with-limited button of ResumePausedSubscriptionDialog. It closes the dialog
 * first and then calls onContinueLimited on the dialog's callback, but only if one was set.
 */
package app.ui.dialog;

import android.view.View;

public class ResumeContinueClickListener implements View.OnClickListener {
    public final ResumePausedSubscriptionDialog dialog;

    public ResumeContinueClickListener(final ResumePausedSubscriptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        if (ResumePausedSubscriptionDialog.getCallback(dialog) != null) {
            ResumePausedSubscriptionDialog.getCallback(dialog).onContinueLimited();
        }
    }
}
