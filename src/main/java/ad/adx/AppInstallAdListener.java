package ad.adx;

import com.torletro.advertisement.customadapter.AdxAdapter;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * Wraps the loaded app-install ad in AppInstallAdMapper and forwards it. The adapter's listener
 * must be non-null, as nothing checks it.
 */
public class AppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    public final AdxAdapter adapter;

    public AppInstallAdListener(AdxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        AdxAdapter.getListener(adapter).onAdLoaded(adapter.new AppInstallAdMapper(nativeAppInstallAd));
    }
}
