// Stand-in for play-services-gcm's GoogleCloudMessaging.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    /**
     * Returns a new object on each call, unlike the real shared instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }
}
