// Stand-in for Google Mobile Ads' mediation CustomEvent: the lifecycle the SDK drives a custom event through.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
