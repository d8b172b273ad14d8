/*
 * Tests that start LaunchActivity from different stored state and check which screen it settles on
 * and what it stores. The state covers whether the intro was seen, whether a user is signed in,
 * and which versions the test server reports. When a version dialog is open, the handshake stays
 * unstored until the user skips, and a mandatory update offers only update or exit.
 */
package branovio.launch;

import org.junit.Test;

import branovio.AppTest;
import branovio.activity.IntroActivity;
import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.activity.SignActivity;
import branovio.instance.UserInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start-up routing in LaunchActivity and the intro. */
public class LaunchTest extends AppTest
{
    @Test
    public void firstRunShowsTheIntroWhosePagesLeadToSignIn()
    {
        // With nothing stored, the launch goes to the intro.
        driver.start(LaunchActivity.class);
        driver.untilScreen(IntroActivity.class);
        driver.click("@ic_arrow_forward_white");
        driver.untilText("دریافت مشاوره تخصصی با پزشکان و مشاوران");
        driver.click("@ic_send");
        driver.untilScreen(SignActivity.class);
        // Reaching sign-in from the intro records that the intro was seen.
        assertTrue(UserInstance.isIntroduced(context));
    }

    @Test
    public void withNoStoredUserAnIntroducedStartGoesToSignIn()
    {
        // Marking the intro as seen makes the launch skip it.
        UserInstance.setIntroduced(context);
        driver.start(LaunchActivity.class);
        driver.untilScreen(SignActivity.class);
    }

    @Test
    public void aStoredUserGoesThroughVersionSettingsAndProfileToHome()
    {
        driver.signIn("09121234567", null);
        driver.start(LaunchActivity.class);
        driver.untilScreen(MainActivity.class);
        // The handshake is stored on the way home, after the settings load.
        assertNotNull(UserInstance.getHandshake(context));
        assertEquals("سارا محمدی", UserInstance.getUser(context).getUsername());
    }

    @Test
    public void aNewerVersionAsksToUpdateAndSkippingStillLoadsTheSettings()
    {
        // With these reported versions the update is optional, and the dialog offers to skip.
        server.setLastVersion(1090, 1080);
        driver.signIn("09121234567", null);
        driver.start(LaunchActivity.class);
        driver.untilText("صرف نظر");
        // While the dialog is open the settings are not loaded yet, so no handshake is stored.
        assertNull(UserInstance.getHandshake(context));
        driver.click("صرف نظر");
        driver.untilScreen(MainActivity.class);
        assertNotNull(UserInstance.getHandshake(context));
    }

    @Test
    public void aMandatoryUpdateOffersOnlyUpdateOrExit()
    {
        server.setLastVersion(1090, 1087);
        driver.signIn("09121234567", null);
        driver.start(LaunchActivity.class);
        driver.untilText("خروج");
        assertNull(driver.find("صرف نظر", true));
        driver.click("بروزرسانی");
        // The update button sends an external intent, which the driver records instead of opening.
        assertEquals("https://clinic.example/download", driver.external.get(0).getDataString());
        driver.click("خروج");
        // Exit closes the launch screen, so no activity is left on top.
        driver.until("the launch screen to close", 5000, () -> driver.top() == null);
    }
}
