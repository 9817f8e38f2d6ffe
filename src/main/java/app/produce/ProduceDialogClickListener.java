package app.produce;

import android.view.View;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceDialogClickListener implements View.OnClickListener {
    public final ProduceActivity activity;

    public ProduceDialogClickListener(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.produceState.setProductionInProgress(false);
        // Exporting is cleared first. The dialog closes only when its OK button is enabled;
        // otherwise the pending dismiss flag is reset.
        if (activity.progressDialog != null && activity.progressDialog.isOkEnabled()) {
            activity.progressDialog.dismissAllowingStateLoss();
        } else {
            activity.progressDialog.setCancelEnabled(true);
        }
    }
}
