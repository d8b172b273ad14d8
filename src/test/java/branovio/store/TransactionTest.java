package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.activity.TransactionActivity;

import static org.junit.Assert.assertTrue;

/** The transactions and the wallet balance. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest extends StoreBase
{
    @Test
    public void paidPaymentsAreListedWithTheBalance()
    {
        pay("{\"payment_type\":0,\"payment_amount\":20000}", true);
        pay("{\"payment_type\":3,\"payment_detail\":[{\"product_id\":\"p2\",\"product_quantity\":1}],\"address\":" + TEHRAN + "}", true);
        pay("{\"payment_type\":2}", false);
        pay("{\"payment_type\":0,\"payment_amount\":70000}", false);
        driver.start(LaunchActivity.class);
        driver.untilScreen(MainActivity.class);
        driver.click("@footer_profile");
        driver.click("تراکنش ها");
        driver.untilScreen(TransactionActivity.class);
        // Newest first: the subscription settled from the wallet, the order with its state, the
        // charge; the unpaid charge is not among them. The balance is the reloaded profile's.
        driver.untilText("اشتراک ماهیانه");
        sees("اعتبار شما  271,000  تومان", "49,000 تومان", "فروشگاه", "درخواست ثبت شد", "85,000 تومان",
                "پانسمان هیدروکلوئید ( 1 عدد )", "تهران، خیابان ولیعصر، پلاک ۱۲");
        assertTrue(driver.texts().indexOf("اشتراک") < driver.texts().indexOf("فروشگاه"));
        driver.reveal("20,000 تومان");
        sees("افزایش اعتبار کیف پول");
        seesNot("70,000");
    }
}
