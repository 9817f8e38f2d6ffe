package app.render;

import app.media.Cut;

/**
 * Maps timeline times of a cut to its media times through the cut's time warp (speed and ramps).
 */
public final class TimeUtils {
    private TimeUtils() {}

    /**
     * The media time shown at timeline time timelineUs; with clamp, kept within the cut's media
     * range.
     */
    public static long toMediaSeek(Cut cut, long timelineUs, boolean trackPending, boolean mergeNearby, boolean clamp) {
        long mediaUs = cut.getStabilizerParams().getMediaTime(timelineUs - cut.getTimelineStart());
        if (clamp) {
            mediaUs = Math.max(cut.getMediaStart(), Math.min(cut.getMediaEnd(), mediaUs));
        }
        return mediaUs;
    }

    /** The media duration that a timeline duration covers at the cut's constant speed. */
    public static long toMediaTime(Cut cut, long durationUs) {
        return (long) (durationUs * cut.getStabilizerParams().getSpeed());
    }
}
