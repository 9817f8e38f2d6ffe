// Stand-in for the in2wow ad SDK's public Ad base: the request an ad was loaded for, and whether events
// may reach the listener straight from the SDK (they arrive on the main thread here).
package com.torrobex.sdk;

public abstract class Ad {
    protected long requestId;

    public static boolean asyncCallback() {
        return true;
    }
}
