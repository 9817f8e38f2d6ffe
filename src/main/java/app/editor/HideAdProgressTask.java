/*
 * Ends the rewarded ad flow with the ad-unavailable dialog. It closes the progress dialog, cancels
 * the timer callback, runs the owner's timeout callback, dismisses the ad dialog fragment, shows
 * the unavailable dialog and clears the pending on-pause runnable.
 */
package app.editor;

import android.app.ProgressDialog;
import android.os.Handler;

public class HideAdProgressTask implements Runnable {
    public final RewardedAdClickListener owner;

    public final ProgressDialog dialog;

    public final Handler handler;
    public final Runnable callback;

    public HideAdProgressTask(RewardedAdClickListener owner, ProgressDialog dialog,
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
        // Removing the posted callback keeps the timer from firing after this flow has already
        // ended.
        handler.removeCallbacks(callback);
        if (owner.onTimeout != null) {
            owner.onTimeout.run();
        }
        owner.dialogFragment.dismissAllowingStateLoss();
        BaseActivity.triggerAdUnavailableDialog(owner.adManager);
        BaseActivity.setPendingOnPause(owner.adManager, (Runnable) null);
    }
}
