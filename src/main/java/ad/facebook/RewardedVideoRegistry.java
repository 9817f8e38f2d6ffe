/*
 * Keeps process-wide static state for rewarded videos. It holds one rewarded video ad per ad unit
 * id, created on first request and destroyed on demand, and an enabled flag per SKU key. Enabled
 * keys are stored through SettingsStore as one comma-separated string, rewritten on each
 * setRewardedState and read back by the static initializer when the class is first used.
 */
package ad.facebook;

import android.content.Context;
import android.util.Log;

import app.util.SettingsStore;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoRegistry {
    public static final String TAG = "H";
    public static Map<String, RewardedAdHolder> rewardedAds = new HashMap<>();
    public static Map<String, RewardedState> rewardedStates = new HashMap<>();

    public static class RewardedAdHolder {
        public RewardedVideoAd rewardedAd;
        public boolean loaded;
        public boolean pending;
        public boolean rewarded;
        public RewardedAdHolder(RewardedVideoAd rewardedAd) {
            this.rewardedAd = rewardedAd;
            loaded = false;
            pending = false;
            rewarded = false;
        }
    }

    /**
     * Enabled flag for one SKU key. Entries are created on first set and are removed only by
     * clearRewardedIds.
     */
    private static class RewardedState {
        public String key;
        public boolean enabled;
        public RewardedState(String key) {
            this.key = key;
            enabled = false;
        }
        public final boolean isEnabled() {
            return enabled;
        }
    }

    public static void destroyRewardedAd(String adUnitId) {
        // A null or unknown unit id is ignored.
        if(adUnitId != null && rewardedAds.containsKey(adUnitId)) {
            RewardedAdHolder adHolder = rewardedAds.get(adUnitId);
            if( adHolder != null && adHolder.rewardedAd != null)
                adHolder.rewardedAd.destroy();
            rewardedAds.remove(rewardedAds.remove(adUnitId));
        }
    }

    public static boolean isRewarded(String skuId) {
        RewardedState rewardedState = rewardedStates.get(skuId);
        // Unknown keys count as not rewarded.
        return rewardedState != null && rewardedState.isEnabled();
    }

    public static void saveRewardedIds() {
        String skuList = "";
        for(String key : rewardedStates.keySet()) {
            RewardedState rewardedState = rewardedStates.get(key);
            if(! rewardedState.isEnabled())
                continue;
            // Builds the list without a leading comma: with keys a and b enabled it stores "a,b",
            // in the order the HashMap returns them.
            if (StringUtils.isEmpty((CharSequence) skuList))
                skuList += key;
            else
                skuList += "," + key;
        }
        // Nothing is written when no key is enabled, so the stored string keeps its previous
        // value; clearRewardedIds is the method that writes an empty one.
        if(! StringUtils.isEmpty((CharSequence) skuList)) {
            if (App.getAppContext() != null)
                SettingsStore.setRewardedContentSkuStringList(App.getAppContext(), skuList);
            else
                Log.e(TAG, "saveRewardedContentMapToShareProfile fail");
        }
    }

    public static void clearRewardedIds() {
        rewardedStates.clear();
        SettingsStore.setRewardedContentSkuStringList(App.getAppContext(), "");
    }

    public static RewardedAdHolder getOrCreateAd(String adUnitId, Context context) {
        RewardedAdHolder adHolder = rewardedAds.get(adUnitId);
        if (adHolder == null) {
            // The ad is created on first use for this unit id and reused after that.
            adHolder = new RewardedAdHolder(MobileAds.getRewardedVideoAdInstance(context));
            rewardedAds.put(adUnitId, adHolder);
        }
        return adHolder;
    }

    public static void setRewardedState(String key, boolean enabled) {
        RewardedState rewardedState = rewardedStates.get(key);
        if(rewardedState == null) {
            rewardedState = new RewardedState(key);
            rewardedStates.put(key, rewardedState);
        }
        rewardedState.enabled = enabled;
        // Every change is saved at once.
        saveRewardedIds();
    }

    public static void restoreRewardedIds() {
        if(App.getAppContext() != null) {
            String skuListStr = SettingsStore.getRewardedContentSkuStringList(App.getAppContext(), "");
            if(StringUtils.isEmpty((CharSequence) skuListStr))
                return;
            // Each restored key goes through setRewardedState, so the list is saved again once per
            // key.
            String[] skuList = skuListStr.split(",");
            for(String s : skuList)
                setRewardedState(s, true);
        }
    }

    static {
        // Runs on first use of the class, so stored flags are loaded before any lookup. Without an
        // app context nothing is restored.
        restoreRewardedIds();
    }
}
