/*
 * A click listener that asks the produce activity to finish through its finishActivity method.
 */
package app.produce;

import android.view.View;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceActivityClickListener implements View.OnClickListener {
    public final ProduceActivity activity;

    public ProduceActivityClickListener(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishActivity();
    }
}
