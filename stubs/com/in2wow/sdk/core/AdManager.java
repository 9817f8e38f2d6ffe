// Stand-in for the in2wow ad SDK's manager: the one place that knows the interstitial listener and the
// ad session on screen (never one here).
package com.in2wow.sdk.core;

import android.content.Context;

import com.in2wow.sdk.ActivityAdHelper;
import com.torrobex.sdk.InterstitialAd;

public class AdManager {
    private static AdManager instance;

    public InterstitialAd.__InterstitialAdListener interstitialListener;
    public ActivityAdHelper.AdSession activeSession;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
}
