/*
 * Exercises the profile tab. It covers the name and wallet credit line, the two social icons that
 * open a view intent, the support entry that opens the dialler, and logout back to the sign-in
 * screen with the stored user cleared. It also checks that the bio and remaining-days lines appear
 * only for a user who has them. Outgoing intents are read from the driver's recorded list of
 * external intents.
 */
package branovio.account;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import branovio.AppTest;
import branovio.activity.SignActivity;
import branovio.instance.UserInstance;

import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile page, its social links, support by dialling and logout. */
public class ProfileTest extends AppTest
{
    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
        driver.click("@footer_profile");
    }

    private Intent last()
    {
        // The most recent intent the app sent outside itself; get throws IndexOutOfBoundsException
        // if none was sent.
        return driver.external.get(driver.external.size() - 1);
    }

    @Test
    public void summarySocialsSupportAndLogout()
    {
        driver.untilText("سارا محمدی");
        assertNotNull(driver.find("میزان اعتبار  300,000  تومان", true));

        // The social links' icons, in the row under the sections.
        driver.until("the social icons", 10000, () -> socials().size() == 2);
        // Both icons must have their images loaded before the second is tapped.
        driver.until("their images", 10000, () -> socials().stream().allMatch(icon -> ((CircleImageView) icon).getDrawable() != null));
        driver.tap(socials().get(1));
        assertEquals(Intent.ACTION_VIEW, last().getAction());
        assertEquals("https://t.me/clinic_example", last().getDataString());

        driver.click("تماس با پشتیبانی");
        assertEquals(Intent.ACTION_DIAL, last().getAction());
        assertEquals("tel:02188776655", last().getDataString());

        driver.click("@ic_sign_out");
        driver.click("بله خارج می\u200cشوم");
        driver.untilScreen(SignActivity.class);
        assertTrue(UserInstance.isEmpty(RuntimeEnvironment.getApplication()));
    }

    private List<View> socials()
    {
        // Only visible circle images whose direct parent is a LinearLayout are counted.
        return Views.all(driver.top().getWindow().getDecorView(), CircleImageView.class,
                view -> view.getParent() instanceof LinearLayout);
    }

    @Test
    public void bioAndDaysLeftShowOnlyWhenThere()
    {
        driver.untilText("سارا محمدی");
        assertNull(driver.find("باقیمانده", false));
        assertNull(driver.find("بیوگرافی مختصری درباره من", true));
        // Ends the first session so the second user can be inserted and signed in from the start.
        driver.quit();

        server.insert("users", "{user_id:'u9',username:'مینا',phone:'09120000009',user_share_id:'MINA09',user_profile:{bio:'بیمار دیابتی'},"
                + "user_wallet:0,user_invite_wallet:0,user_invites:0,user_purchased_invites:0,"
                + "subscription_until:" + (System.currentTimeMillis() + 5L * 24 * 60 * 60 * 1000 / 2) + "}");
        signedIn("09120000009", "مینا");
        driver.click("@footer_profile");
        driver.untilText("مینا");
        assertNotNull(driver.find("3 روز باقیمانده", true));
        assertNotNull(driver.find("بیمار دیابتی", true));
    }
}
