/*
 * Animates a DownloadProgressDialog. Each run adds 10 to progress, caps it at 100 and shows it,
 * then reschedules itself every 250 ms. At 100 it dismisses the dialog.
 */
package app.ui.dialog;

import app.editor.BaseActivity;

public class ProgressTicker implements Runnable {
    public final DownloadProgressDialog owner;

    public ProgressTicker(DownloadProgressDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // A null rootView ends the cycle without rescheduling.
        if (null != DownloadProgressDialog.getRootView(owner)) {
            DownloadProgressDialog.addProgress(owner, 10);

            if (DownloadProgressDialog.getProgress(owner) > 100) {
                DownloadProgressDialog.setProgressOf(owner, 100);
            }

            owner.setProgress(DownloadProgressDialog.getProgress(owner));

            // Starting at 0 after the 500 ms delay from onResume, progress reaches 100 on the
            // tenth run, about 2750 ms after resume. Dismissal happens only under a BaseActivity
            // whose isActiveForAds() is true.
            if (DownloadProgressDialog.getProgress(owner) < 100) {
                DownloadProgressDialog.getRootView(owner).postDelayed(DownloadProgressDialog.getProgressTicker(owner), 250);
            } else {
                if (owner.getActivity() instanceof BaseActivity) {
                    if (((BaseActivity)owner.getActivity()).isActiveForAds()) {
                        owner.dismiss();
                    }
                }
            }
        }
    }
}
