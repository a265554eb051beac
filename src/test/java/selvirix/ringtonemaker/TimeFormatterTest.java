/*
 * Checks TimeFormatter's label text for millisecond times and its conversions between seek-bar
 * percent and milliseconds.
 */
package selvirix.ringtonemaker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    private final TimeFormatter formatter = new TimeFormatter();

    @Test
    public void formatsMinutesBelowAnHourAndHoursFromAnHour() {
        // Seconds are truncated, so 999 ms shows 0:00, and an hour field appears only from
        // 3,600,000 ms, so 3,599,999 stays 59:59.
        assertEquals("0:00", formatter.formatTime(999));
        assertEquals("1:05", formatter.formatTime(65_000));
        assertEquals("59:59", formatter.formatTime(3_599_999));
        assertEquals("1:00:07", formatter.formatTime(3_607_000));
    }

    @Test
    public void convertsBetweenSeekBarPercentAndMilliseconds() {
        assertEquals(25, formatter.getProgressPercentage(50_000, 200_000));
        assertEquals(0, formatter.getProgressPercentage(0, 0));
        assertEquals(50_000, formatter.progressToTimer(25, 200_000));
        // 100 × 2,000,000,000 exceeds int range, so this expects the conversion not to overflow.
        assertEquals(2_000_000_000, formatter.progressToTimer(100, 2_000_000_000));
    }
}
