// Stand-in for the in2wow ad SDK's activity helper: an activity hosting a splash ad hands it its
// lifecycle; with no ad to show there is nothing to draw, and back finishes the activity.
package com.in2wow.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityAdHelper {
    private final Activity activity;

    public ActivityAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onBackPressed() {
        activity.finish();
    }

    public void onNewIntent(Intent intent) {
    }

    /** An ad on screen; closing it ends its activity. */
    public class AdSession {
        public void close() {
            activity.finish();
        }
    }
}
