/*
 * Checks that the order list shows only paid store orders. A paid wallet charge and an unpaid
 * store order together leave the list empty. A paid two-line order then appears with its number,
 * lines, total and address.
 */
package branovio.store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.OrderListActivity;

/**
 * Order tracking. Nothing in the app opens OrderListActivity; started (as the system
 * would start a registered screen) it lists the user's paid store orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends StoreBase
{
    @Test
    public void paidOrdersAreListed()
    {
        pay("{\"payment_type\":0,\"payment_amount\":20000}", true);
        // payment_type 3 is a store order with lines and an address; this one is left unpaid.
        pay("{\"payment_type\":3,\"payment_detail\":[{\"product_id\":\"p3\",\"product_quantity\":1}],\"address\":" + TEHRAN + "}", false);
        driver.start(OrderListActivity.class);
        // Neither the paid wallet charge nor the unpaid order counts, so only the empty message
        // shows.
        driver.untilText("هنوز سفارشی در فروشگاه نمونه ایجاد نکرده اید");
        // Closing the list means the next start opens a new screen that loads the orders again.
        driver.back();

        pay("{\"payment_type\":3,\"payment_detail\":[{\"product_id\":\"p2\",\"product_quantity\":1},"
                + "{\"product_id\":\"p1\",\"product_quantity\":2}],\"address\":" + TEHRAN + "}", true);
        driver.start(OrderListActivity.class);
        driver.untilText("شماره سفارش:  " + server.lastPaymentId());
        // The total is 85,000 for the one hydrocolloid dressing plus 216,000 for the two foam
        // dressings, the prices the other store tests show: 301,000.
        sees("پیگیری سفارشات", "1 عدد پانسمان هیدروکلوئید", "2 عدد پانسمان فوم سیلیکونی ۱۰×۱۰", "301,000 تومان",
                "تهران، خیابان ولیعصر، پلاک ۱۲", "ثبت شده");
        // Neither the unpaid order's product nor the 20,000 wallet charge may appear among the
        // listed orders.
        seesNot("محلول ضدعفونی", "20,000", "هنوز سفارشی");
    }
}
