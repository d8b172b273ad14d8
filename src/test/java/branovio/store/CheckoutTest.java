/*
 * Walks one store order from a product page through the basket, an address created on the way,
 * delivery time and invoice to the payment screen. It then reads the payment the server recorded
 * and checks it carries the product, the quantity, the amount and the chosen address.
 */
package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.AddressActivity;
import branovio.activity.BasketActivity;
import branovio.activity.PaymentActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Checkout in four steps, with an address added on the way. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends StoreBase
{
    @Test
    public void basketAddressDeliveryInvoiceThenPayment()
    {
        openStore();
        openProduct("مراقبت از زخم", "پانسمان فوم سیلیکونی ۱۰×۱۰");
        // Clicked twice, so the basket holds two of this product; the payment check at the end
        // expects product_quantity 2.
        driver.click("افزودن به سبد خرید");
        driver.click("افزودن به سبد خرید");
        driver.click("@ic_basket_product");
        driver.untilScreen(BasketActivity.class);
        driver.click("مرحله بعد (انتخاب آدرس)");
        // No address is saved for the signed-in user at this point, so the address step first
        // shows its empty message.
        driver.untilText("آدرسی در پروفایل شما ذخیره نشده است");

        driver.click("افزودن آدرس جدید");
        driver.untilScreen(AddressActivity.class);
        // A zone is passed, so the optional neighbourhood picker is used too; its title must reach
        // the payment as "Title":"منطقه ۳".
        addAddress("تهران", "تهران", "منطقه ۳", "تهران، خیابان ولیعصر، پلاک ۱۲");
        driver.untilText("آدرس های من");
        // Saving lands on the user's address list; back returns to the basket, whose address step
        // must now list the new address.
        driver.back();
        driver.untilScreen(BasketActivity.class);
        driver.untilText("تهران، خیابان ولیعصر، پلاک ۱۲");
        driver.click("تهران، خیابان ولیعصر، پلاک ۱۲");

        // This button stays dimmed while the delivery times load, so next waits for full opacity
        // before tapping it.
        next("مرحله بعد (زمان تحویل)");
        sees("انتخاب زمان تحویل", "ارسال با پیک", "ارسال در کمتر از 3 ساعت");
        driver.click("مرحله بعد (فاکتور سفارش)");
        sees("فاکتور نهایی", "پانسمان فوم سیلیکونی ۱۰×۱۰", "216,000 تومان");
        driver.click("پرداخت آنلاین");
        driver.untilScreen(PaymentActivity.class);

        String payment = server.payment(server.lastPaymentId());
        // These checks match substrings of the stored JSON, so they depend on the server's exact
        // key names and the absence of spaces around colons.
        assertTrue(payment, payment.contains("\"payment_type\":3") && payment.contains("\"payment_amount\":216000")
                && payment.contains("\"product_id\":\"p1\"") && payment.contains("\"product_quantity\":2")
                && payment.contains("\"address_description\":\"تهران، خیابان ولیعصر، پلاک ۱۲\"")
                && payment.contains("\"Title\":\"منطقه ۳\""));
        // The payment is only opened here and never paid, so it must not carry a paid flag yet.
        assertFalse(payment.contains("\"paid\""));
    }

    /** Fills the new-address form with choices from the raw lists and saves it. */
    void addAddress(String province, String city, String zone, String text)
    {
        driver.click("انتخاب استان");
        driver.click(province);
        driver.click("انتخاب شهر");
        driver.click(city);
        // With a null zone the neighbourhood picker is skipped and the address is saved without
        // one.
        if (zone != null)
        {
            driver.click("انتخاب محله");
            driver.click(zone);
        }
        driver.type("کد پستی 10 رقمی را بصورت عدد وارد نمایید", "1234567890");
        driver.type("متن آدرس پستی", text);
        // The save button can sit below the visible form, so it is scrolled into view before the
        // click.
        driver.reveal("ثبت آدرس");
        driver.click("ثبت آدرس");
    }
}
