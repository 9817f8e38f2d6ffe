/*
 * Forwards failure, open and click events to the adapter's listener, fetched with
 * AdxAdapter.getListener on every event; nothing checks it for null, so it must be set before any
 * event arrives.
 */
package ad.adx;

import com.torletro.advertisement.customadapter.AdxAdapter;
import com.google.android.gms.ads.AdListener;

public class AdxListener extends AdListener {
    public final AdxAdapter adapter;

    public AdxListener(AdxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdxAdapter.getListener(adapter).onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdOpened() {
        AdxAdapter.getListener(adapter).onAdOpened();
    }

    @Override
    public void onAdClicked() {
        AdxAdapter.getListener(adapter).onAdClicked();
    }
}
