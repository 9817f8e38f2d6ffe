/*
 * Callback for ACTION_SAVE_PROJECT. Both onComplete and onError re-enable the save view through a
 * main-thread runnable; the saved result string is not used.
 */
package app.core;

import android.view.View;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.App;

public class SaveProjectTask extends AsyncCallback<String, Exception> {
    public final SaveProjectClickListener listener;
    public final View view;

    public SaveProjectTask(SaveProjectClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onComplete(String result) {
        enableView();
    }

    @Override
    public void onError(Exception error) {
        enableView();
    }

    public final void enableView() {
        App.runOnMainThread(new EnableViewRunnable(this));
    }
}
