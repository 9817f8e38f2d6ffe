/*
 * Watch-ad button listener. It clears the holder's pending flag, attaches a listener built from
 * the reward and failure callbacks, and shows the rewarded ad. It then dismisses the offer dialog
 * and reports the click with its placement.
 */
package app.editor;

import android.view.View;

import app.iap.Analytics;
import app.ui.dialog.RewardedAdDialog;

public class RewardedAdClickListener2 implements View.OnClickListener {
    public final BaseActivity owner;
    public final Runnable onRewarded;
    public final Runnable onFailed;
    public final RewardedAdDialog dialog;
    public final String placement;

    public RewardedAdClickListener2(BaseActivity owner, Runnable onRewarded, Runnable onFailed, RewardedAdDialog dialog, String placement) {
        this.owner = owner;
        this.onRewarded = onRewarded;
        this.onFailed = onFailed;
        this.dialog = dialog;
        this.placement = placement;
    }

    @Override
    public void onClick(View v) {
        BaseActivity.getRewardedAdHolder(owner).pending = false;
        // The listener is set before show() so the ad's events reach the listener built from
        // onRewarded and onFailed.
        BaseActivity.getRewardedAdHolder(owner).rewardedAd.setRewardedVideoAdListener(BaseActivity.createAdLoadListenerOf(owner, onRewarded, onFailed));
        BaseActivity.getRewardedAdHolder(owner).rewardedAd.show();
        dialog.dismissAllowingStateLoss();
        Analytics.reportError("RewardedAd", "Click", placement);
    }
}
