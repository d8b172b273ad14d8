/*
 * Walks the checkout chain from basket to address, delivery time, invoice and payment, using
 * StoreBase helpers and, where needed, an address saved beforehand. Each test checks a gate: an
 * empty basket is refused, an address must be picked, a postal fee is added outside Tehran, the
 * address form requires every field plus a Tehran zone, and the stock is checked again when
 * paying. Server state is read back through Api for addresses and through the server's payment
 * records.
 */
package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.AddressActivity;
import branovio.activity.BasketActivity;
import branovio.activity.MainActivity;
import branovio.activity.PaymentActivity;
import branovio.model.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The checkout's gates, the delivery cost outside Tehran, the address form's rules, the stock check. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest extends StoreBase
{
    /**
     * A saved address outside Tehran, with province and city objects, a ten-digit postal code and
     * a description; the tests click the description text to pick it.
     */
    static final String KASHAN = "{\"record_province\":{\"ID\":2,\"Title\":\"اصفهان\"},"
            + "\"record_city\":{\"ID\":5,\"ProvincesID\":2,\"Title\":\"کاشان\"},"
            + "\"address_code\":\"8731234567\",\"address_description\":\"کاشان، خیابان امیرکبیر، کوچه ۵\"}";

    @Test
    public void stepsNeedItemsAndAnAddressAndPostCostsOutsideTehran()
    {
        savedAddress(KASHAN);
        openStore();
        driver.click("@ic_basket");
        driver.untilScreen(BasketActivity.class);
        driver.click("مرحله بعد (انتخاب آدرس)");
        driver.untilText("سبد خرید شما خالی میباشد.");
        // The first click closes the empty-basket message, then back leaves the basket screen.
        driver.click("بازگشت");
        driver.back();
        driver.untilScreen(MainActivity.class);

        openProduct("مراقبت از زخم", "پانسمان فوم سیلیکونی ۱۰×۱۰");
        driver.click("افزودن به سبد خرید");
        driver.click("@ic_basket_product");
        driver.untilScreen(BasketActivity.class);
        driver.click("مرحله بعد (انتخاب آدرس)");
        driver.untilText("کاشان، خیابان امیرکبیر، کوچه ۵");
        // Moving on without picking an address only shows the prompt to choose one.
        next("مرحله بعد (زمان تحویل)");
        driver.untilText("آدرس پستی مورد نظر خود را انتخاب کنید.");
        driver.click("بازگشت");

        driver.click("کاشان، خیابان امیرکبیر، کوچه ۵");
        next("مرحله بعد (زمان تحویل)");
        // The 133,000 total is the 108,000 item plus the 25,000 postal fee charged outside Tehran.
        sees("ارسال با پست سفارشی", "هزینه ارسال به شهرهای مختلف 25,000 تومان", "133,000 تومان");
        driver.click("مرحله بعد (فاکتور سفارش)");
        sees("هزینه ارسال:    25,000 تومان", "ارسال با پیک:    ندارد", "هزینه کل:    133,000 تومان");
        driver.click("پرداخت آنلاین");
        driver.untilScreen(PaymentActivity.class);
        String payment = server.payment(server.lastPaymentId());
        // The payment sent to the server carries the same total, delivery included.
        assertTrue(payment, payment.contains("\"payment_amount\":133000"));
    }

    @Test
    public void theAddressFormWantsEveryFieldAndTehranAZone()
    {
        openStore();
        openProduct("مراقبت از زخم", "پانسمان فوم سیلیکونی ۱۰×۱۰");
        driver.click("افزودن به سبد خرید");
        driver.click("@ic_basket_product");
        driver.untilScreen(BasketActivity.class);
        driver.click("مرحله بعد (انتخاب آدرس)");
        driver.click("افزودن آدرس جدید");
        driver.untilScreen(AddressActivity.class);

        driver.click("انتخاب شهر");
        // The city picker refuses to open before a province is chosen.
        driver.untilText("لطفا ابتدا استان محل سکونت خود را انتخاب کنید");
        driver.click("بازگشت");
        driver.click("انتخاب استان");
        driver.click("تهران");
        driver.click("انتخاب شهر");
        driver.click("تهران");
        // A nine-digit postal code leaves the form incomplete.
        driver.type("کد پستی 10 رقمی را بصورت عدد وارد نمایید", "123456789");
        driver.type("متن آدرس پستی", "تهران، میدان ونک");
        driver.reveal("ثبت آدرس");
        driver.click("ثبت آدرس");
        driver.untilText("لطفا تمامی اطلاعات را تکمیل نمایید");
        driver.click("بازگشت");
        // Ten digits, but Tehran without its zone: nothing is saved.
        driver.type("کد پستی 10 رقمی را بصورت عدد وارد نمایید", "1234567890");
        driver.click("ثبت آدرس");
        // The server's list is still empty, so the form sent nothing.
        assertEquals("{\"data\":[]}", addresses());

        driver.click("انتخاب محله");
        driver.click("منطقه ۳");
        driver.click("ثبت آدرس");
        driver.untilText("آدرس های من");
        assertTrue(addresses().contains("میدان ونک"));
        // Closing the saved address deletes it, so the server's list is empty again.
        driver.click("@ic_basket_close");
        driver.untilText("آدرسی در پروفایل شما ذخیره نشده است");
        assertEquals("{\"data\":[]}", addresses());
    }

    private String addresses()
    {
        // Raw JSON of the signed user's addresses, fetched with Filter.full().
        return driver.call(callBack -> api().getAddresses(callBack, Filter.full()));
    }

    @Test
    public void anOrderBeyondTheStockIsRefused()
    {
        savedAddress(TEHRAN);
        openStore();
        openProduct("استومی", "کیسه استومی یک‌تکه");
        driver.click("افزودن به سبد خرید");
        driver.click("افزودن به سبد خرید");
        // Meanwhile another order takes two of the three.
        pay("{\"payment_type\":3,\"payment_detail\":[{\"product_id\":\"p4\",\"product_quantity\":2}],\"address\":" + TEHRAN + "}", true);
        driver.click("@ic_basket_product");
        driver.untilScreen(BasketActivity.class);
        driver.click("مرحله بعد (انتخاب آدرس)");
        driver.untilText("تهران، خیابان ولیعصر، پلاک ۱۲");
        driver.click("تهران، خیابان ولیعصر، پلاک ۱۲");
        next("مرحله بعد (زمان تحویل)");
        driver.click("مرحله بعد (فاکتور سفارش)");
        // The last payment id is recorded before paying; an unchanged id afterwards proves the
        // refusal created no payment and left the user on the basket.
        String paid = server.lastPaymentId();
        driver.click("پرداخت آنلاین");
        driver.untilText("موجودی «کیسه استومی یک‌تکه» کافی نیست");
        assertEquals(BasketActivity.class, driver.top().getClass());
        assertEquals(paid, server.lastPaymentId());
    }
}
