/*
 * Handles the confirm button of an account dialog. It dismisses the dialog, then either requests
 * Google account access on a background thread or, when StorageUtils reports unavailable, runs the
 * restore at once on the current thread.
 */
package app.editor;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ConfirmDialog;
import app.render.StorageUtils;

public class AuthClickListener implements View.OnClickListener {
    public final BaseActivity owner;
    public final ConfirmDialog dialog;
    public final AsyncCallback task;
    public final String accountName;

    public AuthClickListener(BaseActivity owner, ConfirmDialog dialog, AsyncCallback task, String accountName) {
        this.owner = owner;
        this.dialog = dialog;
        this.task = task;
        this.accountName = accountName;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (StorageUtils.isAvailable()) {
            // Network work stays off the UI thread. GoogleAccountRunnable later resumes the
            // restore or asks the user to grant access.
            new Thread(new GoogleAccountRunnable(this)).start();
        } else {
            BaseActivity.checkAccountsAndRestoreOf(owner, task, accountName);
        }
    }
}
