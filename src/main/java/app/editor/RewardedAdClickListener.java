/*
 * Click handler that shows a rewarded video ad, waiting for it to load if needed. If the shared ad
 * is already loaded, it is shown at once and the offer dialog closes. Otherwise a progress dialog
 * appears, a timeout is scheduled, and a RewardedAdEventListener is installed whose helper tasks
 * share the dialog, handler and timer. Every click is reported with its fromWhat source.
 */
package app.editor;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import app.iap.Analytics;
import app.ui.dialog.RewardedAdDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class RewardedAdClickListener implements View.OnClickListener {
    public final BaseActivity adManager;
    public final Runnable onRewarded;
    public final Runnable onClosed;
    public final RewardedAdDialog dialogFragment;
    public final Runnable onTimeout;
    public final String fromWhat;

    public RewardedAdClickListener(BaseActivity adManager, Runnable onRewarded, Runnable onClosed, RewardedAdDialog dialogFragment, Runnable onTimeout, String fromWhat) {
        this.adManager = adManager;
        this.onRewarded = onRewarded;
        this.onClosed = onClosed;
        this.dialogFragment = dialogFragment;
        this.onTimeout = onTimeout;
        this.fromWhat = fromWhat;
    }

    @Override
    public void onClick(View v) {
        // The reward flag is reset on every click, so a reward from an earlier ad is not carried
        // over.
        BaseActivity.getRewardedAdHolder(adManager).rewarded = false;

        if (BaseActivity.getRewardedAdHolder(adManager).rewardedAd.isLoaded()) {
            BaseActivity.getRewardedAdHolder(adManager).rewardedAd.setRewardedVideoAdListener(
                    BaseActivity.createAdLoadListenerOf(adManager, onRewarded, onClosed));
            BaseActivity.getRewardedAdHolder(adManager).rewardedAd.show();
            dialogFragment.dismissAllowingStateLoss();
        } else {
            // Ad not ready yet: wait for it behind a progress dialog with a timeout
            ProgressDialog progressDialog = ProgressDialog.show(adManager, null, App.getStringRes(R.string.Please_wait), true);

            Handler timeoutHandler = new Handler();
            DismissProgressTask timeoutTimer = new DismissProgressTask(this, progressDialog);
            // postDelayed takes milliseconds, so DismissProgressTask is scheduled for 3000 ms
            // after the click.
            timeoutHandler.postDelayed(timeoutTimer, 3000);

            // Argument order matters here. ShowAdAndDismissTask becomes the listener's onRewarded
            // action, which runs when the ad loads. The caller's onRewarded becomes
            // onRewardedComplete, which runs on reward. HideAdProgressTask runs on load failure.
            BaseActivity.getRewardedAdHolder(adManager).rewardedAd.setRewardedVideoAdListener(
                    new RewardedAdEventListener(adManager,
                            new ShowAdAndDismissTask(this, progressDialog,
                            timeoutHandler, timeoutTimer), onClosed, onRewarded,
                            new HideAdProgressTask(this, progressDialog,
                                    timeoutHandler, timeoutTimer)
                    ));
            // A CancelAdProgressTask with the same dialog, handler and timer is registered with
            // the activity to run on pause.
            BaseActivity.setPendingOnPause(adManager, new CancelAdProgressTask(this, progressDialog,
                    timeoutHandler, timeoutTimer)
            );
        }
        Analytics.reportError("RewardedAd", "Click", fromWhat);
    }
}
