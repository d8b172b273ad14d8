/*
 * Drives the sign-in screen from a fresh launch. Each test first marks the intro as seen with no
 * user stored, so the launch screen leads to the sign screen. The test then fills the fields and
 * clicks the buttons by their labels, and reads the code the backend issued for a phone from the
 * test server. verify() finishes every successful flow. The assertions check what UserInstance
 * keeps afterwards: a token and the user's name on success, or no issued code and no token when
 * input is refused.
 */
package branovio.launch;

import org.junit.Before;
import org.junit.Test;

import branovio.AppTest;
import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.activity.SignActivity;
import branovio.instance.UserInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register, log in, verify and resend the code. */
public class SignTest extends AppTest
{
    @Before
    public void setUp()
    {
        UserInstance.setIntroduced(context);
        driver.start(LaunchActivity.class);
        driver.untilScreen(SignActivity.class);
    }

    /**
     * The code is read from the server at call time, so verify must come after the click that
     * requested it; typing with a null label fills the code entry of the confirm step.
     */
    private void verify(String phone)
    {
        driver.untilText("نهایی سازی");
        driver.type(null, server.codeFor(phone));
        driver.click("نهایی سازی");
        driver.untilScreen(MainActivity.class);
    }

    @Test
    public void registerThenVerifyEndsOnHomeWithTheTokenKept()
    {
        driver.type("نام و نام خانوادگی", "مریم کاظمی");
        driver.type("شماره موبایل", "09351112233");
        driver.click("ثبت نام");
        verify("09351112233");
        assertNotNull(UserInstance.getToken(context));
        assertEquals("مریم کاظمی", UserInstance.getUser(context).getUsername());
    }

    @Test
    public void logInWithAnExistingPhone()
    {
        driver.click("حساب کاربری دارم");
        driver.type("شماره موبایل", "09121234567");
        driver.click("ورود به حساب کاربری");
        verify("09121234567");
        assertEquals("سارا محمدی", UserInstance.getUser(context).getUsername());
    }

    @Test
    public void emptyFieldsAndWrongCodesAreRefused()
    {
        driver.click("ثبت نام");
        driver.untilText("حداقل نام و نام خانوادگی 4 حرف میباشد.");
        driver.type("نام و نام خانوادگی", "مریم کاظمی");
        driver.click("ثبت نام");
        driver.untilText("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
        // The form is refused on the client before any request, so the server holds no code for
        // this phone yet.
        assertNull(server.codeFor("09351112233"));

        driver.type("شماره موبایل", "09351112233");
        driver.click("ثبت نام");
        driver.untilText("نهایی سازی");
        // A two-digit code is rejected with a different message from the full-length wrong code
        // tried next.
        driver.type(null, "12");
        driver.click("نهایی سازی");
        driver.untilText("کد تایید صحیح نیست");
        String code = server.codeFor("09351112233");
        // Chooses a wrong code that can never match the real one: a real "0000" gets "1111", and
        // any other code, such as "4821", gets "0000".
        driver.type(null, code.equals("0000") ? "1111" : "0000");
        driver.click("نهایی سازی");
        driver.untilText("کد تایید وارد شده صحیح نیست");
        assertNull(UserInstance.getToken(context));
    }

    @Test
    public void theCodeCanBeSentAgainAfterTheCountdown()
    {
        driver.click("حساب کاربری دارم");
        driver.type("شماره موبایل", "09121234567");
        driver.click("ورود به حساب کاربری");
        driver.untilText("ثانیه تا ارسال مجدد");
        // Advances the clock 61 seconds, past the countdown that blocks a resend.
        driver.later(61000);
        String first = server.codeFor("09121234567");
        driver.click("ارسال مجدد کد تایید");
        driver.until("a new code", 10000, () -> server.codeFor("09121234567") != first);
        // After the resend the countdown text shows again; on failure the message lists every text
        // on screen.
        assertTrue(driver.texts().toString(), driver.find("ثانیه تا ارسال مجدد", false) != null);
        verify("09121234567");
    }
}
