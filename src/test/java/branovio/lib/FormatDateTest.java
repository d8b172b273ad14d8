package branovio.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.IntroActivity;

import static org.junit.Assert.assertEquals;

/** The Persian date of BaseActivity.formatDate (PersianCalendar's conversion). */
@RunWith(RobolectricTestRunner.class)
public class FormatDateTest
{
    @Test
    public void convertsGregorianDatesToPersianOnes()
    {
        BaseActivity activity = Robolectric.buildActivity(IntroActivity.class).get();
        assertEquals("1399-01-02", activity.formatDate("2020/03/21"));
        // Nowruz, the first day of the year, and the last day of a leap year.
        assertEquals("1403-01-01", activity.formatDate("2024-03-20"));
        assertEquals("1403-12-30", activity.formatDate("2025_03_20"));
        assertEquals("1404-01-01 10:15", activity.formatDate("2025/03/21 10:15"));
        assertEquals("1379-10-11", activity.formatDate("2000/12/31"));
    }
}
