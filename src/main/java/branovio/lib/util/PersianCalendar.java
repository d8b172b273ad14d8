package branovio.lib.util;

import java.util.Calendar;

/**
 * The Persian (Jalali) date of a Gregorian calendar day, e.g. 2020-03-20 gives 1399/1/1. Months
 * run 1 to 12: the first six have 31 days, the next five 30, and Esfand 29, or 30 in a leap year.
 * Leap years follow the 33-year cycle (years 1, 5, 9, 13, 17, 22, 26 and 30 of each cycle),
 * which matches the official calendar for the years the app deals with.
 */
public class PersianCalendar {

    /**
     * Days of a common Gregorian year before each month.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year;
    private int month;
    private int day;

    public PersianCalendar(Calendar calendar) {
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);

        // Days since 1 Farvardin of the (proleptic) Persian year -1595, where a 33-year cycle
        // starts. Gregorian leap days count up to the given month: this year's only after February.
        int leapYears = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (leapYears + 3) / 4 - (leapYears + 99) / 100 + (leapYears + 399) / 400
                + DAYS_BEFORE_MONTH[gm - 1] + gd;

        // A cycle is eight runs of four years, each starting with a leap year (4 * 365 + 1 = 1461
        // days), then one common year: 12053 days.
        int y = -1595 + 33 * (int) (days / 12053);
        days %= 12053;
        y += 4 * (int) (days / 1461);
        days %= 1461;
        // The run's first year has 366 days (0 to 365); days becomes the day of the year from 0.
        if (days > 365) {
            y += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        year = y;
        if (days < 186) {
            month = 1 + (int) (days / 31);
            day = 1 + (int) (days % 31);
        } else {
            month = 7 + (int) ((days - 186) / 30);
            day = 1 + (int) ((days - 186) % 30);
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
