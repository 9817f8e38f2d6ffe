/*
 * Timeout step of the rewarded ad flow driven by RewardedAdClickListener. It runs the owner's
 * timeout callback, closes the progress dialog, detaches the ad listener, cancels the pending
 * timer callback and dismisses the ad dialog fragment.
 */
package app.editor;

import android.app.ProgressDialog;
import android.os.Handler;

public class CancelAdProgressTask implements Runnable {
    public final RewardedAdClickListener owner;

    public final ProgressDialog dialog;

    public final Handler handler;
    public final Runnable callback;

    public CancelAdProgressTask(RewardedAdClickListener owner, ProgressDialog dialog,
                                Handler handler, Runnable callback) {
        this.owner = owner;
        this.dialog = dialog;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (owner.onTimeout != null) {
            owner.onTimeout.run();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // With the listener set to null, later rewarded video events are no longer delivered to a
        // listener from this flow.
        BaseActivity.getRewardedAdHolder(owner.adManager).rewardedAd.setRewardedVideoAdListener(null);
        handler.removeCallbacks(callback);  // Stop the timer
        owner.dialogFragment.dismissAllowingStateLoss();
    }
}
