/*
 * A runnable that makes the progress dialog's play-now control visible. It requires the activity's
 * progressDialog to be non-null when it runs.
 */
package app.produce;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceEnableRunnable implements Runnable {
    public final ProduceActivity activity;

    public ProduceEnableRunnable(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog.setPlayNowVisible(true);
    }
}
