package jp.elvirex.android.sports.maelzsports;

/**
 * Time formatting shared by the pickers, the list cells and the chart totals.
 */
final class TimeUtils {

    /**
     * Seconds as m:ss under an hour and h:mm:ss from an hour on; 185 gives "3:05", 3725 gives
     * "1:02:05".
     */
    static String formatSeconds(int seconds) {
        int sec = seconds % 60;
        int min = (seconds / 60) % 60;
        // Hours do not wrap: 90000 gives "25:00:00".
        int hour = seconds / 3600;

        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, min, sec);
        }
        // Minutes are not padded under an hour: 65 gives "1:05".
        return String.format("%d:%02d", min, sec);
    }
}
