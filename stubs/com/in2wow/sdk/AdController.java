// Stand-in for the in2wow ad SDK's interstitial controller: there is no ad server here, so a load ends,
// after the caller returns, with a no-fill error to the listener set at that moment; no ad is ever held.
package com.in2wow.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.in2wow.sdk.core.AdManager;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.InterstitialAd;

public class AdController {
    public Context context;
    public InterstitialAd.__InterstitialAdListener listener;
    public boolean autoClose;

    private final String placement;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Rect size;

    public AdController(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public void setAdListener(InterstitialAd.__InterstitialAdListener listener) {
        this.listener = listener;
        if (context != null) {
            AdManager.getInstance(context).interstitialListener = listener;
        }
    }

    public void load(long requestId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.__InterstitialAdListener current = listener;
                if (current != null) {
                    current.onError(AdError.NO_FILL);
                }
            }
        });
    }

    /** Nothing is loaded, so nothing shows. */
    public void show() {
    }

    public void show(int type, int autoCloseInterval) {
    }

    public int getAdId() {
        return 0;
    }

    public String getEngageUrl() {
        return null;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public void setSize(Rect size) {
        this.size = size;
    }

    public Rect getSize() {
        return size;
    }

    public boolean isValid() {
        return false;
    }

    public long getTotalFileSize() {
        return 0L;
    }

    public String getCampaignId() {
        return null;
    }

    public String getPlacement() {
        return placement;
    }

    public String getToken() {
        return null;
    }

    public int getPlace() {
        return 0;
    }

    public String getVideoCoverPath(Context context) {
        return null;
    }
}
