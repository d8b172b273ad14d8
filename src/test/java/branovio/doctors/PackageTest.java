package branovio.doctors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import branovio.activity.CVActivity;
import branovio.activity.MainActivity;
import branovio.activity.PaymentActivity;
import branovio.activity.SelectActivity;
import branovio.activity.TrainerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Buying a consultation package from a doctor's profile (the package
 * sheet, CVActivity and its questionnaire, payment/create type 1, the wallet or the payment page,
 * then the profile), which opens the consultation.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageTest extends DoctorsBase
{
    private static final String REQUEST = "زخم پای دیابتی دارم";
    private static final String NOURI = "دکتر سپیده نوری";

    /** From the tab to the package sheet of one of the speciality's doctors. */
    private void sheet(String speciality, String doctor, String pack)
    {
        driver.click(speciality);
        driver.untilText(doctor);
        driver.click(doctor);
        driver.untilScreen(TrainerActivity.class);
        driver.untilText(pack);
        driver.tap(pack);
        driver.untilText("خرید بسته و شروع مشاوره");
        driver.type("شرح درخواست را وارد نمایید", REQUEST);
        assertShown(REQUEST.length() + "/120");
    }

    private JsonObject payment()
    {
        JsonObject filter = new JsonObject();
        filter.addProperty("sort_by", "des");
        JsonArray paid = asUser("payment/getTransactions", filter).getAsJsonArray();
        return paid.size() == 0 ? null : paid.get(0).getAsJsonObject();
    }

    private boolean consults(String doctorId)
    {
        for (JsonElement history : asUser("doctor/getMyDoctors", new JsonObject()).getAsJsonArray())
            if (history.getAsJsonObject().getAsJsonObject("doctor").get("doctor_id").getAsString().equals(doctorId))
                return true;
        return false;
    }

    @Test
    public void theWalletPaysAndTheConsultationOpensOnTheDoctorsPanel()
    {
        open(SARA);
        sheet("متخصص زخم و استومی", AHMADI, "مشاوره پایه");
        assertShown("300,000", "90,000");

        driver.click("خرید بسته و شروع مشاوره");
        // Doctor d1 is not of the questionnaire's speciality: the payment goes at once.
        driver.untilScreen(MainActivity.class);
        assertEquals("اشتراک پزشک با موفقیت و از طریق اعتبار خریداری شد", ShadowToast.getTextOfLatestToast());
        driver.untilText("داروهای توصیه شده");
        assertShown(AHMADI, "مشاوره با پزشک");

        assertEquals(210000, asUser("user/getProfile", new JsonObject()).getAsJsonObject().get("user_wallet").getAsInt());
        JsonObject payment = payment();
        assertEquals(1, payment.get("payment_type").getAsInt());
        assertEquals("pk11", payment.get("subPackage_id").getAsString());
        assertEquals(REQUEST, payment.getAsJsonObject("payment_detail").get("شرح درخواست بیمار").getAsString());
        assertTrue(consults("d1"));
    }

    @Test
    public void theQuestionnaireGoesWithThePaymentThatOnlyThePaidPageSettles()
    {
        open(REZA);
        sheet("مشاوره زخم، استومی و اسکار", NOURI, "مشاوره اولیه");
        driver.click("خرید بسته و شروع مشاوره");

        // d4's only speciality is the questionnaire's: three steps for a wound.
        driver.untilScreen(CVActivity.class);
        driver.untilText("مشکل چیست؟");
        driver.click("زخم");
        driver.untilText("مشکل شما در کدام بخش زیر است؟");
        driver.click("دیابتی");
        driver.untilText("چه مدت از زمان ایجاد زخم می گذرد؟");
        driver.type("بنویسید...", "سه ماه");
        NestedScrollView form = first(NestedScrollView.class);
        form.scrollTo(0, form.getChildAt(0).getHeight());
        driver.untilText("تایید و ادامه");
        driver.click("تایید و ادامه");

        // Reza's 50,000 do not cover 100,000: the payment page, which answers unpaid.
        driver.untilScreen(PaymentActivity.class);
        driver.untilText("متاسفانه پرداخت شما موفقیت آمیز نبود.");
        assertEquals(null, payment());
        assertFalse(consults("d4"));

        server.setPaid(server.lastPaymentId());
        driver.revisit();
        driver.untilText("پرداخت شما موفقیت آمیز بود.");
        JsonObject detail = payment().getAsJsonObject("payment_detail");
        assertEquals(REQUEST, detail.get("شرح درخواست بیمار").getAsString());
        assertEquals("زخم", detail.get("مشکل چیست؟").getAsString());
        assertEquals("دیابتی", detail.get("مشکل شما در کدام بخش زیر است؟").getAsString());
        assertEquals("سه ماه", detail.get("چه مدت از زمان ایجاد زخم می گذرد؟").getAsString());
        assertTrue(consults("d4"));
        assertEquals(50000, asUser("user/getProfile", new JsonObject()).getAsJsonObject().get("user_wallet").getAsInt());

        // The purchase closed the profile and the questionnaire; back on the tab, the new doctor.
        driver.click("بازگشت به صفحه اصلی");
        driver.untilScreen(SelectActivity.class);
        driver.back();
        driver.untilScreen(MainActivity.class);
        driver.untilText(NOURI);
        assertShown("مشاوره با پزشک");
    }

    @Test
    public void skippingTheQuestionsPaysAtOnceAndBackStepsThroughThem()
    {
        open(SARA);
        sheet("مشاوره زخم، استومی و اسکار", NOURI, "مشاوره اولیه");
        driver.click("خرید بسته و شروع مشاوره");
        driver.untilText("مشکل چیست؟");

        // A scar is asked on one page; back returns to the first question, and nothing is paid.
        driver.click("جای زخم ( اسکار)");
        driver.untilText("جای زخم مورد نظر بر اثر چه نوع زخمی ایجاد شده است؟");
        driver.type("شرح دهید...", "سوختگی");
        driver.back();
        driver.untilText("رد کردن سوالات");
        assertEquals(null, payment());

        driver.click("رد کردن سوالات");
        driver.untilScreen(MainActivity.class);
        driver.untilText(NOURI);
        JsonObject detail = payment().getAsJsonObject("payment_detail");
        assertEquals("رد کردن سوالات", detail.get("مشکل چیست؟").getAsString());
        // The answer left behind on the scar's page does not go with it.
        assertFalse(detail.has("جای زخم مورد نظر بر اثر چه نوع زخمی ایجاد شده است؟"));
        assertEquals(200000, asUser("user/getProfile", new JsonObject()).getAsJsonObject().get("user_wallet").getAsInt());
    }
}
