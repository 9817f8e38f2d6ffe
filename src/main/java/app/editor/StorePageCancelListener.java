/*
 * Dialog cancel listener for the store page that reports a cancel to the given async callback
 * through notifyErrorWithNull.
 */
package app.editor;

import android.content.DialogInterface;

import com.torletro.powerdirector.StorePageActivity;

import app.diagnostics.AsyncCallback;

public class StorePageCancelListener implements DialogInterface.OnCancelListener {
    public final StorePageActivity activity;
    public final AsyncCallback listener;

    public StorePageCancelListener(StorePageActivity outerClass, AsyncCallback listener) {
        this.activity = outerClass;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With a null listener, cancelling the dialog does nothing.
        if (listener != null) {
            listener.notifyErrorWithNull();
        }
    }
}
