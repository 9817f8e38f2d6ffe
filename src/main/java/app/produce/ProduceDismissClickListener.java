/*
 * A click listener that dismisses the produce activity's error dialog with state loss allowed.
 */
package app.produce;

import android.view.View;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceDismissClickListener implements View.OnClickListener {
    public final ProduceActivity activity;

    public ProduceDismissClickListener(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorDialog.dismissAllowingStateLoss();
    }
}
