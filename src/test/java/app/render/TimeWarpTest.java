package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeWarpTest {

    @Test
    public void speedRampMapsTimelineToMediaAndBack() {
        // 10 s of media from 2 s on, ease-in and ease-out, played back in 6 s
        TimeWarp warp = new TimeWarp(2_000_000L, 12_000_000L, true, true);
        warp.setDuration(6_000_000L);
        assertEquals(6_000_000L, warp.getTotalDuration(), 1);
        assertEquals(2_000_000L, warp.getMediaTime(0));
        assertEquals(12_000_000L, warp.getMediaTime(6_000_000L), 2);
        // the ease-in covers its trapezoid: start speed 1 up to the constant speed
        long easeInEnd = warp.getEaseInDuration();
        assertEquals(2_000_000L + warp.getEaseInMediaTime(), warp.getMediaTime(easeInEnd), 1);
        for (long t : new long[] {300_000L, 2_500_000L, 5_500_000L}) {
            assertEquals(t, warp.getTimelinePosition(warp.getMediaTime(t)), 2);
        }
    }

    @Test
    public void easingAtTheNormalSpeedMapsMediaBackOnBothRamps() {
        // speed 1 with start and end speed 1: both ramps are flat, so timeline time equals media time
        TimeWarp warp = new TimeWarp(0L, 5_000_000L, true, true);
        assertEquals(500_000L, warp.getTimelinePosition(500_000L), 1);
        assertEquals(4_500_000L, warp.getTimelinePosition(4_500_000L), 1);
    }

    @Test
    public void withoutEasingTheMappingIsLinear() {
        TimeWarp warp = new TimeWarp(1_000_000L, 5_000_000L, false, false);
        warp.setSpeed(2.0);
        assertEquals(2_000_000L, warp.getTotalDuration());
        assertEquals(2_000_000L, warp.getMediaTime(500_000L));
        assertEquals(1_500_000L, warp.getTimelinePosition(4_000_000L));
    }

    @Test
    public void pastTheEndWithoutAnEaseOutKeepsTheConstantSpeed() {
        // ease-in only at speed 2: one frame past the end runs on at speed 2, not into a zero-length ease-out
        TimeWarp warp = new TimeWarp(0L, 5_000_000L, true, false);
        warp.setSpeed(2.0);
        long end = warp.getTotalDuration();
        assertEquals(5_000_000L, warp.getMediaTime(end), 2);
        assertEquals(5_066_000L, warp.getMediaTime(end + 33_000L), 2);
    }

    @Test
    public void shortMediaSplitsBetweenTheTwoRamps() {
        // 1 s of media cannot hold two 1 s ramps at speed 3: each ramp takes half of the media
        TimeWarp warp = new TimeWarp(0L, 1_000_000L, true, true);
        warp.setSpeed(3.0);
        assertEquals(500_000L, warp.getEaseInMediaTime());
        assertEquals(250_000L, warp.getEaseInDuration());
        assertEquals(0L, warp.getNormalMediaDuration());
        assertEquals(500_000L, warp.getTotalDuration());
    }
}
