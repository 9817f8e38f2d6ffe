// Stand-in for play-services-gcm's GoogleCloudMessaging (obfuscated com.google.android.gms.c.a_2).
package com.google.android.gms.c;

import android.content.Context;

public class a_2 {
    /** getInstance. */
    public static a_2 a(Context context) {
        return new a_2();
    }
}
