/*
 * Cancel handler for a PreviewDialog. It starts the dialog's background load, then cancels the
 * dialog, which fires any cancel listener before dismissing.
 */
package app.ui.dialog;

import android.view.View;

public class DialogCancelListener implements View.OnClickListener {
    public final PreviewDialog owner;

    public DialogCancelListener(PreviewDialog owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        PreviewDialog.triggerLoadInBackground(this.owner);
        this.owner.getDialog().cancel();
    }
}
