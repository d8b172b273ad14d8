/*
 * Signs in, opens the news tab and drives its navigation. A category is opened from its bubble and
 * again from the filter sheet, and each path leads to SelectActivity listing only that category's
 * posts. A post is then opened in FeedActivity, favourited, unfavourited and shared. newsTab()
 * must run first in every test, because it signs in and waits for a known post title.
 * favouritePosts() checks the favourite on the server by calling Api directly and reading the raw
 * JSON, so the result does not rest on the star icon alone.
 */
package branovio.media;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import branovio.Api;
import branovio.AppTest;
import branovio.activity.FeedActivity;
import branovio.activity.MainActivity;
import branovio.activity.SelectActivity;
import branovio.lib.BaseActivity;
import branovio.model.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The news tab, a category's posts, the news filter, and reading, favouriting and sharing a post. */
public class NewsTest extends AppTest
{
    private void newsTab()
    {
        signedIn("09121234567", "سارا محمدی");
        driver.click("@footer_feed");
        driver.untilText("پروتئین و ترمیم زخم");
    }

    /**
     * driver.call turns the callback-style Api method into a returned response string, requested
     * with Filter.full().
     */
    private String favouritePosts()
    {
        Api api = BaseActivity.oracle(RuntimeEnvironment.getApplication(), Api.class);
        return driver.call(callBack -> api.getFavoriteFeeds(callBack, Filter.full()));
    }

    @Test
    public void newsTabCategoryAndFilter()
    {
        newsTab();
        // Most viewed first, then the category bubbles and a row per category.
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("زخم", "تغذیه")));

        driver.tap("تغذیه");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("رژیم غذایی پس از جراحی استومی");
        assertTrue(driver.texts().contains("پروتئین و ترمیم زخم"));
        // A post from the other category must be missing, which shows that the list is filtered
        // rather than showing every post.
        assertFalse(driver.texts().contains("پیشگیری از زخم بستر در سالمندان"));
        driver.back();

        driver.untilScreen(MainActivity.class);
        driver.click("@ic_filter");
        driver.untilText("دسته بندی ها");
        driver.click("زخم");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("پیشگیری از زخم بستر در سالمندان");
        assertTrue(driver.texts().contains("چه زمانی پانسمان را عوض کنیم؟"));
        // The reverse check after choosing the other category from the filter sheet.
        assertFalse(driver.texts().contains("پروتئین و ترمیم زخم"));
    }

    @Test
    public void readFavouriteAndShareAPost()
    {
        newsTab();
        driver.tap("پروتئین و ترمیم زخم");
        driver.untilScreen(FeedActivity.class);
        // The post page is Api.BLOG's address with the post's id.
        assertEquals(Api.BLOG + "n3", driver.loadPages());

        driver.click("@ic_star_border");
        driver.untilText("@ic_star_white");
        assertTrue(favouritePosts().contains("\"n3\""));

        driver.click("@ic_share");
        // The share goes out as a chooser. The last intent sent outside the app is the one just
        // fired, and its EXTRA_INTENT carries the shared text.
        Intent shared = driver.external.get(driver.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the post's web address, ending in its id n3.
        assertEquals("https://clinic.example/blog/n3", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The news favourites list (the toolbar's star on the news tab) holds it.
        driver.back();
        driver.untilScreen(MainActivity.class);
        // The same star icon on the news tab's toolbar opens the favourites list rather than
        // toggling anything.
        driver.click("@ic_star_border");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("پروتئین و ترمیم زخم");
    }

    @Test
    public void favouriteWaitsForThePageAndTogglesBack()
    {
        newsTab();
        driver.tap("پروتئین و ترمیم زخم");
        driver.untilScreen(FeedActivity.class);
        // Before the page has loaded the button shows no star and does nothing.
        assertNull(driver.find("@ic_star_border", true));
        // Only once the page has finished loading does the star appear and respond.
        driver.loadPages();
        driver.click("@ic_star_border");
        driver.untilText("@ic_star_white");
        assertTrue(favouritePosts().contains("\"n3\""));
        // A second click removes the favourite, and the server's list no longer holds n3.
        driver.click("@ic_star_white");
        driver.untilText("@ic_star_border");
        assertFalse(favouritePosts().contains("\"n3\""));
    }
}
