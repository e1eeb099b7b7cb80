package cn.jallarix.android.support.utils;

import java.util.Locale;

/**
 * Formats durations for the recorder and player screen.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Formats a duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. Partial seconds
     * are dropped, and a negative value (a player that reports no duration) shows as "00:00". For
     * example, 65432 gives "01:05" and 3723000 gives "1:02:03".
     *
     * @param millis duration in milliseconds
     */
    public static String long2String(long millis) {
        long totalSeconds = millis > 0 ? millis / 1000 : 0;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
