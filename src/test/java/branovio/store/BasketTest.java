/*
 * Opens a product, adds it until the stock runs out, then raises, lowers and removes it on the
 * basket screen. Each step is checked against the BasketInstance count and the displayed total,
 * which is the unit price times the quantity held.
 */
package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.BasketActivity;
import branovio.instance.BasketInstance;

import static org.junit.Assert.assertEquals;

/** The basket, within the stock the handshake's limit leaves. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest extends StoreBase
{
    @Test
    public void addCountUpAndDownAndRemove()
    {
        openStore();
        openProduct("استومی", "کیسه استومی یک‌تکه");
        // Three in stock, one held back by the handshake's limit: two can be had.
        for (int i = 0; i < 3; i++)
            driver.click("افزودن به سبد خرید");
        // The third click is refused, so the product shows the two-item limit and out of stock.
        sees("2 عدد از این محصول", "ناموجود");
        assertEquals(2, BasketInstance.getInstance().getAll());

        driver.click("@ic_basket_product");
        driver.untilScreen(BasketActivity.class);
        sees("کیسه استومی یک‌تکه", "630,000 تومان");
        // Adding at the limit changes nothing: the total stays at 2 × 315,000 = 630,000.
        driver.click("@ic_basket_add");
        sees("630,000 تومان");
        driver.click("@ic_basket_minus");
        // One fewer leaves a single item at 315,000.
        sees("315,000 تومان");
        driver.click("@ic_basket_add");
        sees("630,000 تومان");
        driver.click("@ic_basket_close");
        seesNot("کیسه استومی یک‌تکه", "تومان");
        // Removing the line empties the basket entirely.
        assertEquals(0, BasketInstance.getInstance().getAll());
    }
}
