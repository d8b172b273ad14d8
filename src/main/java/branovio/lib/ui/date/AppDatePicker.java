package branovio.lib.ui.date;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import branovio.lib.BaseApplication;
import branovio.lib.Lang;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.util.PersianCalendar;

import java.util.Calendar;

/**
 * Dialog picking a day of the Persian calendar with three wheels: year, month and day. It opens
 * on today.
 */
public class AppDatePicker {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /**
     * How many years the wheel reaches back from this year, and forward when future days are
     * allowed.
     */
    private static final int YEARS_BACK = 100;
    private static final int YEARS_FORWARD = 10;

    private final Context context;
    private AlertDialog dialog;
    private NumberPicker year, month, day;
    private int[] today;
    private boolean futureDay;

    public AppDatePicker(Context context) {
        this.context = context;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * @param title     the dialog's title
     * @param futureDay whether days after today may be picked
     */
    public void show(DateCallBack listener, String title, boolean futureDay) {
        show(listener, title, futureDay, null);
    }

    /**
     * @param start the day {year, month, day} the wheels open on; null opens on today
     */
    void show(final DateCallBack listener, String title, boolean futureDay, int[] start) {
        PersianCalendar now = new PersianCalendar(Calendar.getInstance());
        today = new int[]{now.getYear(), now.getMonth(), now.getDay()};
        this.futureDay = futureDay;
        if (start == null)
            start = today;

        year = new NumberPicker(context);
        year.setMinValue(today[0] - YEARS_BACK);
        year.setMaxValue(futureDay ? today[0] + YEARS_FORWARD : today[0]);
        year.setValue(start[0]);
        month = new NumberPicker(context);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(MONTHS);
        month.setValue(start[1]);
        day = new NumberPicker(context);
        day.setMinValue(1);
        day.setMaxValue(31);
        day.setValue(start[2]);
        limit();
        NumberPicker.OnValueChangeListener limit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit();
            }
        };
        year.setOnValueChangedListener(limit);
        month.setOnValueChangedListener(limit);

        // Left to right: year, month, day, as the day is written (1399/1/15).
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(year, LinearParams.get(0, -2, 1f));
        layout.addView(month, LinearParams.get(0, -2, 1f));
        layout.addView(day, LinearParams.get(0, -2, 1f));

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(Lang.DIALOG_SET.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onResult(new int[]{year.getValue(), month.getValue(), day.getValue()},
                                null, BaseApplication.getLanguage());
                    }
                })
                .setNegativeButton(Lang.DIALOG_DISCARD.toString(), null)
                .create();
        dialog.show();
    }

    /**
     * Fits the month and day wheels to the picked year and month: the month's length and, without
     * future days, nothing after today. A wheel whose value falls out of range moves to its end.
     */
    private void limit() {
        boolean thisYear = !futureDay && year.getValue() == today[0];
        month.setMaxValue(thisYear ? today[1] : 12);
        int m = month.getValue();
        int length = m <= 6 ? 31 : m <= 11 ? 30 : isLeap(year.getValue()) ? 30 : 29;
        day.setMaxValue(thisYear && m == today[1] ? today[2] : length);
    }

    /**
     * Leap years of the 33-year cycle, as {@link PersianCalendar} counts them.
     */
    private static boolean isLeap(int year) {
        switch (year % 33) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return true;
            default:
                return false;
        }
    }
}
