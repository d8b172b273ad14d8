/*
 * Walks from launch to the transactions screen, opens the charge form and submits amounts, then
 * inspects the payment record the server stored. In the paid case, the test marks the payment paid
 * on the server and revisits the payment page. It then expects the success message and a reloaded
 * profile with the raised balance. The double-tap case relies on payment ids being consecutive
 * integers.
 */
package branovio.store;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.activity.PaymentActivity;
import branovio.activity.TransactionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Charging the wallet from the transactions screen, and the balance after a paid result. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends StoreBase
{
    private void openCharge()
    {
        driver.start(LaunchActivity.class);
        driver.untilScreen(MainActivity.class);
        driver.click("@footer_profile");
        driver.click("تراکنش ها");
        driver.untilScreen(TransactionActivity.class);
        driver.untilText("تراکنشی انجام نشده است");
        sees("اعتبار شما  300,000  تومان");
        driver.click("افزایش اعتبار");
        driver.untilText("اعتبار فعلی شما");
    }

    @Test
    public void paidChargeRaisesTheBalance()
    {
        openCharge();
        driver.type("مبلغ شارژ حساب (به تومان)", "50000");
        driver.click("افزایش اعتبار");
        driver.untilScreen(PaymentActivity.class);
        // The payment starts unpaid, so the first visit reports failure; only after setPaid does
        // the revisit succeed.
        driver.untilText("متاسفانه پرداخت شما موفقیت آمیز نبود.");
        String payment = server.payment(server.lastPaymentId());
        // The stored payment is a wallet charge, type 0, for the amount typed.
        assertTrue(payment, payment.contains("\"payment_type\":0") && payment.contains("\"payment_amount\":50000"));

        server.setPaid(server.lastPaymentId());
        driver.revisit();
        driver.untilText("اعتبار شما با موفقیت افزایش یافت.");
        driver.click("بازگشت به صفحه اصلی");
        driver.untilScreen(TransactionActivity.class);
        // The reloaded profile gives the new balance, and the charge is listed.
        driver.untilText("اعتبار شما  350,000  تومان");
        sees("افزایش اعتبار کیف پول", "50,000 تومان");
    }

    @Test
    public void anEmptyAmountIsRefusedAndADoubleTapPaysOnce()
    {
        openCharge();
        driver.click("افزایش اعتبار");
        // An empty amount is refused on the field itself, and no payment is created at all.
        assertEquals("مبلغ وارد شده معتبر نیست", ((android.widget.EditText) driver.view("مبلغ شارژ حساب (به تومان)")).getError().toString());
        assertNull(server.lastPaymentId());

        driver.type("مبلغ شارژ حساب (به تومان)", "20000");
        View button = driver.view("افزایش اعتبار");
        // Two clicks in a row on the same button must still create only one payment.
        button.performClick();
        button.performClick();
        driver.untilScreen(PaymentActivity.class);
        driver.settle();
        // Numeric ids make the id before the last one the duplicate a second click would have
        // created, so it must have no record.
        String before = String.valueOf(Integer.parseInt(server.lastPaymentId()) - 1);
        assertNull(server.payment(before));
    }
}
