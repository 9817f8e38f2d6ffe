// Stand-in for the in2wow ad SDK's I2WAPI entry point: told when a hosting activity resumes or pauses;
// with no ad session there is nothing to do.
package com.torrobex.sdk;

import android.app.Activity;

public final class I2WAPI {
    private I2WAPI() {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }
}
