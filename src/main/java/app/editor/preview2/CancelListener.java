/*
 * Reports a cancelled dialog to the stored async callback as an error with a null result, so
 * whoever waits on that callback sees the cancel as a failure; the helper reference is kept but
 * not read here.
 */
package app.editor.preview2;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;

public class CancelListener implements DialogInterface.OnCancelListener {
    public final ImportConversionHelper helper;
    public final AsyncCallback callback;

    /**
     * @param helper The parent helper
     * @param callback The callback
     */
    public CancelListener(
            final ImportConversionHelper helper,
            final AsyncCallback callback
    ) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.callback.notifyErrorWithNull();
    }
}
