/*
 * Drives the signed-in profile tab down two paths: the about page, checking the address its web
 * view loads and that the progress bar is gone after the page loads or after a failure and retry,
 * and the share screen, checking the send intent handed to the picked app. Screen changes are
 * awaited with untilScreen before the top activity's views are searched.
 */
package branovio.account;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;

import branovio.AppTest;
import branovio.activity.AboutActivity;
import branovio.activity.MainActivity;
import branovio.activity.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The about page on the handshake's link, and sharing the invite code to a picked app. */
public class AboutShareTest extends AppTest
{
    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
        driver.click("@footer_profile");
    }

    @Test
    public void aboutLoadsTheHandshakeLink()
    {
        driver.click("درباره ما");
        driver.untilScreen(AboutActivity.class);
        // shadowOf reports the last address handed to the web view, whether or not any page was
        // fetched.
        WebView web = (WebView) Views.all(driver.top().getWindow().getDecorView(), WebView.class, v -> true).get(0);
        assertEquals("https://clinic.example/about", shadowOf(web).getLastLoadedUrl());
        // loadPages finishes the page, so the zero count below shows that no ProgressBar is left
        // in the view tree.
        driver.loadPages();
        // The progress bar goes once the page is in.
        assertEquals(0, Views.all(driver.top().getWindow().getDecorView(), ProgressBar.class, v -> true).size());
        driver.back();
        driver.untilScreen(MainActivity.class);
    }

    @Test
    public void aFailedPageOffersARetry()
    {
        driver.click("درباره ما");
        driver.untilScreen(AboutActivity.class);
        // After failPages the retry button appears, and clicking it starts a load that loadPages
        // then finishes.
        driver.failPages();
        driver.click("تلاش مجدد");
        driver.loadPages();
        assertEquals(0, Views.all(driver.top().getWindow().getDecorView(), ProgressBar.class, v -> true).size());
    }

    @Test
    public void shareSendsTheInviteTextToThePickedApp()
    {
        // Two apps are installed so the share screen offers a choice; install returns the package
        // name, which is kept for Mail to match the sent intent's component.
        driver.install("Messenger");
        String mail = driver.install("Mail");
        driver.click("اشتراک گذاری");
        driver.untilScreen(ShareActivity.class);
        driver.click("Mail");
        // driver.external gathers intents handed to other apps in the order they were sent, so the
        // last entry is the one from the Mail click.
        Intent sent = driver.external.get(driver.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mail, sent.getComponent().getPackageName());
        assertEquals("برنامه کلینیک را نصب کنید و با کد معرف من اعتبار هدیه بگیرید: SARA21", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
