// Stand-in for Facebook Audience Network's InterstitialAd: never loads; a load reports no fill to its
// listener and show does nothing. The code calls destroy, load and show by their short names a(), c(), d().
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Destroys the ad: no event reaches its listener after this. */
    public void a() {
        destroyed = true;
        listener = null;
    }

    /** Loads the ad. */
    public void c() {
        if (destroyed) {
            return;
        }
        NoFill.report(this, new NoFill.ListenerSource() {
            @Override
            public AdListener currentListener() {
                return listener;
            }
        });
    }

    /** Shows the ad if loaded; it never is. */
    public boolean d() {
        return false;
    }
}
