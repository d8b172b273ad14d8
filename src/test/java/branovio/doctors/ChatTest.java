/*
 * Runs the consultation chat end to end against the test backend. It reaches the chat from the
 * doctors tab, sends a text and checks the stored post and the package's character count, and gets
 * the doctor's replies by push and by the periodic poll. It also uploads an image, a video and a
 * voice note, downloads the doctor's voice note and opens it through the file provider, steps
 * through search hits, and is refused what the package no longer allows. Server state is read back
 * through the user's API calls in posts and record, which use consultation h1 and doctor d1.
 */
package branovio.doctors;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branovio.activity.ChatActivity;
import branovio.activity.ImageSliderActivity;
import branovio.activity.RecordActivity;
import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.AppButton;
import branovio.view.ChatView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consultation's chat. Reza (u2) consults doctor d1 on package
 * "مشاوره کامل" (2,000 characters, 5 images, 3 voice notes, 1 video; 60 characters and an image
 * used).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends DoctorsBase
{
    /**
     * A message the doctor already has in the seeded consultation; tests wait for it to know the
     * history has loaded.
     */
    private static final String DOCTOR_TEXT = "این دو محصول را تهیه کنید";

    /** From the tab through my doctor's panel into the chat. */
    private void chat(String phone)
    {
        // From the user's doctors list, the doctor's panel offers the consultation button that
        // starts the chat screen.
        open(phone);
        driver.untilText("پزشکان من");
        driver.click(AHMADI);
        driver.untilText("مشاوره با پزشک");
        driver.click("مشاوره با پزشک");
        driver.untilScreen(ChatActivity.class);
    }

    private List<JsonObject> posts()
    {
        JsonObject filter = new JsonObject();
        filter.addProperty("record_id", "h1");
        List<JsonObject> posts = new ArrayList<>();
        // Every post of consultation h1 as the user sees it through consult/getAll, in the
        // server's order; the tests take the last one as the newest.
        for (JsonElement post : asUser("consult/getAll", filter).getAsJsonArray())
            posts.add(post.getAsJsonObject());
        return posts;
    }

    private JsonObject record()
    {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("doctor_id", "d1");
        // The first package record of doctor d1 from package/getStats, holding the used counts
        // record_character, record_image, record_video and record_voice.
        return asUser("package/getStats", doctor).getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void theChatShowsTheConsultationAndSendsATextAgainstThePackage()
    {
        chat(REZA);
        driver.untilText(DOCTOR_TEXT);
        assertShown(AHMADI, "مشاوره کامل");
        // The doctor's white text stands on a bubble of another colour.
        TextView said = (TextView) driver.view(DOCTOR_TEXT);
        View bubble = said;
        // Climbs from the text view to its first ancestor with a background, which is the message
        // bubble.
        while (bubble.getBackground() == null)
            bubble = (View) bubble.getParent();
        assertNotEquals(said.getCurrentTextColor(), ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor());
        // The suggested products are the panel's list, not a bubble of the chat.
        assertNotShown("فایل ویدیویی");

        String text = "پانسمان را امروز عوض کردم";
        driver.type("بنویسید ...", text);
        driver.click("@ic_insert_chat");
        driver.untilText(text);
        // The server is read only after the sent marker appears.
        driver.until("the stored message", 5000, () -> driver.find("@chat_sent", true) != null);
        assertShown(text);
        // posts() is called twice here, each call a fresh request; the last post is taken as the
        // one just sent.
        JsonObject sent = posts().get(posts().size() - 1);
        assertEquals(text, sent.get("post_message").getAsString());
        // post_owner 1 is the user's side; the loop below treats 0 as the doctor's.
        assertEquals(1, sent.get("post_owner").getAsInt());
        // The package already had 60 characters used, so the count grows by the text's length.
        assertEquals(60 + text.length(), record().get("record_character").getAsInt());
        // The doctor's messages count as read once the chat showed them.
        for (JsonObject post : posts())
            if (post.get("post_owner").getAsInt() == 0)
                assertEquals(1, post.get("post_status").getAsInt());

        // The package's usage, from the packs bar.
        driver.click("مشاوره کامل");
        driver.untilText("جزییات بسته مشاوره");
        // Left: 2000 − 60 − text length characters, 5 − 1 = 4 images, 3 voice notes and 1 video,
        // with one more item shown as unlimited.
        assertShown((2000 - 60 - text.length()) + " کاراکتر", "4 عدد", "3 عدد", "1 عدد", "نامحدود");
    }

    @Test
    public void theDoctorsRepliesComeOnAPushAndOnTheTimer()
    {
        chat(REZA);
        driver.untilText(DOCTOR_TEXT);
        // Once the first load's indicator is down (a poll while it shows is skipped).
        ChatView view = first(ChatView.class, true);
        // Polls the view's isRequesting flag so the timer check below starts with no request in
        // flight.
        driver.until("the first load", 5000, () -> !view.isRequesting);
        String doctor = doctorToken();

        // The doctor posts with the doctor's token, then a type "2" push carries the same text;
        // the reply must show within 3 s, without waiting for the timer.
        doctorSays(doctor, text("زخم را با سرم شستشو دهید"));
        Map<String, String> push = new HashMap<>();
        push.put("type", "2");
        push.put("title", AHMADI);
        push.put("body", "زخم را با سرم شستشو دهید");
        driver.push(push);
        driver.until("the reply on the push", 3000, () -> driver.find("زخم را با سرم شستشو دهید", false) != null);

        doctorSays(doctor, text("فردا عکس جدید بفرستید"));
        // With no push, the second reply is still not shown after 300 ms.
        driver.run(300);
        assertNotShown("فردا عکس جدید بفرستید");
        // Advancing the main looper's clock by 15 s lets the chat's timer fire and fetch the new
        // reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        driver.untilText("فردا عکس جدید بفرستید");
    }

    @Test
    public void anImageAVideoAndAVoiceNoteAreUploadedThenSent() throws IOException
    {
        chat(REZA);
        driver.untilText(DOCTOR_TEXT);
        int before = posts().size();

        // An 80×60 PNG is written to a temp file, so the stored width can later be checked as 80.
        File image = File.createTempFile("wound", ".png");
        try (FileOutputStream out = new FileOutputStream(image))
        {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        driver.click("@ic_attach");
        driver.untilText("بسته های مشاوره من");
        driver.click("ارسال تصویر");
        driver.pick(image);
        // Each upload is awaited on the server's post count, so the indexes counted from before
        // stay in send order.
        driver.until("the image", 10000, () -> posts().size() == before + 1);

        File video = File.createTempFile("wound", ".mp4");
        // Writes a short byte header to the .mp4 temp file; the test checks only that a video post
        // follows.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        driver.click("@ic_attach");
        driver.click("ارسال ویدیو");
        driver.pick(video);
        driver.untilText("فایل ویدیویی");

        driver.click("@ic_attach");
        driver.click("پیام صوتی");
        // The permission prompt is answered only when the recorder did not open straight away.
        if (!(driver.top() instanceof RecordActivity))
            driver.allow();
        driver.untilScreen(RecordActivity.class);
        driver.click("شروع ضبط");
        driver.click("پایان و ارسال");
        driver.untilScreen(ChatActivity.class);
        driver.untilText("فایل صوتی");

        // All three uploads are awaited on the server before their posts are read in send order.
        driver.until("the three posts", 10000, () -> posts().size() == before + 3);
        List<JsonObject> posts = posts();
        String[] types = {"IMAGE", "VIDEO", "AUDIO"};
        for (int i = 0; i < 3; i++)
        {
            JsonObject post = posts.get(before + i);
            // post_type is 1 for the image, 3 for the video and 2 for the voice note, while the
            // attachment's type field names them in the same send order.
            assertEquals(i == 0 ? 1 : i == 1 ? 3 : 2, post.get("post_type").getAsInt());
            JsonObject attachment = post.getAsJsonObject("post_attachment");
            assertEquals(types[i], attachment.get("type").getAsString());
            assertTrue(attachment.get("link").getAsString().startsWith(server.base() + "files/"));
        }
        // The stored image is fetched over HTTP and must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                get(posts.get(before).getAsJsonObject("post_attachment").get("link").getAsString()));
        assertEquals(80, posts.get(before).getAsJsonObject("post_attachment").get("width").getAsInt());
        JsonObject record = record();
        // The package started with one image used, so two after this upload; video and voice each
        // go to one.
        assertEquals(2, record.get("record_image").getAsInt());
        assertEquals(1, record.get("record_video").getAsInt());
        assertEquals(1, record.get("record_voice").getAsInt());

        // An image opens full screen, in the slider of the chat's images.
        driver.click("#65402636");
        driver.untilScreen(ImageSliderActivity.class);
        // The slider reads the tapped image's link from AppInstance's banner.
        assertTrue(AppInstance.getInstance().getBanner().getLink().startsWith(server.base() + "files/"));
    }

    @Test
    public void theDoctorsVoiceNoteDownloadsAndOpensThroughTheFileProvider() throws IOException
    {
        chat(REZA);
        driver.untilText("برای دانلود فایل لمس کنید");
        // Downloading asks for a permission first, which allow() grants.
        driver.click("برای دانلود فایل لمس کنید");
        driver.allow();
        driver.untilText("برای اجرا شدن فایل لمس کنید");

        driver.click("برای اجرا شدن فایل لمس کنید");
        Intent open = driver.external.get(driver.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://branovio.app.provider", open.getData().toString().substring(0, 31));
        assertTrue(open.getType().startsWith("audio/"));
        String link = server.base() + "files/dr-ahmadi-voice.wav";
        // The app's preferences map a key made of a fixed prefix followed by the link to the saved
        // file's path.
        String path = BaseActivity.db(RuntimeEnvironment.getApplication()).getString("som_dh" + link, null);
        assertTrue(path.endsWith("dr-ahmadi-voice.wav"));
        // The saved file must hold exactly the bytes the server serves.
        assertArrayEquals(get(link), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void theSearchStepsThroughTheMatchingMessages()
    {
        chat(REZA);
        driver.untilText(DOCTOR_TEXT);
        driver.click("@ic_search");
        driver.type("جست و جوی متن", "سلام");
        // Newest first: the doctor's greeting, then Reza's.
        driver.untilText("1/2");
        // The arrow rotated 90° steps to the second hit, and the one at 270° steps back to the
        // first.
        arrow(90).performClick();
        driver.untilText("2/2");
        arrow(270).performClick();
        driver.untilText("1/2");
        // A query with no hits shows no counter at all.
        driver.type("جست و جوی متن", "جراحی");
        assertEquals(null, driver.find("1/2", true));
        assertEquals(null, driver.find("1/1", true));
    }

    @Test
    public void whatThePackageNoLongerAllowsIsOfferedAgainOrRefused()
    {
        // Sara buys the basic package (no voice notes, 500 characters) from her wallet.
        buyBasicPackage();
        chat(SARA);
        driver.untilText("مشاوره پایه");

        driver.click("@ic_attach");
        driver.click("پیام صوتی");
        // Voice notes are not in the basic package, so choosing one offers the subscription
        // packages instead of the recorder.
        driver.untilText("مشاهده پکیج های اشتراک");
        assertShown("برای گفتگو با پزشک، یکی از بسته‌های مشاوره او را تهیه کنید.");
        driver.back();

        // More characters than are left: the stand-in refuses, nothing is stored.
        StringBuilder text = new StringBuilder();
        // Appends a four-character word until the text passes 500 characters, the basic package's
        // limit.
        while (text.length() <= 500)
            text.append("زخم ");
        driver.type("بنویسید ...", text.toString());
        driver.click("@ic_insert_chat");
        // The refusal comes as a shown message that back dismisses.
        driver.untilText("بسته مشاوره فعالی با اعتبار کافی برای این پیام ندارید");
        driver.back();

        driver.click("@ic_attach");
        driver.click("پیام صوتی");
        // Following the offer opens the screen of the doctor's packages, where the full package is
        // listed.
        driver.click("مشاهده پکیج های اشتراک");
        driver.untilText("مشاوره کامل");
        assertEquals("TrainerActivity", driver.screen());
    }

    private AppButton arrow(float rotation)
    {
        // Collects every AppButton in the window, shown or not, then returns the first one that is
        // shown with the given rotation; it throws AssertionError if none is found.
        List<AppButton> found = new ArrayList<>();
        collect(driver.top().getWindow().getDecorView(), found);
        for (AppButton button : found)
            if (button.getRotation() == rotation && button.isShown())
                return button;
        throw new AssertionError("no arrow " + rotation);
    }

    private static void collect(android.view.View view, List<AppButton> found)
    {
        // Unlike Views.all, this walk ignores visibility and leaves the isShown check to the
        // caller.
        if (view instanceof AppButton)
            found.add((AppButton) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
    }

    private static byte[] get(String link) throws IOException
    {
        // Reads the whole response of a plain GET on the link; try-with-resources closes the
        // stream.
        try (InputStream in = new URL(link).openStream())
        {
            return in.readAllBytes();
        }
    }
}
