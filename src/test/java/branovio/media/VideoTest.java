/*
 * Signs a user in, opens the video tab and drives each video feature: a category's list, the
 * player's quality buttons, play, pause, seek and fullscreen, favourite and share, VIP videos
 * behind a subscription paid by the payment page or by the wallet, a story that closes at its end,
 * and a podcast that keeps playing under notification controls. Results are checked on screen and
 * also on the server, by fetching the video list through Api and reading counters such as
 * media_views and media_favorites. A payment becomes paid only through server.setPaid, which is
 * called from driver.inBrowser when the payment page opens.
 */
package branovio.media;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import branovio.Api;
import branovio.Application;
import branovio.AppTest;
import branovio.activity.MainActivity;
import branovio.activity.PaymentActivity;
import branovio.activity.PlayerActivity;
import branovio.activity.SelectActivity;
import branovio.activity.StoryActivity;
import branovio.instance.AppInstance;
import branovio.instance.PlayerInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.AppSlider;
import branovio.model.Filter;
import branovio.model.Video;
import me.relex.circleindicator.CircleIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The video tab and a category's videos, watching a video, a VIP video behind the subscription,
 * a story, and a podcast driven from its notification.
 */
public class VideoTest extends AppTest
{
    /**
     * This text serves both as the message to wait for and as the prefix of the button's longer
     * label, so subscribe() matches by startsWith rather than exact text.
     */
    private static final String SUBSCRIBE = "خرید اشتراک";

    private void videoTab(String phone, String name)
    {
        signedIn(phone, name);
        driver.click("@footer_video");
        driver.untilText("آموزش مراقبت");
    }

    /** Finds a video by its title with the tab's search and opens it. */
    private void open(String search, String title)
    {
        driver.click("@ic_search");
        driver.type(null, search);
        driver.untilText(title);
        driver.tap(title);
        driver.untilScreen(PlayerActivity.class);
    }

    /** A click on the sheet's button, whose label begins with the words the message also holds. */
    private void subscribe()
    {
        // If no button starts with the label, get() throws and the test fails; settle lets the
        // work started by the click run.
        driver.views(Button.class).stream().filter(button -> button.getText().toString().startsWith(SUBSCRIBE))
                .findFirst().get().performClick();
        driver.settle();
    }

    /**
     * Matches by substring, because shown labels can hold more than the searched words.
     */
    private boolean shown(String text)
    {
        return driver.texts().stream().anyMatch(shown -> shown.contains(text));
    }

    private Api api()
    {
        return BaseActivity.oracle(RuntimeEnvironment.getApplication(), Api.class);
    }

    /** The server's copy of a video, as media/getList gives it to the signed user. */
    private JsonElement video(String id)
    {
        // Fetches the full list as the signed user and scans its data array for a matching
        // media_id; a missing id fails the test through the AssertionError below.
        for (JsonElement video : JsonParser.parseString(driver.call(callBack -> api().getVideos(callBack, Filter.full())))
                .getAsJsonObject().getAsJsonArray("data"))
            if (video.getAsJsonObject().get("media_id").getAsString().equals(id))
                return video;
        throw new AssertionError("no video " + id);
    }

    private long position()
    {
        // Reads the position from the PlayerInstance singleton for the top screen, so a
        // BaseActivity must be on top when this is called.
        return PlayerInstance.getInstance().getProgress((BaseActivity) driver.top());
    }

    @Test
    public void videoTabAndACategory()
    {
        videoTab("09121234567", "سارا محمدی");
        assertTrue(shown("استوری‌ها"));
        // The slider of the most viewed has a dot per video.
        CircleIndicator dots = driver.views(CircleIndicator.class).stream()
                .filter(view -> view.getGlobalVisibleRect(new Rect())).findFirst().get();
        // Four dots means four videos in the slider. The visibility filter skips indicators that
        // are laid out but not on screen.
        assertEquals(4, dots.getChildCount());
        AppSlider slider = driver.views(AppSlider.class).stream()
                .filter(view -> view.getGlobalVisibleRect(new Rect())).findFirst().get();

        // The chevron at the end of the category's header opens its list.
        ViewGroup header = (ViewGroup) driver.view("آموزش مراقبت").getParent();
        // The chevron is the last child of the row that holds the category title.
        header.getChildAt(header.getChildCount() - 1).performClick();
        driver.untilScreen(SelectActivity.class);
        driver.untilText("06:40");
        // Each card shows its title under the poster.
        assertTrue(shown("آموزش تعویض پانسمان"));
        assertTrue(shown("18:05"));
        assertFalse(shown("00:30"));

        // Once its screen is closed, the slider no longer advances.
        driver.quit();
        // Records the page, advances the clock 12 seconds after the screen closed, and expects the
        // same page, which shows the auto-advance has stopped.
        int page = slider.getCurrentItem();
        driver.later(12000);
        assertEquals(page, slider.getCurrentItem());
    }

    @Test
    public void watchAVideo()
    {
        videoTab("09121234567", "سارا محمدی");
        driver.tap("06:40");
        driver.untilScreen(PlayerActivity.class);
        driver.untilText("720");
        assertTrue(shown("آموزش تعویض پانسمان") && shown("320") && shown("480"));
        assertEquals(1251, video("m1").getAsJsonObject().get("media_views").getAsInt());

        driver.untilText("@player_play_big");
        driver.click("@player_play_big");
        driver.untilText("@player_pause");
        driver.run(500);
        driver.click("@player_pause");
        driver.untilText("@player_play");
        long paused = position();
        // A positive position proves playback advanced; after another 500 ms while paused, the
        // position must not move.
        assertTrue(paused > 0);
        driver.run(500);
        assertEquals(paused, position());
        // Next jumps a tenth of the minute the stand-in's media lasts.
        driver.click("@player_next");
        // The check accepts a jump of more than 4 and at most 6 seconds past the paused position.
        assertTrue(position() > paused + 4000 && position() <= paused + 6000);

        driver.click("720");
        // The selected quality is drawn white, and the other qualities stay black.
        assertEquals(Color.WHITE, ((TextView) driver.view("720")).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) driver.view("320")).getCurrentTextColor());

        driver.click("@player_expand");
        // The rotation follows the expand click as the device would; in fullscreen the title is
        // hidden.
        driver.rotate();
        driver.untilText("@player_collapse");
        assertFalse(shown("آموزش تعویض پانسمان"));
        driver.click("@player_collapse");
        driver.rotate();
        driver.untilText("آموزش تعویض پانسمان");

        driver.click("@ic_favorite_border");
        // Waits until the outline heart is gone, meaning the filled one shows, before reading the
        // server's count.
        driver.until("the favourite", 5000, () -> driver.find("@ic_favorite_border", true) == null);
        assertEquals(65, video("m1").getAsJsonObject().get("media_favorites").getAsInt());
        assertTrue(driver.call(callBack -> api().getFavoriteVideos(callBack, Filter.full())).contains("\"m1\""));

        driver.click("@ic_share");
        Intent shared = driver.external.get(driver.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://clinic.example/video/m1", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aVipVideoPlaysAfterAPaidSubscription()
    {
        videoTab("09350000001", "نیما رضایی");
        open("استومی", "مراقبت کامل از استومی");
        driver.untilText(SUBSCRIBE);
        assertFalse(shown("480"));

        // The user pays on the payment page; the test's own call makes it paid.
        driver.inBrowser = () -> server.setPaid(server.lastPaymentId());
        subscribe();
        driver.untilScreen(PaymentActivity.class);
        driver.untilText("پرداخت شما موفقیت آمیز بود.");
        driver.back();
        driver.untilScreen(PlayerActivity.class);
        driver.untilText("1080");
        // Back in the player, the stored user now has subscription time left and the higher
        // quality is offered.
        assertTrue(UserInstance.getUser(RuntimeEnvironment.getApplication()).getRemainSubscription() > 0);
        driver.untilText("@player_play_big");
        driver.click("@player_play_big");
        driver.untilText("@player_pause");
    }

    @Test
    public void vipVideoForAGuestAnUnpaidPaymentAndTheWallet()
    {
        // A guest (no stored user: no screen leads here without one) gets the sign-in sheet,
        // whose back closes the player.
        UserInstance.setIntroduced(RuntimeEnvironment.getApplication());
        // The player is opened directly with video m2 read from the server, because no screen
        // reaches it without a user.
        AppInstance.getInstance().setVideo(Application.GSON.fromJson(video("m2"), Video.class));
        driver.start(PlayerActivity.class);
        driver.untilText("وارد حساب کاربری خود شوید");
        assertFalse(shown("480"));
        driver.click("بازگشت");
        // Back on the sheet finishes the player, and no activity is left.
        assertNull(driver.top());

        // Unpaid: the failure shows and the video stays locked.
        videoTab("09350000001", "نیما رضایی");
        open("استومی", "مراقبت کامل از استومی");
        driver.untilText(SUBSCRIBE);
        subscribe();
        driver.untilText("متاسفانه پرداخت شما موفقیت آمیز نبود.");
        driver.back();
        driver.untilScreen(PlayerActivity.class);
        // Gives the player time to refresh, then checks that the video is still locked without the
        // extra quality.
        driver.run(1500);
        assertTrue(shown(SUBSCRIBE));
        assertFalse(shown("480"));
        driver.quit();

        // The wallet covers it: no payment page, the video opens at once.
        videoTab("09121234567", "سارا محمدی");
        open("استومی", "مراقبت کامل از استومی");
        driver.untilText(SUBSCRIBE);
        // The count of outside intents must stay the same, proving no payment page opened. The
        // wallet drops from 300000 by the 49000 price.
        int pages = driver.external.size();
        subscribe();
        driver.untilText("1080");
        assertEquals(pages, driver.external.size());
        assertEquals(300000 - 49000, (long) UserInstance.getUser(RuntimeEnvironment.getApplication()).getUser_wallet());
    }

    @Test
    public void aStory()
    {
        videoTab("09121234567", "سارا محمدی");
        // Scrolls the stories row into view so its item can be tapped.
        driver.swipe("استوری‌ها", 0, -300);
        driver.tap("یک نکته: شستشوی زخم");
        driver.untilScreen(StoryActivity.class);
        // Picks the determinate bar, which is the story's progress, and ignores loading spinners.
        ProgressBar bar = driver.views(ProgressBar.class).stream()
                .filter(view -> !view.isIndeterminate()).findFirst().get();
        driver.until("the story to play", 5000, () -> bar.getProgress() > 0);
        assertEquals(2101, video("m4").getAsJsonObject().get("media_views").getAsInt());
        // At its end the story closes.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        driver.untilScreen(MainActivity.class);
    }

    @Test
    public void aPodcastInTheBackground()
    {
        videoTab("09121234567", "سارا محمدی");
        open("پادکست", "پادکست: زندگی با دیابت و زخم پا");
        driver.untilText("Podcast");
        driver.untilText("@player_play_big");
        driver.click("@player_play_big");
        // Notification texts include icon names in parentheses: a pause icon means the podcast is
        // playing, and a play icon means it is paused.
        driver.until("the notification", 5000, () -> driver.notificationTexts().contains("(@ic_pause)"));
        assertTrue(driver.notificationTexts().contains("پادکست: زندگی با دیابت و زخم پا"));

        // Out of the player it goes on playing, and the notification's controls drive it.
        driver.back();
        driver.untilScreen(MainActivity.class);
        assertTrue(driver.notificationTexts().contains("(@ic_pause)"));
        // Each tap on the function button flips play and pause, and the icon shown flips with it.
        driver.tapNotification("#notification_function");
        assertTrue(driver.notificationTexts().contains("(@ic_play_arrow)"));
        driver.tapNotification("#notification_function");
        assertTrue(driver.notificationTexts().contains("(@ic_pause)"));
        // Exit removes the notification. The later ACTION_PLAY broadcast must not bring it back.
        driver.tapNotification("#notification_exit");
        assertTrue(driver.notificationTexts().isEmpty());
        // Released: a later play has no player to start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Application.ACTION_PLAY));
        driver.settle();
        assertTrue(driver.notificationTexts().isEmpty());
    }

    @Test
    public void exitClosesThePlayerAVideoHasNoNotificationAndADoubleTapTogglesOnce()
    {
        videoTab("09121234567", "سارا محمدی");
        driver.tap("06:40");
        driver.untilScreen(PlayerActivity.class);
        driver.untilText("720");
        driver.untilText("@player_play_big");
        driver.click("@player_play_big");
        driver.untilText("@player_pause");
        // A plain video posts no notification while playing, unlike the podcast below.
        assertTrue(driver.notificationTexts().isEmpty());

        // A second tap while the first toggle is on its way is ignored.
        View heart = driver.view("@ic_favorite_border");
        // Climbs from the heart icon to the ancestor that holds the click listener.
        while (!heart.hasOnClickListeners())
            heart = (View) heart.getParent();
        // Two taps before the first toggle completes must leave the count at 65, the same as one
        // tap, and the heart filled.
        heart.performClick();
        heart.performClick();
        driver.settle();
        assertEquals(65, video("m1").getAsJsonObject().get("media_favorites").getAsInt());
        assertNull(driver.find("@ic_favorite_border", true));
        driver.back();

        driver.untilScreen(MainActivity.class);
        open("پادکست", "پادکست: زندگی با دیابت و زخم پا");
        driver.untilText("Podcast");
        driver.untilText("@player_play_big");
        driver.click("@player_play_big");
        driver.until("the notification", 5000, () -> !driver.notificationTexts().isEmpty());
        // Exit from the notification also closes the player and returns to the main screen.
        driver.tapNotification("#notification_exit");
        driver.untilScreen(MainActivity.class);
    }
}
