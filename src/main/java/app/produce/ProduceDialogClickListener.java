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
        ProduceActivity.setExporting(activity, false);
        // Exporting is cleared first. The dialog closes only when its OK button is enabled;
        // otherwise the pending dismiss flag is reset.
        if (ProduceActivity.getProgressDialog(activity) != null && ProduceActivity.getProgressDialog(activity).isOkEnabled()) {
            ProduceActivity.getProgressDialog(activity).dismissAllowingStateLoss();
        } else {
            ProduceActivity.setDismissPending(activity, false);
        }
    }
}
