package app.ui.dialog;

import android.view.View;

/**
 * Click handler that closes a FadeDialog with dismiss and skips the notifyApply step.
 */
public class DialogDismissListener implements View.OnClickListener {
    public final FadeDialog dialog;

    public DialogDismissListener(final FadeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
