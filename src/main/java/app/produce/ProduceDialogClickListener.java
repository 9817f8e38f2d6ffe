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
        // Exporting is cleared first. A finished produce (OK enabled) just closes the dialog.
        if (activity.progressDialog != null && activity.progressDialog.isOkEnabled()) {
            activity.progressDialog.dismissAllowingStateLoss();
        } else {
            // Cancel while producing: the export is cancelled and its progress closed.
            activity.releaseEncoder(false);
            if (activity.progressDialog != null) activity.progressDialog.dismissAllowingStateLoss();
        }
    }
}
