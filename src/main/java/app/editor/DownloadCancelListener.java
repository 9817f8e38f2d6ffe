/*
 * Reports a cancelled download dialog to the waiting callback as an error with no value.
 */
package app.editor;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;

public class DownloadCancelListener implements DialogInterface.OnCancelListener {
    public final BaseActivity host;
    public final AsyncCallback callback;

    public DownloadCancelListener(BaseActivity baseActivity, AsyncCallback asyncCallback) {
        this.host = baseActivity;
        this.callback = asyncCallback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A null callback means nothing is waiting, so the cancel has no further effect.
        AsyncCallback asyncCallback = this.callback;
        if (asyncCallback != null) {
            asyncCallback.notifyErrorWithNull();
        }
    }
}
