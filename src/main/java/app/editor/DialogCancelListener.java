/*
 * Cancel listener that runs the optional onCancel action when a dialog is cancelled, for example
 * by back press or an outside touch. The dialog argument is not used.
 */
package app.editor;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BaseActivity adManager;
    public final Runnable onCancel;

    public DialogCancelListener(BaseActivity adManager, Runnable onCancel) {
        this.adManager = adManager;
        this.onCancel = onCancel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.onCancel != null) {
            this.onCancel.run();
        }
    }
}
