package branovio.store;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.MainActivity;
import branovio.activity.ProductActivity;
import branovio.activity.SelectActivity;
import branovio.lib.ui.AppSlider;

/** The store page, its tabs, banners and showcase tiles. */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest extends StoreBase
{
    @Test
    public void tabsBannersAndTilesOpenTheirProducts()
    {
        openStore();
        // The page opened first is the third root category, with its banner of one product.
        seesNot("پانسمان فوم");
        tapBanner();
        driver.untilScreen(ProductActivity.class);
        driver.untilText("ژل سیلیکونی شفاف");
        driver.back();
        driver.untilScreen(MainActivity.class);

        driver.tap("مراقبت از زخم");
        driver.untilText("پانسمان فوم سیلیکونی");
        sees("پانسمان هیدروکلوئید");
        seesNot("کیسه استومی");
        // Its banner opens the brand's list.
        tapBanner();
        driver.untilScreen(SelectActivity.class);
        driver.untilText("پودر محافظ اطراف استوما");
        sees("مدی‌پلاس", "پانسمان فوم سیلیکونی", "محلول ضدعفونی", "ناموجود");
        seesNot("پانسمان هیدروکلوئید");
        driver.back();
        driver.untilScreen(MainActivity.class);

        // The showcase lists the categories; a tile opens its products.
        driver.tap("@ic_vitrin");
        driver.untilText("لوازم جانبی استومی");
        driver.click("کیسه استومی");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("کیسه استومی یک‌تکه");
        seesNot("پودر محافظ");
    }

    /** A tap on the banner slider that shows. */
    private void tapBanner()
    {
        driver.until("the banner", 10000, () -> banner() != null);
        driver.tap(banner());
    }

    private View banner()
    {
        return driver.views(AppSlider.class).stream().filter(slider -> slider.getGlobalVisibleRect(new Rect())
                && slider.getChildCount() > 0).findFirst().orElse(null);
    }
}
