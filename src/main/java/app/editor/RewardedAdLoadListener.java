/*
 * Rewarded video ad listener that tracks the shared ad holder's pending, loaded and rewarded flags
 * and posts fill, error and click stats. It runs caller actions only on reward and on close. Load
 * success and load failure update state and stats without running any action.
 */
package app.editor;

import android.util.Log;

import app.stats.log.AdStats;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdLoadListener implements RewardedVideoAdListener {
    public final BaseActivity adManager;
    public final Runnable onClosed;
    public final Runnable onRewarded;

    /**
     * The constructor takes onClosed before onRewarded, which is the reverse of
     * RewardedAdEventListener's order.
     */
    public RewardedAdLoadListener(BaseActivity adManager, Runnable onClosed, Runnable onRewarded) {
        this.adManager = adManager;
        this.onClosed = onClosed;
        this.onRewarded = onRewarded;
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The flag is set before onRewarded runs, so the action sees the reward already recorded.
        BaseActivity.getRewardedAdHolder(adManager).rewarded = true;
        if (this.onRewarded != null) {
            this.onRewarded.run();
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
        BaseActivity.getRewardedAdHolder(adManager).pending = false;
        BaseActivity.getRewardedAdHolder(adManager).loaded = false;
        BaseActivity.postStatsEventOf(adManager, AdStats.StatsEvent.EventType.AD_ERROR);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        BaseActivity.postStatsEventOf(adManager, AdStats.StatsEvent.EventType.AD_CLICK);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("RewardedAd", "onRewardedVideoAdLoaded");
        // A successful load ends pending and sets loaded, so a later click finds the ad ready and
        // shows it directly.
        BaseActivity.getRewardedAdHolder(adManager).pending = false;
        BaseActivity.getRewardedAdHolder(adManager).loaded = true;
        BaseActivity.postStatsEventOf(adManager, AdStats.StatsEvent.EventType.AD_FILL);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("RewardedAd", "onRewardedVideoAdOpened");
        // Opening clears loaded, so an ad that has been shown is not reported as ready.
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
