package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.MainActivity;
import branovio.activity.ProductActivity;
import branovio.activity.SelectActivity;

import static org.junit.Assert.assertFalse;

/** A product's details, its favourite mark on and off, and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest extends StoreBase
{
    @Test
    public void detailsFavouriteAndTheFavouritesList()
    {
        openStore();
        driver.click("ژل سیلیکونی ترمیم اسکار");
        driver.untilScreen(ProductActivity.class);
        // The server's copy adds the description, the specs and the price.
        driver.untilText("ژل سیلیکونی شفاف");
        sees("ترمیم اسکار", "درماکر", "۱۵ گرم", "260,000  234,000 تومان", "افزودن به سبد خرید");

        // The heart takes taps once the page has settled, a second after the load.
        after(1000);
        driver.click("@ic_favorite_border_gray");
        driver.until("the mark kept", 5000, () -> favorites().contains("\"p6\""));
        sees("@ic_favorite");
        driver.back();
        driver.untilScreen(MainActivity.class);

        driver.click("@ic_favorite");
        driver.untilScreen(SelectActivity.class);
        driver.untilText("ژل سیلیکونی ترمیم اسکار");
        sees("مورد علاقه ها");
        // Unmarked on its card, it leaves the list.
        driver.click("@ic_favorite");
        driver.until("the list emptied", 5000, () -> driver.find("ژل سیلیکونی ترمیم اسکار", false) == null);
        assertFalse(favorites().contains("\"p6\""));
    }
}
