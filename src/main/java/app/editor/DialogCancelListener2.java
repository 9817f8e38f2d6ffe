package app.editor;

import android.content.DialogInterface;

/**
 * A DialogInterface.OnCancelListener that does nothing when the dialog is cancelled.
 */
public class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    public final BaseActivity context;

    public DialogCancelListener2(BaseActivity context) {
        this.context = context;
    }

    /**
     * Cancelling only closes the dialog; nothing is reported or changed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
