/*
 * A click listener that calls notifyErrorWithNull on the stored callback whenever its view is
 * clicked. A null callback makes the click do nothing.
 */
package app.produce;

import android.view.View;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ActionClickListener implements View.OnClickListener {
    public final ProduceActivity activity;
    public final AsyncCallback action;

    public ActionClickListener(ProduceActivity activity, AsyncCallback action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action != null) {
            action.notifyErrorWithNull();
        }
    }
}
