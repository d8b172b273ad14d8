/*
 * Opens the compare screen from a product page and fills its second slot from the select screen's
 * list, then checks both products and their specs side by side. It then empties the first slot and
 * fills it again through the search box. The last check expects the two prices of the products now
 * shown.
 */
package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.CompareActivity;
import branovio.activity.SelectActivity;

/** Two products side by side, the second picked from a category or from search. */
@RunWith(RobolectricTestRunner.class)
public class CompareTest extends StoreBase
{
    @Test
    public void pickedProductsAreComparedKeyByKey()
    {
        openStore();
        openProduct("مراقبت از زخم", "پانسمان فوم سیلیکونی ۱۰×۱۰");
        driver.click("مقایسه محصول");
        driver.untilScreen(CompareActivity.class);
        driver.click("افزودن محصول");
        driver.untilScreen(SelectActivity.class);
        // The select list loads after the screen opens, so the wanted product must appear before
        // it can be clicked.
        driver.untilText("پانسمان هیدروکلوئید");
        driver.click("پانسمان هیدروکلوئید");
        driver.untilScreen(CompareActivity.class);
        sees("پانسمان فوم سیلیکونی ۱۰×۱۰", "پانسمان هیدروکلوئید", "ابعاد", "۱۰×۱۰ سانتی‌متر", "۱۵×۱۵ سانتی‌متر", "مدی‌پلاس", "درماکر");

        // One slot emptied and filled again from the search results.
        driver.click("@ic_dismiss");
        // Dismissing the first product removes its column, so its title must be gone before the
        // slot is refilled.
        seesNot("پانسمان فوم سیلیکونی ۱۰×۱۰");
        driver.click("افزودن محصول");
        driver.untilScreen(SelectActivity.class);
        driver.click("@ic_search");
        driver.type(null, "ژل");
        driver.untilText("ژل سیلیکونی ترمیم اسکار");
        driver.tap("ژل سیلیکونی ترمیم اسکار");
        driver.untilScreen(CompareActivity.class);
        // Both prices show, so the searched product took the emptied slot and the hydrocolloid
        // dressing kept its own.
        sees("ژل سیلیکونی ترمیم اسکار", "پانسمان هیدروکلوئید", "234,000 تومان", "85,000 تومان");
    }
}
