// Stand-in for the vendor media SDK's CLMediaFormat: tells video and audio track formats apart by
// their MIME type.
package com.torletro.media;

import android.media.MediaFormat;

public final class CLMediaFormat {
    private CLMediaFormat() {
    }

    public static boolean isVideo(MediaFormat format) {
        return hasMimePrefix(format, "video/");
    }

    public static boolean isAudio(MediaFormat format) {
        return hasMimePrefix(format, "audio/");
    }

    private static boolean hasMimePrefix(MediaFormat format, String prefix) {
        String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : null;
        return mime != null && mime.startsWith(prefix);
    }
}
