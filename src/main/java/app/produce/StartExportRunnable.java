/*
 * Requests an FHD/UHD content unlock from the host for the task's output path, passing null as the
 * last argument and letting SaveProgressCallback apply the outcome.
 */
package app.produce;

import app.ui.dialog.ContentTypeFragment;

import com.torletro.powerdirector.produce.ProduceActivity;

public class StartExportRunnable implements Runnable {
    public final RewardedAdTask owner;

    public StartExportRunnable(RewardedAdTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.host.requestUnlock(
                ContentTypeFragment.ContentType.FHD_UHD,
                new SaveProgressCallback(this),
                owner.outputPath,
                null);
    }
}
