/*
 * Queries the platform codec list to list codec names and to choose encoders for a MIME type.
 * findEncodersForType scans each codec and keeps encoders whose names start with "OMX." and that
 * support the type. Matches named in the blacklist set are held apart and returned only as a
 * fallback. listCodecNames picks the API 21 enumeration or the legacy index-based one by SDK
 * level.
 */
package media.playback;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class CodecUtil {
    // Filled once at class load and wrapped unmodifiable, so callers can read it but not add or
    // remove names.
    public static final Set<String> blacklist;
    static {
        Set<String> set = new HashSet<>(Arrays.asList(
                "OMX.google.h264.encoder"));

        blacklist = Collections.unmodifiableSet(set);
    }
    // With enableBlacklist false, a blacklisted encoder is returned only when no other matching
    // encoder exists.
    public static List<MediaCodecInfo> findEncoders(String mime) {
        return CodecUtil.findEncodersForType(mime, false);
    }

    @TargetApi(16)
    public static List<String> listCodecNamesLegacy(boolean encoder) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (encoder == info.isEncoder()) {
                names.add(info.getName());
            }
        }
        return names;
    }

    @TargetApi(21)
    public static List<String> listCodecNamesApi21(boolean encoder) {
        List<String> names = new ArrayList<>();
        // REGULAR_CODECS enumerates through the MediaCodecList instance API, which needs API 21,
        // hence the separate legacy method.
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (encoder == info.isEncoder()) {
                names.add(info.getName());
            }
        }
        return names;
    }

    public static List<MediaCodecInfo> findEncodersForType(String targetMime, boolean enableBlacklist) {
        String tag = "CodecUtil";
        List<MediaCodecInfo> retList = new ArrayList<>();
        // Blacklisted encoders, used only when no other encoder is found
            List<MediaCodecInfo> blackList = new ArrayList<>();

        for (int i = 0, count = MediaCodecList.getCodecCount(); i < count; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) continue;

            // Only OMX encoders are considered
        if (!codecInfo.getName ().startsWith ("OMX.")) {
            Log.v(tag, "Skipping encoder: " + codecInfo.getName());
            continue;
        }

        String[] types = codecInfo.getSupportedTypes();
        for (String type : types) {
            // The MIME comparison ignores case, so "VIDEO/AVC" matches "video/avc".
            if (type.equalsIgnoreCase(targetMime)) {
                if (!blacklist.contains(codecInfo.getName())) {
                    retList.add(codecInfo);
                    Log.v(tag, "Got encoder: " + codecInfo.getName());
                    // Stops at the first matching type, so a non-blacklisted encoder is added only
                    // once.
                    break;
                } else {
                    // List BlackList encoder
                    Log.v(tag, "Got BlackList encoder: " + codecInfo.getName());
                        blackList.add(codecInfo);
                }
            }
        }
    }
    // Example: if only OMX.google.h264.encoder supports the type, passing false returns that
    // encoder, while passing true returns an empty list.
    if (retList.size() != 0 || enableBlacklist || blackList.size() == 0) {
        return retList;
    } else {
            Log.v(tag, "Found no encoder. Using BlackList encoders. ");
            return blackList;
        }
    }

    public static List<String> listCodecNames(boolean encoder) {
        if (Build.VERSION.SDK_INT >= 21) {
            return listCodecNamesApi21(encoder);
        } else {
            return listCodecNamesLegacy(encoder);
        }
    }
}
