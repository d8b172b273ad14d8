package branovio.launch;

import org.junit.Before;
import org.junit.Test;

import branovio.AppTest;
import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.instance.UserInstance;

import static org.junit.Assert.assertTrue;

/**
 * Push token registration from a screen's start. Firebase can't run here, so
 * the host hands the token to MessagingService.onNewToken as the device would, and the topics
 * count as subscribed.
 */
public class PushTokenTest extends AppTest
{
    @Before
    public void setUp()
    {
        UserInstance.subscribe(context);
    }

    @Test
    public void aChangedTokenIsSentOnceWithTheUsersProfile()
    {
        driver.signIn("09121234567", null);
        driver.token("push-1");
        driver.start(LaunchActivity.class);
        driver.untilScreen(MainActivity.class);
        // user/edit took it: only its answer marks the token as sent.
        driver.until("the token to be sent", 10000, () -> !UserInstance.getPushToken(context).hasUpdate());
    }

    @Test
    public void aGuestsTokenWaitsForASignIn()
    {
        UserInstance.setIntroduced(context);
        driver.token("push-2");
        driver.start(LaunchActivity.class);
        driver.run(1500);
        assertTrue(UserInstance.getPushToken(context).hasUpdate());
    }
}
