package branovio.store;

import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import branovio.activity.MainActivity;
import branovio.activity.SelectActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.assertEquals;

/** The product filter sheet, by category and brand, and its list. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest extends StoreBase
{
    @Test
    public void categoriesAndBrandsNarrowTheList()
    {
        openStore();
        driver.click("@ic_filter");
        driver.untilText("اعمال فیلتر");
        driver.until("the brands", 10000, () -> brands().size() == 2);
        // The chips scroll to their end once drawn; the user scrolls back to each.
        driver.reveal("پانسمان");
        driver.click("پانسمان");
        driver.reveal("کیسه استومی");
        driver.click("کیسه استومی");
        // The second brand's icon.
        brands().get(1).performClick();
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
        driver.until("the brands", 10000, () -> brands().size() == 2);
        driver.click("اعمال فیلتر");
        assertEquals("فیلتری انتخاب نشده است!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, driver.top().getClass());
        sees("اعمال فیلتر");
    }

    /** The brands' icons in the sheet's row, in order. */
    private List<CircleImageView> brands()
    {
        return driver.views(CircleImageView.class).stream()
                .filter(icon -> icon.getParent().getParent() instanceof HorizontalScrollView).collect(Collectors.toList());
    }
}
