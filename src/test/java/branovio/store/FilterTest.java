package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.SelectActivity;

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
        driver.click("پانسمان");
        driver.click("کیسه استومی");
        // The second brand's icon (the stand-in serves no image, so each shows the sample).
        driver.click("@sample_brand");
        driver.click("اعمال فیلتر");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("کیسه استومی یک‌تکه");
        sees("فیلتر محصولات", "پانسمان هیدروکلوئید");
        seesNot("پانسمان فوم", "ژل سیلیکونی");
    }
}
