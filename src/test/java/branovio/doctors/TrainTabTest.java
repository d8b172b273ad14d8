package branovio.doctors;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.AboutActivity;
import branovio.activity.ProductActivity;
import branovio.activity.SelectActivity;
import branovio.activity.TrainerActivity;
import branovio.lib.ui.AppSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The doctors tab, a category's doctors, my doctor's panel (its
 * banners and the products it recommended), and a doctor's profile with its packages and
 * portfolio.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainTabTest extends DoctorsBase
{
    @Test
    public void theTabListsTheSpecialitiesAndACategoryItsDoctors()
    {
        open(SARA);
        assertShown("متخصص زخم و استومی", "پوست و زیبایی", "مشاوره زخم، استومی و اسکار");
        // Sara has bought no package yet: no "my doctors" card.
        assertNotShown("پزشکان من");

        driver.click("متخصص زخم و استومی");
        driver.untilScreen(SelectActivity.class);
        driver.untilText(AHMADI);
        assertShown("دکتر مریم رضایی", "فوق تخصص جراحی عروق");
        assertNotShown("دکتر نیما کریمی");
    }

    @Test
    public void myDoctorsPanelShowsItsBannerAndTheProductsItRecommended()
    {
        open(REZA);
        driver.untilText("پزشکان من");
        assertShown("1 پزشک", "این دو محصول را تهیه کنید");

        driver.click(AHMADI);
        driver.untilText("داروهای توصیه شده");
        assertShown("فوق تخصص جراحی عروق", "مشاوره با پزشک");
        // The doctors' banner (banner/getList filter_by 1): one slide, opening its product.
        driver.until("the doctors' banner", 5000, () -> first(AppSlider.class).length == 1);
        clickable(first(AppSlider.class)).performClick();
        driver.untilScreen(ProductActivity.class);
        driver.untilText("ژل سیلیکونی ترمیم اسکار");
        driver.back();

        driver.click("داروهای توصیه شده");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("پانسمان فوم سیلیکونی");
        assertShown("محلول ضدعفونی پوویدون");
        assertNotShown("پانسمان هیدروکلوئید");
    }

    @Test
    public void myDoctorsAvatarOpensThePanelAsItsRowDoes()
    {
        open(REZA);
        driver.untilText("پزشکان من");
        // The avatar's own listener, not the row's, takes the click. A finger's tap could land
        // as the rows are rebuilt by the tab's second load, which drops the tap's click.
        driver.click("#65402636");
        driver.untilText("داروهای توصیه شده");
    }

    @Test
    public void aProfileShowsItsPackagesAndItsPortfolioPage()
    {
        open(SARA);
        driver.click("متخصص زخم و استومی");
        driver.untilText(AHMADI);
        driver.click(AHMADI);
        driver.untilScreen(TrainerActivity.class);
        driver.untilText("مشاوره کامل");
        assertShown("متخصص زخم و استومی", "بیش از پانزده سال سابقه", "مشاوره پایه", "90,000", "250,000");
        assertNotShown("مشاوره استومی");
        JsonObject filter = new JsonObject();
        filter.addProperty("search_by", "احمدی");
        assertEquals(1821, asUser("doctor/getList", filter).getAsJsonArray().get(0).getAsJsonObject()
                .get("doctor_views").getAsInt());

        driver.click("نمونه کارهای " + AHMADI);
        driver.untilScreen(AboutActivity.class);
        assertShown("نمونه کارهای پزشک");
        WebView page = first(WebView.class, true);
        assertNotNull(page);
        driver.until("the portfolio page", 5000,
                () -> "https://clinic.example/doctors/d1".equals(shadowOf(page).getLastLoadedUrl()));
    }

    /** The view a finger on the slide reaches: the one that listens. */
    private static View clickable(View view)
    {
        if (view.hasOnClickListeners())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
