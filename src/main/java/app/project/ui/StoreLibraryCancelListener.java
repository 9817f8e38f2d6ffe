/*
 * Turns cancellation of a store library dialog into an error on the callback given at
 * construction, through notifyErrorWithNull. With a null callback, cancelling does nothing here.
 */
package app.project.ui;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.project.StoreLibraryActivity;

public class StoreLibraryCancelListener implements DialogInterface.OnCancelListener
{
    public final StoreLibraryActivity activity;
    public final AsyncCallback callback;

    public StoreLibraryCancelListener(StoreLibraryActivity activity, AsyncCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (callback != null) {
            callback.notifyErrorWithNull();
        }
    }
}
