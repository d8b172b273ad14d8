package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

import branovio.activity.MainActivity;
import branovio.activity.SelectActivity;

import static org.junit.Assert.assertEquals;

/** Job 3: the product filter sheet, by category and brand, and its list. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest extends StoreBase
{
    @Test
    public void categoriesAndBrandsNarrowTheList()
    {
        openStore();
        driver.click("@ic_filter");
        driver.untilText("اعمال فیلتر");
        driver.untilText("@sample_brand");
        // The chips scroll to their end once drawn; the user scrolls back to each.
        driver.reveal("پانسمان");
        driver.click("پانسمان");
        driver.reveal("کیسه استومی");
        driver.click("کیسه استومی");
        // The second brand's icon (the stand-in serves no image, so each shows the sample).
        driver.click("@sample_brand");
        driver.click("اعمال فیلتر");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("کیسه استومی یک‌تکه");
        sees("فیلتر محصولات", "پانسمان هیدروکلوئید");
        seesNot("پانسمان فوم", "ژل سیلیکونی");
    }

    @Test
    public void nothingChosenIsRefused()
    {
        openStore();
        driver.click("@ic_filter");
        driver.untilText("@sample_brand");
        driver.click("اعمال فیلتر");
        assertEquals("فیلتری انتخاب نشده است!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, driver.top().getClass());
        sees("اعمال فیلتر");
    }
}
