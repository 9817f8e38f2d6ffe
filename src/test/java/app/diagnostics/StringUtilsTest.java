/*
 * Pins the output shapes of the StringUtils duration, time, size and file name helpers with fixed
 * examples.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {
    @Test
    public void durationsSwitchToHoursFromOneHour() {
        // Below one hour only minutes and seconds show. 3,599,999 ms still prints 59:59, so a
        // partial second is dropped, and from 3,600,000 ms an unpadded hour field is added.
        assertEquals("00:01", StringUtils.formatDuration(1000));
        assertEquals("59:59", StringUtils.formatDuration(3599999));
        assertEquals("1:00:00", StringUtils.formatDuration(3600000));
        // 53,280,000 ms is 14 h 48 min, which prints as 14:48:00.
        assertEquals("14:48:00", StringUtils.formatDuration(53280000));
    }

    @Test
    public void timeLabelsKeepTheirFixedShapes() {
        assertEquals("00:01:05", StringUtils.formatTime(65000));
        assertEquals("00:00:01.23", StringUtils.formatTimeCode(1234));
        // The ruler form leaves minutes unpadded, so 65,000 ms prints as 1:05, while formatTime
        // pads it to 00:01:05.
        assertEquals("1:05", StringUtils.formatRulerTime(65000));
        assertEquals("02:00:00", StringUtils.formatHoursMinutesSeconds(7200000));
        assertEquals("05:09", StringUtils.formatMinutesSeconds(309000));
    }

    @Test
    public void sizesStepBy1024() {
        assertEquals("1023 B", StringUtils.formatBytes(1023));
        // 1536 bytes is 1.5 × 1024, printed with one decimal, while 1023 stays in bytes because it
        // is below 1024.
        assertEquals("1.5 KB", StringUtils.formatBytes(1536));
        assertEquals("2.0 MB", StringUtils.formatSize(2L * 1024 * 1024));
        assertEquals("3.0 GB", StringUtils.formatBytes(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void fileNamesLoseForbiddenCharacters() {
        assertTrue(StringUtils.hasValidChars("My project 1"));
        assertFalse(StringUtils.hasValidChars("a/b"));
        // normalize trims both ends and replaces the slash and colon with underscores.
        assertEquals("a_b_c", StringUtils.normalize(" a/b:c "));
        assertTrue(StringUtils.isBlank(" \t"));
    }
}
