package branovio.store;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import branovio.Api;
import branovio.Application;
import branovio.AppTest;
import branovio.activity.BasketActivity;
import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.activity.PaymentActivity;
import branovio.activity.ProductActivity;
import branovio.instance.AppInstance;
import branovio.instance.BasketInstance;
import branovio.lib.BaseActivity;
import branovio.model.Address;
import branovio.model.Filter;
import branovio.model.Payment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the store tests share: a stand-in of their own, the seed user signed in and the app's
 * process-wide basket and filter caches emptied as a fresh process has them.
 */
abstract class StoreBase extends AppTest
{
    static final String PHONE = "09121234567";


    @Before
    public void setUp()
    {
        BasketInstance.getInstance().getBasket().clear();
        AppInstance.getInstance().setCategories(null);
        AppInstance.getInstance().setBrands(null);
        driver.signIn(PHONE, "سارا محمدی");
    }

    /** The app started and its store tab open on the skin care tab. */
    void openStore()
    {
        driver.start(LaunchActivity.class);
        driver.untilScreen(MainActivity.class);
        driver.click("@footer_store");
        driver.untilText("ژل سیلیکونی ترمیم اسکار");
    }

    /** From the store page: a root category's tab, then one of its products, loaded. */
    void openProduct(String tab, String title)
    {
        driver.tap(tab);
        driver.untilText(title);
        driver.click(title);
        driver.untilScreen(ProductActivity.class);
        driver.untilText("دسته بندی");
    }

    /** The app's own Api, for asking the stand-in what it now holds. */
    Api api()
    {
        return BaseActivity.oracle(RuntimeEnvironment.getApplication(), Api.class);
    }

    String favorites()
    {
        return driver.call(callBack -> api().getFavorites(callBack, Filter.full()));
    }

    /** A saved address of the signed-in user, as the address screen would have made it. */
    void savedAddress(String json)
    {
        Address address = Application.GSON.fromJson(json, Address.class);
        driver.call(callBack -> api().createAddress(callBack, address));
    }

    static final String TEHRAN = "{\"record_province\":{\"ID\":1,\"Title\":\"تهران\"},"
            + "\"record_city\":{\"ID\":1,\"ProvincesID\":1,\"Title\":\"تهران\"},\"record_zone\":{\"Title\":\"منطقه ۳\"},"
            + "\"address_code\":\"1234567890\",\"address_description\":\"تهران، خیابان ولیعصر، پلاک ۱۲\"}";

    /** Taps a checkout step's button once it takes taps: it is dimmed while a list loads. */
    void next(String label)
    {
        driver.until("'" + label + "' to take taps", 5000,
                () -> ((View) driver.view(label).getParent()).getAlpha() == 1f);
        driver.click(label);
    }

    /** Lets this much time pass on the app's clock (its delayed posts), then settles. */
    void after(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        driver.settle();
    }

    /** From the open product page with the basket filled: the checkout steps up to the payment. */
    void checkout(String address)
    {
        driver.click("@ic_basket_product");
        driver.untilScreen(BasketActivity.class);
        driver.click("مرحله بعد (انتخاب آدرس)");
        driver.untilText(address);
        driver.click(address);
        next("مرحله بعد (زمان تحویل)");
        driver.click("مرحله بعد (فاکتور سفارش)");
        driver.click("پرداخت آنلاین");
        driver.untilScreen(PaymentActivity.class);
    }

    /** A payment made through the app's Api; paid (by the test) when asked, or unpaid. */
    void pay(String json, boolean paid)
    {
        Payment payment = Application.GSON.fromJson(json, Payment.class);
        driver.call(callBack -> api().createPayment(callBack, payment));
        if (paid)
            server.setPaid(server.lastPaymentId());
    }

    void sees(String... texts)
    {
        for (String text : texts)
            assertTrue("'" + text + "' on " + driver.screen() + ": " + driver.texts(),
                    driver.find(text, false) != null);
    }

    void seesNot(String... texts)
    {
        for (String text : texts)
            assertTrue("no '" + text + "' on " + driver.screen() + ": " + driver.texts(),
                    driver.find(text, false) == null);
    }
}
