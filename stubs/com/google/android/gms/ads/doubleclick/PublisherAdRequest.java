// Stand-in for Google Mobile Ads' DoubleClick PublisherAdRequest: an AdRequest for publisher ad units.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.Map;
import java.util.Set;

public final class PublisherAdRequest extends AdRequest {
    private PublisherAdRequest(Map<Class<?>, Bundle> networkExtras, Set<String> testDevices) {
        super(networkExtras, testDevices);
    }

    public static final class Builder extends AdRequest.Builder {
        @Override
        public PublisherAdRequest build() {
            return new PublisherAdRequest(networkExtras, testDevices);
        }
    }
}
