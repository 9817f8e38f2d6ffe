// Stand-in for Google Mobile Ads' AdRequest: holds the extras and test devices a request is built with;
// no server reads them here.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Stored but never read in this stub; the real SDK passes network extras to mediation adapters
     * and serves test ads to listed test devices.
     */
    private final Map<Class<?>, Bundle> networkExtras;
    private final Set<String> testDevices;

    protected AdRequest(Map<Class<?>, Bundle> networkExtras, Set<String> testDevices) {
        this.networkExtras = networkExtras;
        this.testDevices = testDevices;
    }

    public static class Builder {
        protected final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        protected final Set<String> testDevices = new HashSet<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras, testDevices);
        }
    }
}
