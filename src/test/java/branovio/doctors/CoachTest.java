/*
 * Tests the doctor's dashboard, opened on doctor d1's own profile. The dashboard() helper logs the
 * doctor in through the Api and fetches the profile. It puts the profile's data into a User,
 * stores that user with UserInstance and starts DashboardActivity. The tests change footer pages
 * with page() and read the shown texts. One test buys a package first, so the patients and sales
 * include that purchase. The other checks that patient search filters the list, and that the
 * availability switch changes both the stored user and what doctor/getList returns.
 */
package branovio.doctors;

import android.content.Context;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import branovio.Api;
import branovio.Application;
import branovio.activity.DashboardActivity;
import branovio.activity.SignActivity;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.AppFooter;
import branovio.model.Auth;
import branovio.model.DoctorItem;
import branovio.model.User;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

/**
 * The coach screens of the other flavour (Application.isTrainer()
 * stays false, so this build never routes there) open on a doctor stored as LaunchActivity's
 * trainer branch stores it, on the stand-in's doctor/getProfile.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachTest extends DoctorsBase
{
    /** Signs doctor d1 in as the trainer's sign-in screen does, stores it and opens the dashboard. */
    private DashboardActivity dashboard()
    {
        Context app = RuntimeEnvironment.getApplication();
        Api api = BaseActivity.oracle(app, Api.class);
        Auth auth = new Auth();
        auth.setUsername("ahmadi");
        // The password goes out as the MD5 of the plain text, the same form doctorToken() in
        // DoctorsBase posts to doctor/login.
        auth.setPassword(SignActivity.MD5("doctor1234"));
        // The login is called before the profile request, and its answer is not read here.
        driver.call(callBack -> api.loginCoach(callBack, auth));
        // The profile answer is parsed with the app's own Gson into DoctorItem, and only its data
        // is kept.
        DoctorItem doctor = Application.GSON.fromJson(driver.call(api::getCoachProfile), DoctorItem.class);
        User user = new User();
        // Only the doctor part of the user is filled; the second test later reads the availability
        // flag from this stored doctor.
        user.setDoctor(doctor.getData());
        UserInstance.setUser(user, app);
        driver.start(DashboardActivity.class);
        // The wait comes before driver.top(), so the cast is made on the dashboard and not on a
        // screen still opening.
        driver.untilScreen(DashboardActivity.class);
        return (DashboardActivity) driver.top();
    }

    private void page(DashboardActivity dashboard, AppFooter.FooterItem item)
    {
        // Sets the footer page on the dashboard's doctorView directly instead of tapping the
        // footer, then settles the driver before the caller waits on text.
        dashboard.doctorView.setPage(item);
        driver.settle();
    }

    @Test
    public void theDashboardShowsThePatientsTheProfileAndTheFigures()
    {
        // Sara buys the doctor's basic package first: a second patient, 90,000 sold.
        buyBasicPackage();

        // The purchase is made before the dashboard opens, so its first load already counts the
        // second patient.
        DashboardActivity dashboard = dashboard();
        driver.untilText("رضا کریمی");
        assertShown("سارا محمدی", "این دو محصول را تهیه کنید", "مشاوره را شروع کنید");

        page(dashboard, AppFooter.FooterItem.COACH);
        driver.untilText(AHMADI);
        assertShown("فوق تخصص جراحی عروق", "پیام ها", "آمار مالی");

        page(dashboard, AppFooter.FooterItem.PLANS);
        driver.untilText("4.8 از 5");
        // Patients, the doctor's 80% of the 90,000 sold (all of it unpaid out), views, score.
        assertShown("72,000 تومان", "90,000 تومان", "1,820", "فعال هستم");
        // The short counts are looked up through driver.find, because assertShown's contains test
        // would let "2" pass on "72,000" alone.
        assertNotNull(driver.find("2", true));
        assertNotNull(driver.find("420", true));
    }

    @Test
    public void theAvailabilitySwitchAndThePatientSearchReachTheStandIn()
    {
        DashboardActivity dashboard = dashboard();
        driver.untilText("رضا کریمی");

        driver.click("@ic_search");
        driver.type("جستجوی بیماران ...", "رضا");
        driver.untilText("6 پیام ارسال شده");
        driver.type("جستجوی بیماران ...", "مریم");
        // The second query should match no patient; this polls for up to 5000 ms until the first
        // patient's message count is gone.
        driver.until("no patient", 5000, () -> driver.find("6 پیام ارسال شده", false) == null);
        driver.back();

        page(dashboard, AppFooter.FooterItem.COACH);
        driver.untilText("تغییر وضعیت فعالیت");
        // The first visible CompoundButton on the coach page is taken as the availability switch.
        CompoundButton available = first(CompoundButton.class);
        available.performClick();
        // Polls the stored user until its doctor's availability turns false.
        driver.until("the new state", 5000,
                () -> !UserInstance.getUser(RuntimeEnvironment.getApplication()).getDoctor().getDoctor_availability());
        // Filtering by the doctor's name puts d1 first in the list.
        JsonObject filter = new JsonObject();
        filter.addProperty("search_by", "احمدی");
        assertFalse(asUser("doctor/getList", filter).getAsJsonArray().get(0).getAsJsonObject()
                .get("doctor_availability").getAsBoolean());
        page(dashboard, AppFooter.FooterItem.PLANS);
        driver.untilText("غیرفعال هستم");
    }
}
