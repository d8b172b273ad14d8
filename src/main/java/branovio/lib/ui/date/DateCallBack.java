package branovio.lib.ui.date;

import branovio.lib.BaseApplication;

/**
 * Result of the date picker and the calendar.
 */
public interface DateCallBack {

    /**
     * @param day      the picked day as {year, month, day} in the Persian calendar, month 1 to 12
     * @param time     the picked time; the pickers pick no time and pass null
     * @param language the language the day was picked in
     */
    void onResult(int[] day, int[] time, BaseApplication.Language language);
}
