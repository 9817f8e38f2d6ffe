/*
 * On dismissal, reports failure to the waiting callback by calling onError with null. With a null
 * callback nobody is told.
 */
package app.editor;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ConfirmDialog;

public class DismissCallback implements ConfirmDialog.DismissListener {
    public final BaseActivity owner;
    public final AsyncCallback task;

    public DismissCallback(BaseActivity owner, AsyncCallback task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void onDismiss() {
        if (task != null) {
            task.onError(null);
        }
    }
}
