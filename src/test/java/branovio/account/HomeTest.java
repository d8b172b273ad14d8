package branovio.account;

import org.junit.Before;
import org.junit.Test;

import android.view.ViewGroup;

import branovio.AppTest;
import branovio.activity.MainActivity;
import branovio.lib.ui.AppGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The home screen's footer tabs, the guide overlay and the exit prompt on back. */
public class HomeTest extends AppTest
{
    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
    }

    /** The search bar's input, by the id SearchLayout gives it. */
    static final String SEARCH_INPUT = "#587178";

    private int page()
    {
        return ((MainActivity) driver.top()).mainView.pager.getCurrentItem();
    }

    @Test
    public void footerTabsShowTheirPagesAndToolbars()
    {
        // The doctors tab is the one the app opens on.
        driver.untilText("مشاهده همه پزشکان");
        assertNotNull(driver.find("@footer_train_on", true));
        assertEquals(2, page());

        driver.click("@footer_store");
        driver.untilText("مراقبت از پوست");
        assertEquals(3, page());
        assertNotNull(driver.find("@ic_basket", true));

        driver.click("@footer_video");
        driver.untilText("استوری‌ها");
        assertEquals(1, page());
        assertNull(driver.find("@ic_basket", true));

        driver.click("@footer_feed");
        driver.untilText("پروتئین و ترمیم زخم");
        assertNotNull(driver.find("@ic_filter", true));
        assertNotNull(driver.find("@ic_star_border", true));

        driver.click("@footer_profile");
        driver.untilText("سارا محمدی");
        assertEquals(0, page());
        assertNull(driver.find("@ic_search", true));
    }

    @Test
    public void backClosesTheGuideThenTheSearchThenAsksBeforeExit()
    {
        // Nothing in the app puts up a guide in this build, so the test lays one over the screen.
        ViewGroup window = (ViewGroup) driver.top().getWindow().getDecorView();
        window.addView(new AppGuide((MainActivity) driver.top(), 100, 100, 500, 500, true));
        driver.click("@footer_store");
        driver.click("@ic_search");
        driver.run(500);
        assertNotNull(driver.find(SEARCH_INPUT, true));

        driver.back();
        assertNull(findGuide(window));
        assertNotNull(driver.find(SEARCH_INPUT, true));
        driver.back();
        driver.run(500);
        assertNull(driver.find(SEARCH_INPUT, true));
        assertNull(driver.find("بله، خارج میشوم", true));

        driver.back();
        driver.untilText("بله، خارج میشوم");
        driver.back();
        assertEquals("MainActivity", driver.screen());

        driver.click("بله، خارج میشوم");
        driver.run(500);
        // The launch screen closes with the home screen.
        assertEquals("(none)", driver.screen());
    }

    private static AppGuide findGuide(ViewGroup group)
    {
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof AppGuide)
                return (AppGuide) group.getChildAt(i);
        return null;
    }
}
