package ad.adx;

import com.torletro.advertisement.customadapter.AdxAdapter;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Wraps the loaded content ad in the adapter's ContentAdMapper and forwards it. The adapter's
 * listener must be non-null, as nothing checks it.
 */
public class ContentAdListener implements NativeContentAd.OnContentAdLoadedListener {
    public final AdxAdapter adapter;

    public ContentAdListener(AdxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        AdxAdapter.getListener(adapter).onAdLoaded(adapter.new ContentAdMapper(contentAd));
    }
}
