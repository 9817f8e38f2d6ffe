/*
 * Tears down a produce run. It sets whether cancel is enabled, dismisses the progress dialog if it
 * is visible, and clears output files when external storage is selected. Finally it releases the
 * encoder and clears the in-progress flag.
 */
package app.produce;

import app.produce.profile.ProduceFiles;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceResetRunnable implements Runnable {
    public final ProduceActivity activity;
    public final boolean enabled;

    public ProduceResetRunnable(ProduceActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.setCancelEnabled(enabled);
        }
        if (activity.progressDialog != null && activity.progressDialog.isVisible()) {
            activity.progressDialog.dismissAllowingStateLoss();
        }

        // Output files are cleared only for external storage, using the activity's output document
        // Uri.
        if (activity.isExternalStorageSelected()) {
            ProduceFiles.clearFiles(activity.outputDocUri);
        }

        activity.releaseEncoder(true);
        activity.produceState.setProductionInProgress(false);
    }
}
