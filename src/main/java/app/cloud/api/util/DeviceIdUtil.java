package app.cloud.api.util;

import android.content.Context;
import android.provider.Settings;

import java.io.Closeable;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * The device's identifier and the one-way ids built from it (project ids for ads and reports). All
 * the hash names produce the same value: the MD5 of the parts joined, in upper-case hex.
 */
public final class DeviceIdUtil {
    private DeviceIdUtil() {
    }

    /** ANDROID_ID, or "" when the system has none. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getDeviceIdHash(Context context) {
        return hash(getDeviceId(context));
    }

    /** MD5 of the parts concatenated, in upper-case hex; null when no digest is available. */
    public static String hash(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceIdHash(String[] parts) {
        return hash(parts);
    }

    public static String hashStrings(String[] parts) {
        return hash(parts);
    }

    public static String generateId(String[] parts) {
        return hash(parts);
    }

    public static String digest(String[] parts) {
        return hash(parts);
    }

    public static String encodeIds(String[] parts) {
        return hash(parts);
    }

    public static String buildToken(String[] parts) {
        return hash(parts);
    }

    public static String buildProjectId(String deviceAndProject) {
        return hash(deviceAndProject);
    }

    /** Upper-case hex: UploadTask2 compares it with the server's ETag upper-cased. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** A media orientation in degrees brought to 0, 90, 180 or 270 (nearest quarter turn). */
    public static int normalizeOrientation(int degrees) {
        int d = ((degrees % 360) + 360) % 360;
        return (d + 45) / 90 % 4 * 90;
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
