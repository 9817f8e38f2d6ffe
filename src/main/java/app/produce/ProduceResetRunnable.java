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
        // enabled decides whether the progress view stays visible.
        ProduceActivity.setProgressVisible(activity, enabled);
        if (ProduceActivity.getProgressDialog(activity) != null && ProduceActivity.getProgressDialog(activity).isVisible()) {
            ProduceActivity.getProgressDialog(activity).dismissAllowingStateLoss();
        }

        // Produced files are cleared only for single-output exports.
        if (ProduceActivity.isSingleOutput(activity)) {
            ProduceFiles.clearFiles(ProduceActivity.getProduceFiles(activity));
        }

        // The encoder is released before exporting is cleared. Keep this order so the flag never
        // reads false while the encoder is still held.
        ProduceActivity.getEncoder(activity).release();
        ProduceActivity.setExporting(activity, false);
    }
}
