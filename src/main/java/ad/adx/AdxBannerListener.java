/*
 * Relays banner events from the ad view to the mediation banner listener, and does nothing when
 * that listener is null. Only the load event adds data: it hands over the adapter's view, fetched
 * through AdxBannerAdapter.getAdView.
 */
package ad.adx;

import com.torletro.advertisement.customadapter.AdxBannerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdxBannerListener extends AdListener {
    public final AdxBannerAdapter adapter;
    public final CustomEventBannerListener listener;

    public AdxBannerListener(AdxBannerAdapter adapter, CustomEventBannerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onAdClosed() {
        if (listener != null)
            listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (listener != null)
            listener.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        if (listener != null)
            listener.onAdLeftApplication();

    }

    @Override
    public void onAdLoaded() {
        if (listener != null)
            listener.onAdLoaded(AdxBannerAdapter.getAdView(adapter));
    }

    @Override
    public void onAdOpened() {
        if (listener != null)
            listener.onAdOpened();
    }

}
