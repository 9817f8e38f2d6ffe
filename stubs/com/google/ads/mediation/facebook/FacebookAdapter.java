// Stand-in for the Facebook mediation adapter of Google Mobile Ads: its class keys a request's network
// extras, which the extras builder makes.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public final class FacebookAdapter {
    public static final class FacebookExtrasBundleBuilder {
        private boolean nativeAdChoicesIconExpandable = true;

        public FacebookExtrasBundleBuilder setNativeAdChoicesIconExpandable(boolean expandable) {
            this.nativeAdChoicesIconExpandable = expandable;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("nativeAdChoicesIconExpandable", nativeAdChoicesIconExpandable);
            return extras;
        }
    }
}
