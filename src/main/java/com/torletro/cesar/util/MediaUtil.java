package com.torletro.cesar.util;

import app.media.Cut;
import com.torletro.cesar.movie.CutVirtual;

public class MediaUtil {
    /**
     * Return the seeking position in media file.
     * @param cut
     * @param timelinePosition Current position in timeline.
     * @param now boolean flag. If this flag is true, use the starting position (markIn) as media time.
     * @return Seeking position in media file.
     */
    public static long getMediaSeek(Cut cut, long timelinePosition, boolean now, boolean warpByTime, boolean seekable) {
        // For a regular cut this stays -1 when now, warpByTime and seekable are all false.
        long mediaTime = -1;
        // A virtual cut always seeks to its fixed frame time and ignores the flags.
        if (cut instanceof CutVirtual) {
            CutVirtual cutVirtual = (CutVirtual) cut;
            mediaTime = cutVirtual.getFrameTimeUs();
        } else {
            long markIn = cut.getMarkInTime();
            long markOut = cut.getMarkOutTime();
            if (now) {
                mediaTime = markIn;
            }
            // Time warp overrides now, so markIn is kept only when warpByTime is false.
            if (warpByTime) {
                long relativeTime = timelinePosition - cut.getStartTime();
                mediaTime = cut.getTimeWarp().getMediaTime(relativeTime);
            }
            if (seekable) {
                if (mediaTime < markIn) {
                    mediaTime = markIn;
                } else if (mediaTime > markOut) {
                    mediaTime = markOut;
                }
            }
        }
        return mediaTime;
    }

    /**
     * Return the playing interval in media file
     * @param cut
     * @param duration Duration in timeline.
     * @return interval in media file.
     */
    public static long getMediaSeekDuration(Cut cut, long duration) {
        Cut keyCut = cut.getKeyCut();
        long mediaDuration = keyCut.getMarkOutTime() - keyCut.getMarkInTime();
        long cutDuration = keyCut.getEndTime() - keyCut.getStartTime();
        // Scales by the key cut's media-to-timeline ratio, not this cut's. E.g. 4 s of media on a
        // 2 s key cut turns duration 500000 into 1000000.
        long seekDuration = (long) ((double) mediaDuration / cutDuration * duration);
        return seekDuration;
    }
}
