// Stand-in for the in2wow ad SDK's AdError: why a load failed.
package com.torrobex.sdk;

public class AdError {
    public static final AdError NO_FILL = new AdError(204, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
