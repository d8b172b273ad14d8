package branovio;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;
import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;

/** What each test of the app starts from: a backend stand-in of its own and the host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected Server server;
    protected Driver driver;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn()
    {
        server = Server.start(0);
        driver = new Driver(server);
    }

    /** The seeded user is signed in on the device, and the app starts on its main screen. */
    protected void signedIn(String phone, String name)
    {
        driver.signIn(phone, name);
        driver.start(LaunchActivity.class);
        driver.untilScreen(MainActivity.class);
    }

    @After
    public void stopStandIn()
    {
        driver.quit();
        server.stop();
    }
}
