package app.diagnostics;

import android.os.Debug;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Text helpers shared by the whole app: null-safe checks, time, size and date labels, file names, digests. */
public final class StringUtils {
    /** Characters that may not stand in a file name. */
    private static final String INVALID_FILE_CHARS = "\\/:*?\"<>|";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    public static boolean areEqual(String a, String b) {
        return equals(a, b);
    }

    public static boolean isSameText(String a, String b) {
        return equals(a, b);
    }

    /** Joins the parts with "_", skipping nulls. */
    public static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('_');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /** True when the name holds none of the characters a file name may not carry. */
    public static boolean hasValidChars(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < ' ' || INVALID_FILE_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** Trims the name and replaces each character a file name may not carry with '_'. */
    public static String normalize(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.trim());
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c < ' ' || INVALID_FILE_CHARS.indexOf(c) >= 0) {
                sb.setCharAt(i, '_');
            }
        }
        return sb.toString();
    }

    public static String normalizeJoined(String[] parts) {
        return normalize(join(parts));
    }

    public static String toFileName(String name) {
        return normalize(name);
    }

    public static String sanitize(String name) {
        return normalize(name);
    }

    public static String sanitizeName(String name) {
        return normalize(name);
    }

    /** Duration label: "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        long s = Math.max(0, ms) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Playhead and timeline label: always "HH:mm:ss". */
    public static String formatTime(long ms) {
        return formatHoursMinutesSeconds(ms);
    }

    /** Mark label with hundredths: "HH:mm:ss.cc". */
    public static String formatTimeCode(long ms) {
        long t = Math.max(0, ms);
        return formatHoursMinutesSeconds(t) + String.format(Locale.US, ".%02d", t % 1000 / 10);
    }

    /** Ruler tick label: "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatRulerTime(long ms) {
        long s = Math.max(0, ms) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static String formatHoursMinutesSeconds(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public static String formatMinutesSeconds(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** File-name stamp of a wall-clock time: "yyyyMMdd_HHmmss". */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** Wall-clock time for log lines: "HH:mm:ss.SSS". */
    public static String currentTime() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** Size label in 1024 steps: "512 B", "1.5 KB", "2.0 MB", "3.2 GB". */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes / 1024.0;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", v, units[i]);
    }

    public static String formatSize(long bytes) {
        return formatBytes(bytes);
    }

    /** Java heap and native heap use, for out-of-memory reports. */
    public static String getMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        return "Heap[" + formatBytes(used) + "/" + formatBytes(rt.maxMemory()) + "], Native["
                + formatBytes(Debug.getNativeHeapAllocatedSize()) + "/" + formatBytes(Debug.getNativeHeapSize()) + "]";
    }

    public static String describe() {
        return getMemoryInfo();
    }

    public static String getDebugInfo() {
        return currentTime() + " " + getMemoryInfo();
    }

    /** SHA-1 of the parts joined with "_", in lower-case hex. */
    public static String digest(String... parts) {
        return hex("SHA-1", join(parts));
    }

    /** MD5 of the text in lower-case hex, or null when no digest is available. */
    public static String hash(String s) {
        return hex("MD5", s);
    }

    private static String hex(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
