/*
 * Feeds push messages into the app and checks where each one goes. A type "0" push with a title
 * and body raises the stored user's unread count, lights one footer dot and posts a notification,
 * with no broadcast. A push of another type posts a notification and sends the local PUSH
 * broadcast instead, which the receiver registered in setUp collects. A push without a body, or
 * one that arrives after the stored user is cleared, adds neither a notification nor a broadcast.
 */
package branovio.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import branovio.AppTest;
import branovio.Api;
import branovio.Driver;
import branovio.activity.LaunchActivity;
import branovio.activity.MainActivity;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.text.AppText;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the inbox count for this app's type, otherwise the PUSH broadcast. */
public class PushTest extends AppTest
{
    /**
     * Intents caught by the local broadcast receiver, in arrival order. JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<Intent> pushes = new ArrayList<>();

    @Before
    public void setUp()
    {
        driver.signIn("09121234567", "سارا محمدی");
        // The welcome message read, so the inbox starts with nothing unread.
        Api api = BaseActivity.oracle(RuntimeEnvironment.getApplication(), Api.class);
        // Marks all messages read through the API before the app is launched, so the first home
        // load already sees zero unread.
        driver.call(cb -> api.readAllMessage((ResultClass) cb));
        // The launch screen leads on to home; setUp waits for home before it registers the
        // receiver.
        driver.start(LaunchActivity.class);
        driver.untilScreen(MainActivity.class);
        // Registered with the application's local broadcast manager on the action string the app
        // uses for non-inbox pushes.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                pushes.add(intent);
            }
        }, new IntentFilter("BaseActivity.PUSH"));
    }

    /** The red dots on the footer's tabs that are showing. */
    static int footerDots(Driver driver)
    {
        // The footer is found first so that only dots inside it are counted. A dot is any visible
        // AppText whose background is a ShapeDrawable.
        View footer = Views.first(driver.top().getWindow().getDecorView(), AppFooter.class);
        return Views.all(footer, AppText.class, view -> view.getBackground() instanceof ShapeDrawable).size();
    }

    private void push(String title, String body, String type)
    {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("title", title);
        data.put("type", type);
        // The body key is left out entirely when the body is null, which lets a test send a push
        // without a body.
        if (body != null)
            data.put("body", body);
        driver.push(data);
    }

    private List<Notification> notifications()
    {
        // Robolectric's shadow keeps every notification posted to the manager, so the size is the
        // total since the test began.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void anInboxPushCountsUnreadAndNotifies()
    {
        assertEquals(0, footerDots(driver));
        push("پیام مدیریت", "نوبت شما تایید شد", "0");
        assertEquals(1, (int) UserInstance.getUser(RuntimeEnvironment.getApplication()).getUnreadMessages());
        assertEquals(1, footerDots(driver));
        assertEquals(1, notifications().size());
        assertEquals("پیام مدیریت", shadowOf(notifications().get(0)).getContentTitle());
        assertEquals("نوبت شما تایید شد", shadowOf(notifications().get(0)).getContentText());
        assertEquals(0, pushes.size());
    }

    @Test
    public void otherPushesGoToThePushBroadcastAndIncompleteOnesAreDropped()
    {
        push("پزشک", "پاسخ پزشک رسید", "2");
        assertEquals(0, (int) UserInstance.getUser(RuntimeEnvironment.getApplication()).getUnreadMessages());
        assertEquals(0, footerDots(driver));
        assertEquals(1, notifications().size());
        assertEquals(1, pushes.size());
        assertEquals("پزشک", pushes.get(0).getStringExtra("title"));
        // The push's body reaches the broadcast under the "message" extra, not under "body".
        assertEquals("پاسخ پزشک رسید", pushes.get(0).getStringExtra("message"));

        // Neither this push without a body nor the next one, sent after the stored user is set to
        // null, adds a notification or a broadcast.
        push("پزشک", null, "0");
        UserInstance.setUser(null, RuntimeEnvironment.getApplication());
        push("پزشک", "پاسخ", "0");
        assertEquals(1, notifications().size());
        assertEquals(1, pushes.size());
    }
}
