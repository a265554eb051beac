/*
 * Keeps no state, so one instance can be shared; all three methods divide in integers and round
 * down.
 */
package selvirix.ringtonemaker;

import java.util.Locale;

/**
 * Converts between milliseconds, the m:ss labels and a 0..100 seek bar.
 */
public class TimeFormatter {

    /**
     * m:ss below an hour, h:mm:ss from an hour on.
     */
    public String formatTime(long milliseconds) {
        // Truncates: 1999 ms shows as 0:01, and 3723000 ms as 1:02:03.
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // A zero or negative total gives 0 instead of dividing by it, and the result is capped at
        // 100.
        return (int) Math.min(100, currentDuration * 100 / totalDuration);
    }

    public int progressToTimer(int progress, int totalDuration) {
        // Multiplies in long to avoid int overflow; progress 50 of 7836 gives 3918.
        return (int) ((long) progress * totalDuration / 100);
    }
}
