/*
 * Reaches the edit screen by clicking the signed-in user's name on the profile tab. One test fills
 * each field, chooses the gender and a birthday, and saves, then checks both what home shows and
 * what the backend stores, read through the profile call. The other enters a blank name and
 * expects a message, the edit screen staying open and the stored name unchanged. pick turns the
 * date dialog's three wheels as year, month and day.
 */
package branovio.account;

import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import branovio.AppTest;
import branovio.Api;
import branovio.Application;
import branovio.activity.EditProfileActivity;
import branovio.activity.MainActivity;
import branovio.lib.BaseActivity;
import branovio.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Editing the profile, birthday through the date picker, and a blank name refused. */
public class EditProfileTest extends AppTest
{
    /**
     * The # prefix makes driver.type choose a field by its view id rather than by its label text.
     */
    static final String NAME = "#1798180", EMAIL = "#1796685", BIO = "#1798184";


    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
        driver.click("@footer_profile");
        driver.click("سارا محمدی");
        driver.untilScreen(EditProfileActivity.class);
    }

    private User stored()
    {
        // Reads the backend's copy of the profile through driver.call, so the assertions do not
        // depend on what the screen shows.
        Api api = BaseActivity.oracle(driver.top(), Api.class);
        return Application.GSON.fromJson(driver.call(api::getProfile), User.class).getData();
    }

    /** Turns the picker's wheels to the day and confirms it. */
    private void pick(int year, int month, int day)
    {
        driver.click("@ic_birthdate");
        // Views.all lists the dialog's pickers in view-tree order, and the code takes the first
        // three as year, month and day, so a reordered dialog would set the wrong wheels.
        List<android.view.View> wheels = Views.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                NumberPicker.class, view -> true);
        ((NumberPicker) wheels.get(0)).setValue(year);
        ((NumberPicker) wheels.get(1)).setValue(month);
        ((NumberPicker) wheels.get(2)).setValue(day);
        driver.click("تایید");
    }

    @Test
    public void editsAreSavedAndShown()
    {
        assertNotNull(driver.find("sara@example.com", true));
        driver.type(NAME, "سارا احمدی");
        driver.type(EMAIL, "s.ahmadi@example.com");
        driver.type(BIO, "پرستار");
        driver.click("مرد");
        pick(1368, 3, 20);
        // The picked date is shown as 1368/3/20, year/month/day without zero padding, the same
        // string later expected in the stored birthday.
        assertNotNull(driver.find("1368/3/20", true));
        // The save button is scrolled into view before it is clicked.
        driver.reveal("ثبت ویرایش");
        driver.click("ثبت ویرایش");
        driver.untilScreen(MainActivity.class);
        // Saving returns to MainActivity, and the toast is read only after that switch.
        assertEquals("پروفایل با موفقیت تغییر یافت", ShadowToast.getTextOfLatestToast());
        driver.untilText("سارا احمدی");
        assertNotNull(driver.find("پرستار", true));

        User user = stored();
        assertEquals("سارا احمدی", user.getUsername());
        assertEquals("s.ahmadi@example.com", user.getUser_profile().getEmail());
        assertEquals("پرستار", user.getUser_profile().getBio());
        assertEquals("مرد", user.getUser_profile().getSex());
        assertEquals("1368/3/20", user.getUser_profile().getBirthday());
    }

    @Test
    public void aBlankNameIsRefused()
    {
        // Two spaces rather than an empty string: the refusal shows that the name is trimmed
        // before it is checked.
        driver.type(NAME, "  ");
        driver.reveal("ثبت ویرایش");
        driver.click("ثبت ویرایش");
        driver.untilText("نام و نام خانوادگی را وارد کنید");
        // screen() gives the top activity's simple class name, so this shows the refusal kept the
        // edit screen open.
        assertEquals("EditProfileActivity", driver.screen());
        assertEquals("سارا محمدی", stored().getUsername());
    }
}
