// Stand-in for Facebook Audience Network's InterstitialAd: never loads; a load reports no fill to its
// listener and show does nothing.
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
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Loads the ad. */
    public void loadAd() {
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
    public boolean show() {
        return false;
    }
}
