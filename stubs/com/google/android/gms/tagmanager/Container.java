// Stand-in for Google Tag Manager's Container: values by key, read from the default container; a key it
// lacks reads as false, 0 or "".
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    /**
     * Holds only the bundled default JSON, whereas the real Container can hold values fetched from
     * the Tag Manager servers.
     */
    private final JSONObject values;
    private final long lastRefreshTime;

    Container(JSONObject values) {
        this.values = values;
        this.lastRefreshTime = System.currentTimeMillis();
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public boolean getBoolean(String key) {
        Object value = values.opt(key);
        return value instanceof Boolean ? (Boolean) value : "true".equalsIgnoreCase(getString(key));
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    public long getLong(String key) {
        Object value = values.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return (long) getDouble(key);
        }
    }

    public String getString(String key) {
        Object value = values.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }
}
