package branovio.lib.ui.date;

import android.content.Context;

import branovio.lib.model.Date;

import java.util.HashMap;

/**
 * Calendar dialog: the date picker with every day allowed, opening on the day given for the
 * selection type (today without one).
 */
public class AppCalendar extends AppDatePicker {

    /**
     * How the calendar is shown: as a dialog.
     */
    public enum CalenderViewType {
        DIALOG
    }

    /**
     * What the picked day is: the selected day.
     */
    public enum CalendarSelectType {
        SELECTED
    }

    public AppCalendar(Context context, CalenderViewType type) {
        super(context);
    }

    /**
     * @param limits days by selection type; the one of type is where the calendar opens. May be
     *               null.
     */
    public void show(DateCallBack listener, CalendarSelectType type, HashMap<CalendarSelectType, Date> limits) {
        Date start = limits == null ? null : limits.get(type);
        show(listener, null, true, start == null ? null
                : new int[]{start.getYear(), start.getMonth(), start.getDay()});
    }
}
