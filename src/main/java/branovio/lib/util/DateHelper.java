package branovio.lib.util;

import java.util.Calendar;

/**
 * Texts of epoch stamps in milliseconds, in the device's time zone and the Persian calendar, e.g.
 * "1399/01/15" and "1399/01/15 14:05". A null stamp gives an empty text.
 */
public class DateHelper {

    public static String format(Long stamp) {
        return format(stamp, false);
    }

    /**
     * @param withTime whether the hour and minute follow the date
     */
    public static String format(Long stamp, boolean withTime) {
        if (stamp == null)
            return "";
        PersianCalendar date = new PersianCalendar(calendar(stamp));
        String text = date.getYear() + "/" + twoDigits(date.getMonth()) + "/" + twoDigits(date.getDay());
        return withTime ? text + " " + formatTime(stamp) : text;
    }

    /**
     * The hour and minute only, e.g. "14:05".
     */
    public static String formatTime(Long stamp) {
        if (stamp == null)
            return "";
        Calendar calendar = calendar(stamp);
        return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
    }

    private static Calendar calendar(long stamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stamp);
        return calendar;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
