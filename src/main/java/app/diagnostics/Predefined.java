package app.diagnostics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device capabilities fixed ahead of time for known devices. The list is a JSON object (from
 * remote config) keyed by Build.DEVICE; each entry may carry "720EncodeSupported",
 * "1080EncodeSupported", "uhdEncodeSupported", "uhdTo1080EncodeSupported",
 * "1080p60EncodeSupported", "uhd60EncodeSupported", "pipVideo" (booleans),
 * "pipFhdTrackCount", "uhdMainFhdPipTrackCount" (numbers) and "forcePause" (boolean).
 */
public final class Predefined {
    private static final String TAG = "Predefined";
    private static volatile PredefinedResult current;

    private Predefined() {
    }

    public interface PredefinedListener {
        /** The entry of this device, or null when the list has none. */
        void onResult(PredefinedResult result);
    }

    /** Thrown when the predefined list cannot be used. */
    public static class PredefinedException extends RuntimeException {
        public PredefinedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Looks this device up in the list and reports the entry found (or null) to the listener. */
    public static void init(Context context, String deviceList, PredefinedListener listener) {
        current = null;
        if (!StringUtils.isBlank(deviceList)) {
            try {
                JSONObject entry = new JSONObject(deviceList).optJSONObject(Build.DEVICE);
                if (entry != null) {
                    current = new PredefinedResult(entry);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Bad device list", e);
            }
        }
        if (listener != null) {
            listener.onResult(current);
        }
    }

    public static PredefinedResult getResult() {
        return current;
    }

    public static PredefinedResult getCurrent() {
        return current;
    }

    /** One device's entry; "has" methods tell whether a value is given, the others read it. */
    public static class PredefinedResult {
        private final JSONObject entry;

        PredefinedResult(JSONObject entry) {
            this.entry = entry;
        }

        public boolean has720EncodeSupported() { return entry.has("720EncodeSupported"); }
        public boolean is720EncodeSupported() { return entry.optBoolean("720EncodeSupported"); }
        public boolean has1080EncodeSupported() { return entry.has("1080EncodeSupported"); }
        public boolean is1080EncodeSupported() { return entry.optBoolean("1080EncodeSupported"); }
        public boolean hasUhdEncodeSupported() { return entry.has("uhdEncodeSupported"); }
        public boolean isUhdEncodeSupported() { return entry.optBoolean("uhdEncodeSupported"); }
        public boolean hasUhdTo1080EncodeSupported() { return entry.has("uhdTo1080EncodeSupported"); }
        public boolean isUhdTo1080EncodeSupported() { return entry.optBoolean("uhdTo1080EncodeSupported"); }
        public boolean has1080p60EncodeSupported() { return entry.has("1080p60EncodeSupported"); }
        public boolean is1080p60EncodeSupported() { return entry.optBoolean("1080p60EncodeSupported"); }
        public boolean hasUhd60EncodeSupported() { return entry.has("uhd60EncodeSupported"); }
        public boolean isUhd60EncodeSupported() { return entry.optBoolean("uhd60EncodeSupported"); }
        public boolean hasPipVideo() { return entry.has("pipVideo"); }
        public boolean isPipVideoEnabled() { return entry.optBoolean("pipVideo"); }
        public boolean hasPipFhdTrackCount() { return entry.has("pipFhdTrackCount"); }
        public Integer getPipFhdTrackCount() { return entry.has("pipFhdTrackCount") ? entry.optInt("pipFhdTrackCount") : null; }
        public int getUhdMainFhdPipTrackCount() { return entry.optInt("uhdMainFhdPipTrackCount"); }
        public boolean isForcePause() { return entry.optBoolean("forcePause"); }
    }
}
