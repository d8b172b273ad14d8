/*
 * Opens the list screen in each mode its callers use and checks that it shows what the backend
 * holds for that mode. The modes covered are the favourites of three tabs, a category, a brand, a
 * brand and category filter, a news category, a video category, a consultation's suggestions and a
 * doctor category. The compare pick mode returns the chosen product to the caller as JSON in the
 * result intent's action, both from its list and from its search. Paging is checked by filling a
 * category past one page and scrolling to the end twice.
 */
package branovio.account;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Server;
import branovio.AppTest;
import branovio.Api;
import branovio.Application;
import branovio.activity.MainActivity;
import branovio.activity.SelectActivity;
import branovio.adaptor.MainAdaptor;
import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.model.Brand;
import branovio.model.Category;
import branovio.model.CoachCategory;
import branovio.model.Feed;
import branovio.model.FeedCategory;
import branovio.model.History;
import branovio.model.Product;
import branovio.model.Video;
import branovio.model.VideoCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list screen in the modes its callers open it with, and its paging. */
public class SelectTest extends AppTest
{
    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
    }

    private Api api()
    {
        // The app's API client for the current top activity. It is looked up on every call because
        // the top activity changes between screens.
        return BaseActivity.oracle(driver.top(), Api.class);
    }

    private static <T> T json(String json, Class<T> type)
    {
        // Builds model objects from the short JSON written in these tests (unquoted keys, single
        // quotes), using the app's own Gson instance.
        return Application.GSON.fromJson(json, type);
    }

    /** Opens the list as its callers do: the type and object in AppInstance, then the screen. */
    private void open(SelectActivity.Type type, Object object)
    {
        // The mode reaches the screen only through these shared AppInstance fields, so they are
        // set before the redirect.
        AppInstance.getInstance().setListType(type);
        AppInstance.getInstance().setListObject(object);
        ((MainActivity) driver.top()).redirect(SelectActivity.class);
        driver.untilScreen(SelectActivity.class);
    }

    /** Waits for the hit on the list screen, checks what must not be there, and goes back home. */
    private void expect(String hit, String... absent)
    {
        driver.untilText(hit);
        // Each absent text is asserted null with itself as the message, so a failure names the row
        // that should not be there.
        for (String text : absent)
            assertTrue(text, driver.find(text, true) == null);
        // Going back and waiting for home means the next step always starts from the main screen.
        driver.back();
        driver.untilScreen(MainActivity.class);
    }

    private RecyclerView list()
    {
        return Views.first(driver.top().getWindow().getDecorView(), RecyclerView.class);
    }

    @Test
    public void eachCallerModeListsWhatTheServerHolds()
    {
        // The toolbar's favourites, on the store, video and news tabs.
        driver.call(cb -> api().setFavoriteProduct(cb, json("{product_id:'p4'}", Product.class)));
        // One product, one video and one news item are marked favourite through the API, so each
        // favourites list has a known item.
        driver.call(cb -> api().setFavoriteVideo(cb, json("{media_id:'" + "m2" + "'}", Video.class)));
        driver.call(cb -> api().setFavoriteFeed(cb, json("{blog_id:'n3'}", Feed.class)));
        driver.click("@footer_store");
        driver.click("@ic_favorite");
        driver.untilScreen(SelectActivity.class);
        // The favourite product shows and a product that was not marked does not.
        expect("کیسه استومی یک\u200cتکه", "پانسمان هیدروکلوئید");
        driver.click("@footer_video");
        driver.click("@ic_favorite");
        driver.untilScreen(SelectActivity.class);
        // A video row shows its length.
        expect("18:05", "06:40");
        driver.click("@footer_feed");
        driver.click("@ic_star_border");
        driver.untilScreen(SelectActivity.class);
        expect("پروتئین و ترمیم زخم", "پیشگیری از زخم بستر در سالمندان");

        open(SelectActivity.Type.CATEGORY, json("{category_id:'c3',category_name:'مراقبت از پوست'}", Category.class));
        expect("ژل سیلیکونی ترمیم اسکار", "پانسمان هیدروکلوئید");
        open(SelectActivity.Type.BRAND, json("{brand_id:'b2',brand_name:'درماکر'}", Brand.class));
        // The brand's name is shown on the screen as well as its products.
        assertTrue(driver.find("درماکر", true) != null);
        expect("پانسمان هیدروکلوئید", "پانسمان فوم سیلیکونی ۱۰×۱۰");

        // The filter mode reads the brands and categories from AppInstance. Brand b1 and category
        // c11 are selected; brand b2 is listed but not selected.
        Brand brand = json("{brand_id:'b1'}", Brand.class);
        brand.setSelected(true);
        Category category = json("{category_id:'c11'}", Category.class);
        category.setSelected(true);
        AppInstance.getInstance().setBrands(new Brand[]{brand, json("{brand_id:'b2'}", Brand.class)});
        AppInstance.getInstance().setCategories(new Category[]{category});
        // Only products matching the selected brand and category are expected; the other two
        // products must not appear.
        open(SelectActivity.Type.FILTER, null);
        expect("پانسمان فوم سیلیکونی ۱۰×۱۰", "پانسمان هیدروکلوئید", "محلول ضدعفونی پوویدون ۱۰٪");

        open(SelectActivity.Type.FEED, json("{category_id:'a7d4e6b2-1c3f-4e58-8a90-2b6c9d0e4f13',category_name:'تغذیه'}", FeedCategory.class));
        expect("رژیم غذایی پس از جراحی استومی", "چه زمانی پانسمان را عوض کنیم؟");
        open(SelectActivity.Type.VIDEO, json("{category_id:'vc2',category_name:'استوری‌ها'}", VideoCategory.class));
        expect("00:30", "06:40");

        // The doctor's suggestions in a consultation; none yet shows the note.
        server.insert("histories", "{record_id:'h8',user_id:'u1',doctor_id:'d1'}");
        // Two consultation records are added. The chat post on h8 lists product p6 in
        // post_suggests, while h9 has no posts.
        server.insert("histories", "{record_id:'h9',user_id:'u1',doctor_id:'d2'}");
        server.insert("chats", "{post_id:'c8',record_id:'h8',post_type:4,post_owner:1,post_suggests:['p6'],create_at:1}");
        // The suggest mode takes its consultation from AppInstance's history, and no list object
        // is passed.
        AppInstance.getInstance().setHistory(json("{record_id:'h8'}", History.class));
        open(SelectActivity.Type.SUGGEST, null);
        expect("ژل سیلیکونی ترمیم اسکار", "هنوز دارویی از سمت پزشک به شما پیشنهاد داده نشده است");
        AppInstance.getInstance().setHistory(json("{record_id:'h9'}", History.class));
        open(SelectActivity.Type.SUGGEST, null);
        // With nothing suggested on h9, only the empty-suggestions note is expected.
        expect("هنوز دارویی از سمت پزشک به شما پیشنهاد داده نشده است");

        // Doctor categories are fetched through the API with the full filter and put into
        // AppInstance. The second category is then opened as the list object.
        CoachCategory[] coaches = json(driver.call(cb -> api().getCoachCategories(cb, branovio.model.Filter.full())), CoachCategory.class).getData();
        AppInstance.getInstance().setCoachCategories(coaches);
        open(SelectActivity.Type.TRAINER, coaches[1]);
        expect("دکتر نیما کریمی", "دکتر علی احمدی");
    }

    @Test
    public void comparePickListsCategoryTabsAndReturnsTheProduct()
    {
        driver.call(cb -> api().setFavoriteProduct(cb, json("{product_id:'p4'}", Product.class)));
        // The compare pick opens on all products. The favourite product appears only after
        // switching to the favourites tab, where the other product is gone.
        open(SelectActivity.Type.SELECT, null);
        driver.untilText("پانسمان هیدروکلوئید");
        assertTrue(driver.find("کیسه استومی یک\u200cتکه", true) == null);
        driver.click("مورد علاقه");
        driver.untilText("کیسه استومی یک\u200cتکه");
        assertTrue(driver.find("پانسمان هیدروکلوئید", true) == null);

        Activity select = driver.top();
        driver.tap("کیسه استومی یک\u200cتکه");
        // The tap finishes the pick screen with RESULT_OK, and the product comes back serialised
        // as JSON in the result intent's action string.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("p4", json(shadowOf(select).getResultIntent().getAction(), Product.class).getProduct_id());
        driver.untilScreen(MainActivity.class);

        // Picked from the list's search, the product comes back too (as a one-element array,
        // which the compare screen reads as well).
        open(SelectActivity.Type.SELECT, null);
        driver.click("@ic_search");
        driver.type(HomeTest.SEARCH_INPUT, "پوویدون");
        driver.untilText("محلول ضدعفونی پوویدون ۱۰٪");
        select = driver.top();
        driver.tap("محلول ضدعفونی پوویدون ۱۰٪");
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Picked from the search, the same action holds a JSON array, so it is parsed as Product[]
        // and its first element is read.
        assertEquals("p3", json(shadowOf(select).getResultIntent().getAction(), Product[].class)[0].getProduct_id());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce()
    {
        // Thirty products in category c31 are added. Together with what the c3 list already holds,
        // 31 rows are expected in all, more than one page.
        for (int i = 1; i <= 30; i++)
            server.insert("products", "{product_id:'x" + i + "',product_title:'کرم " + i + "',product_price:1000,"
                    + "product_sell_price:1000,product_discount:0,product_quantity:5,categories:[{category_id:'c31'}],brand:{brand_id:'b1'}}");
        open(SelectActivity.Type.CATEGORY, json("{category_id:'c3',category_name:'مراقبت از پوست'}", Category.class));
        // Before any scroll, the first page holds exactly SelectActivity.COUNT rows.
        driver.until("the first page", 10000, () -> list().getAdapter().getItemCount() == SelectActivity.COUNT);

        // A person scrolls to the end: the next page comes; at the end again, nothing more.
        list().smoothScrollToPosition(SelectActivity.COUNT - 1);
        // Scrolling to the last row of the first page must bring the next page, so the count grows
        // past one page.
        driver.until("the second page", 10000, () -> list().getAdapter().getItemCount() > SelectActivity.COUNT);
        // Lets the list settle before it is scrolled to its new end.
        driver.run(1500);
        list().smoothScrollToPosition(list().getAdapter().getItemCount() - 1);
        // Any extra or repeated page request would show up within this wait.
        driver.run(2500);
        List<Object> rows = ((MainAdaptor) list().getAdapter()).getList();
        Set<String> ids = new HashSet<>();
        for (Object row : rows)
            ids.add(((Product) row).getProduct_id());
        // 31 rows with 31 distinct ids means no page was added twice and none was skipped.
        assertEquals(31, rows.size());
        assertEquals(31, ids.size());
    }
}
