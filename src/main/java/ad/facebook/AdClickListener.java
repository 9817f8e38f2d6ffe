/*
 * Reacts to clicks on a Facebook native ad that has been handed out. It tells the holder's
 * listener the ad type, logs an "ad_onclick" analytics event tagged FB with the unit id, and posts
 * an AD_CLICK stat through the owning FacebookNativeAd. Load, error and impression callbacks do
 * nothing here.
 */
package ad.facebook;

import app.iap.FlurryAnalytics;
import app.stats.log.AdStats;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

public class AdClickListener implements AdListener {
    public final AdLoadCallback owner;
    public final NativeAdHolder content;

    public AdClickListener(AdLoadCallback owner, NativeAdHolder content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // The holder's listener is optional; a holder without one still gets the analytics event
        // and the stat.
        if (content.getListener() != null) {
            content.getListener().onTypeChanged(content.getType());
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", "FB");
        map.put("AdUnitId", FacebookNativeAd.getAdUnitId(owner.ad));
        FlurryAnalytics.logEventWithParams("ad_onclick", map);
        FacebookNativeAd.reportEventFor(owner.ad, AdStats.StatsEvent.EventType.AD_CLICK);
    }

    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }
}
