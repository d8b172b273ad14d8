package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.ProductActivity;
import branovio.instance.BasketInstance;
import branovio.model.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The browser step on the stand-in's payment page and the result link back. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends StoreBase
{
    @Test
    public void unpaidFailsThenPaidClearsTheBasket()
    {
        savedAddress(TEHRAN);
        openStore();
        openProduct("استومی", "کیسه استومی یک‌تکه");
        driver.click("افزودن به سبد خرید");
        driver.click("افزودن به سبد خرید");
        checkout("تهران، خیابان ولیعصر، پلاک ۱۲");

        // The payment page answers unpaid: the app shows the failure and keeps the basket.
        assertTrue(driver.external.get(0).getDataString().endsWith("/pay/" + server.lastPaymentId()));
        driver.untilText("متاسفانه پرداخت شما موفقیت آمیز نبود.");
        assertEquals(2, BasketInstance.getInstance().getAll());

        // Paid in the browser, the page sends the success link.
        server.setPaid(server.lastPaymentId());
        driver.revisit();
        driver.untilText("پرداخت شما موفقیت آمیز بود.");
        assertEquals(0, BasketInstance.getInstance().getAll());
        driver.click("بازگشت به صفحه اصلی");
        driver.untilScreen(ProductActivity.class);

        // The stock went with the order: one left is the handshake's reserve.
        Filter filter = new Filter();
        filter.setProduct_id("p4");
        String product = driver.call(callBack -> api().getProduct(callBack, filter));
        assertTrue(product, product.contains("\"product_quantity\":1"));
    }
}
