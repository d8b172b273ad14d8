package branovio.account;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import branovio.AppTest;
import branovio.activity.ProductActivity;
import branovio.view.custom.SearchLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search from the home toolbar, by the tab it is opened on. */
public class SearchTest extends AppTest
{
    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
    }

    private SearchLayout search()
    {
        return Views.first(driver.top().getWindow().getDecorView(), SearchLayout.class);
    }

    /** Opens the search on the tab, types the query and waits for the list to show the hit. */
    private List<String> find(String tab, String query, String hit)
    {
        driver.click(tab);
        driver.click("@ic_search");
        driver.type(HomeTest.SEARCH_INPUT, query);
        driver.until(hit, 10000, () -> search() != null && Views.texts(search()).contains(hit));
        List<String> shown = Views.texts(search());
        driver.click("@ic_close_dark");
        driver.run(500);
        return shown;
    }

    @Test
    public void eachTabSearchesItsOwnKind()
    {
        List<String> products = find("@footer_store", "پانسمان", "پانسمان هیدروکلوئید");
        assertTrue(products.contains("پانسمان فوم سیلیکونی ۱۰×۱۰"));
        assertFalse(products.contains("ژل سیلیکونی ترمیم اسکار"));

        List<String> videos = find("@footer_video", "استومی", "مراقبت کامل از استومی");
        assertFalse(videos.contains("آموزش تعویض پانسمان"));

        List<String> doctors = find("@footer_train", "رضایی", "دکتر مریم رضایی");
        assertFalse(doctors.contains("دکتر علی احمدی"));

        List<String> news = find("@footer_feed", "پانسمان", "چه زمانی پانسمان را عوض کنیم؟");
        assertFalse(news.contains("پروتئین و ترمیم زخم"));

        // A hit opens its screen.
        driver.click("@footer_store");
        driver.click("@ic_search");
        driver.type(HomeTest.SEARCH_INPUT, "هیدروکلوئید");
        driver.untilText("پانسمان هیدروکلوئید");
        driver.tap("پانسمان هیدروکلوئید");
        driver.untilScreen(ProductActivity.class);
    }

    @Test
    public void closingOrClearingDropsTheRunningSearch()
    {
        driver.click("@footer_store");
        driver.click("@ic_search");
        // Typed and closed before the answer comes: the answer must not fill the list.
        ((EditText) driver.view(HomeTest.SEARCH_INPUT)).setText("پانسمان");
        driver.click("@ic_close_dark");
        driver.run(1500);
        driver.click("@ic_search");
        driver.run(500);
        assertFalse(Views.texts(search()).contains("پانسمان هیدروکلوئید"));

        // Clearing the text empties the list without asking the server.
        driver.type(HomeTest.SEARCH_INPUT, "پانسمان");
        driver.until("hits", 10000, () -> Views.texts(search()).contains("پانسمان هیدروکلوئید"));
        driver.type(HomeTest.SEARCH_INPUT, "");
        assertFalse(Views.texts(search()).contains("پانسمان هیدروکلوئید"));
    }
}
