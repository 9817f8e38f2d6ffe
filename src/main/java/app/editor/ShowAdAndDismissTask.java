/*
 * Success step of the rewarded ad flow. It closes the progress dialog, cancels the timer callback,
 * shows the rewarded ad, clears the pending on-pause runnable and dismisses the ad dialog
 * fragment.
 */
package app.editor;

import android.app.ProgressDialog;
import android.os.Handler;

public class ShowAdAndDismissTask implements Runnable {

    public final RewardedAdClickListener owner;

    public final ProgressDialog dialog;

    public final Handler handler;
    public final Runnable callback;

    public ShowAdAndDismissTask(RewardedAdClickListener owner, ProgressDialog dialog,
                                Handler handler, Runnable callback) {
        this.owner = owner;
        this.dialog = dialog;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Dismiss progress bar
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeCallbacks(callback);  // Stop the timer first
        // The timer callback is removed before show, so the timeout step cannot run while the ad
        // is being shown.
        BaseActivity.getRewardedAdHolder(owner.adManager).rewardedAd.show();
        BaseActivity.setPendingOnPause(owner.adManager, (Runnable) null);
        owner.dialogFragment.dismissAllowingStateLoss();
    }
}
