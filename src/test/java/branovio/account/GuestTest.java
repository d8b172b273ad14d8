package branovio.account;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import branovio.AppTest;
import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.activity.SelectActivity;
import branovio.activity.SignActivity;
import branovio.instance.UserInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The sign-in prompt that gated actions open for a guest, to the sign-in screen and back. */
public class GuestTest extends AppTest
{
    static final String PROMPT = "وارد حساب کاربری خود شوید";


    @Before
    public void setUp()
    {
        // The launch screen, measuring the screen, sends a guest to sign in; the build opens home
        // only for a signed user, so the test opens it for the guest.
        UserInstance.setIntroduced(RuntimeEnvironment.getApplication());
        driver.start(LaunchActivity.class);
        driver.untilScreen(SignActivity.class);
        driver.quit();
        driver.start(MainActivity.class);
        driver.click("@footer_store");
    }

    @Test
    public void thePromptLeadsToSignInAndBack()
    {
        driver.click("@ic_favorite");
        driver.untilText(PROMPT);
        assertEquals("MainActivity", driver.screen());

        driver.click(PROMPT);
        driver.untilScreen(SignActivity.class);
        driver.click("حساب کاربری دارم");
        driver.type("شماره موبایل", "09121234567");
        driver.click("ورود به حساب کاربری");
        driver.untilText("نهایی سازی");
        driver.type(null, server.codeFor("09121234567"));
        driver.click("نهایی سازی");
        driver.untilScreen(MainActivity.class);

        // Signed in now: the profile shows the user and the same button opens the favourites.
        driver.click("@footer_profile");
        driver.untilText("سارا محمدی");
        driver.click("@footer_store");
        driver.click("@ic_favorite");
        driver.untilScreen(SelectActivity.class);
    }

    @Test
    public void backOrReturnClosesThePrompt()
    {
        driver.click("@ic_favorite");
        driver.untilText(PROMPT);
        driver.click("بازگشت");
        driver.run(500);
        assertNull(driver.find(PROMPT, true));
        driver.click("@ic_favorite");
        driver.untilText(PROMPT);
        driver.back();
        driver.run(500);
        assertNull(driver.find(PROMPT, true));
        assertEquals("MainActivity", driver.screen());
    }
}
