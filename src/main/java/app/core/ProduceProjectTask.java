/*
 * Callback for ACTION_PRODUCE_PROJECT. Both onComplete and onError re-enable the produce view, so
 * the view is not left disabled whichever way the job ends.
 */
package app.core;

import android.view.View;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.App;

public class ProduceProjectTask extends AsyncCallback<Object, Exception> {
    public final ProduceProjectClickListener listener;
    public final View view;

    public ProduceProjectTask(ProduceProjectClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onError(Exception error) {
        enableView();
    }

    /**
     * The view is touched only through a runnable sent to the main thread.
     */
    public final void enableView() {
        App.runOnMainThread(new EnableProduceViewRunnable(this));
    }

    @Override
    public void onComplete(Object object) {
        enableView();
    }
}
