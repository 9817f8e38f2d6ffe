package app.iap;

import java.util.ArrayList;

import app.billing.iab.BillingHelper;
import c.a.a.a.I;

/**
 * Hands the store's SKU details (or its error) for querySubscriptions on to the caller's listener, if any.
 */
public class SkuDetailsForwarder implements BillingHelper.SkuDetailsListener {
    public final IapManager manager;
    public final BillingHelper.SkuDetailsListener listener;

    public SkuDetailsForwarder(IapManager manager, BillingHelper.SkuDetailsListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsReceived(ArrayList<I> skuDetails) {
        if (listener != null) {
            listener.onSkuDetailsReceived(skuDetails);
        }
    }

    @Override
    public void onError(Integer responseCode, String message) {
        if (listener != null) {
            listener.onError(responseCode, message);
        }
    }
}
