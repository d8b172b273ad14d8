/*
 * Checks that reading the admin inbox from the profile page marks its messages read. The red dot
 * on the profile's messages section and the footer dot both go from one to zero, and the server's
 * profile then reports no unread messages. Each test starts signed in on the profile tab.
 */
package branovio.account;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

import branovio.AppTest;
import branovio.Api;
import branovio.Application;
import branovio.R;
import branovio.activity.MainActivity;
import branovio.activity.MessageActivity;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.model.User;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The admin inbox read, and the unread markers of home and the profile page cleared. */
public class InboxTest extends AppTest
{
    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
        driver.click("@footer_profile");
    }

    /** The red dot on the profile page's messages section, if showing. */
    private int profileDots()
    {
        // Counts the visible views whose background was inflated from the red circle shape.
        // Robolectric's shadow records the drawable's source resource id, so other backgrounds do
        // not match.
        return Views.all(driver.top().getWindow().getDecorView(), View.class, view -> view.getBackground() != null
                && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.shape_circle_red).size();
    }

    @Test
    public void readingTheInboxClearsTheMarkers()
    {
        driver.untilText("سارا محمدی");
        assertEquals(1, profileDots());
        assertEquals(1, PushTest.footerDots(driver));

        driver.click("پیام ها");
        driver.untilScreen(MessageActivity.class);
        driver.untilText("به کلینیک خوش آمدید");
        // The inbox's own note from the handshake closes the list.
        driver.untilText("پیام‌های مدیریت کلینیک در این بخش نمایش داده می‌شود.");
        // Polls the locally stored user until its unread count is zero, so going back home happens
        // only after the read is recorded on the device.
        driver.until("the inbox marked read", 10000,
                () -> UserInstance.getUser(driver.top()).getUnreadMessages() == 0);
        driver.back();
        driver.untilScreen(MainActivity.class);
        driver.run(500);
        assertEquals(0, profileDots());
        assertEquals(0, PushTest.footerDots(driver));

        Api api = BaseActivity.oracle(driver.top(), Api.class);
        // Reads the profile straight from the server through the app's API and parses it with the
        // app's Gson, so the server side of the read is checked as well as the screen.
        assertEquals(0, (int) Application.GSON.fromJson(driver.call(api::getProfile), User.class).getData().getUnreadMessages());
    }
}
