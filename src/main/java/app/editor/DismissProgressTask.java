/*
 * Closes the rewarded ad progress dialog. First, if an ad holder and ad exist but the ad has not
 * loaded, it detaches the ad listener, clears the pending on-pause runnable and shows the
 * ad-unavailable dialog.
 */
package app.editor;

import android.app.ProgressDialog;

public class DismissProgressTask implements Runnable {
    public final RewardedAdClickListener owner;

    public final ProgressDialog dialog;

    public DismissProgressTask(RewardedAdClickListener owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Change callback and show ad unavailable dialog
        if (BaseActivity.getRewardedAdHolder(owner.adManager) != null
                && BaseActivity.getRewardedAdHolder(owner.adManager).rewardedAd != null
                && !BaseActivity.getRewardedAdHolder(owner.adManager).rewardedAd.isLoaded()) {
            // A missing holder, a missing ad or an already loaded ad skips this branch, so in
            // those cases only the progress dialog is dismissed.
            BaseActivity.getRewardedAdHolder(owner.adManager).rewardedAd.setRewardedVideoAdListener(null);
            BaseActivity.setPendingOnPause(owner.adManager, (Runnable) null);
            BaseActivity.triggerAdUnavailableDialog(owner.adManager);
        }
        // Dismiss progress bar if necessary
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
