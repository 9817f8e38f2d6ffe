/*
 * Rewarded video ad listener used while a click waits for the ad to load. It keeps the shared ad
 * holder's pending, loaded and rewarded flags in step with the ad's lifecycle and posts fill,
 * error and click stats. It also runs optional actions on load, on reward, on close and on load
 * failure.
 */
package app.editor;

import android.util.Log;

import app.stats.log.AdStats;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdEventListener implements RewardedVideoAdListener {
    public final BaseActivity adManager;
    public final Runnable onClosed;
    public final Runnable onRewarded;
    public final Runnable onRewardedComplete;
    public final Runnable onFailed;

    /**
     * The constructor order is onRewarded, onClosed, onRewardedComplete, onFailed. Here onRewarded
     * is the load action and onRewardedComplete is the reward action.
     */
    public RewardedAdEventListener(BaseActivity adManager, Runnable onRewarded, Runnable onClosed, Runnable onRewardedComplete, Runnable onFailed) {
        this.adManager = adManager;
        this.onRewarded = onRewarded;
        this.onClosed = onClosed;
        this.onRewardedComplete = onRewardedComplete;
        this.onFailed = onFailed;
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The rewarded flag is set before the reward action runs, so the action can already read
        // it.
        BaseActivity.getRewardedAdHolder(adManager).rewarded = true;
        if (this.onRewardedComplete != null) {
            this.onRewardedComplete.run();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("RewardedAd", "onRewardedVideoAdClosed");
        if (this.onClosed != null) {
            this.onClosed.run();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("RewardedAd", "onRewardedVideoAdFailedToLoad error:" + errorCode);
        // A failed load clears both pending and loaded and posts an AD_ERROR stat before the
        // failure action runs.
        BaseActivity.getRewardedAdHolder(adManager).pending = false;
        BaseActivity.getRewardedAdHolder(adManager).loaded = false;
        BaseActivity.postStatsEventOf(adManager, AdStats.StatsEvent.EventType.AD_ERROR);
        if (onFailed != null) onFailed.run();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        BaseActivity.postStatsEventOf(adManager, AdStats.StatsEvent.EventType.AD_CLICK);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("RewardedAd", "onRewardedVideoAdLoaded");
        BaseActivity.getRewardedAdHolder(adManager).pending = false;
        BaseActivity.getRewardedAdHolder(adManager).loaded = true;
        BaseActivity.postStatsEventOf(adManager, AdStats.StatsEvent.EventType.AD_FILL);
        // Unlike RewardedAdLoadListener, this listener runs an action on load, which lets the
        // waiting click show the ad.
        if (onRewarded != null) onRewarded.run();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("RewardedAd", "onRewardedVideoAdOpened");
        // An opened ad is consumed: loaded is cleared, so the same ad is not treated as ready
        // again.
        BaseActivity.getRewardedAdHolder(adManager).loaded = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("RewardedAd", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
