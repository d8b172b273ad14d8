/*
 * Receives Firebase push data messages, raises an unread-message counter on the stored user when
 * the message type matches the app's role, and posts a system notification that opens
 * LaunchActivity. It also keeps the device push token in UserInstance storage, both when Firebase
 * issues a new one and when check() asks for the current instance ID. Local broadcasts tell open
 * screens to refresh ("BaseActivity.UPDATE") or to show the push in-app ("BaseActivity.PUSH"). The
 * second broadcast is sent only when the counter was not raised.
 */
package branovio.lib.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import branovio.Application;
import branovio.R;
import branovio.activity.LaunchActivity;
import branovio.instance.UserInstance;
import branovio.lib.model.FirebaseToken;
import branovio.lib.util.Printer;
import branovio.model.User;

import java.util.Random;

@SuppressWarnings ("unused")
public class MessagingService extends FirebaseMessagingService
{
    // Reuses the app-wide Gson, which is used here only to log the raw data map.
    public static final Gson GSON = Application.GSON;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // Any exception below is logged and swallowed, and if it happens before notify() no
        // notification is posted.
        try
        {
            // Values come from the data payload, not the notification payload, so a push carrying
            // only a notification block yields nulls here.
            String message = remoteMessage.getData().get("body");
            String title = remoteMessage.getData().get("title");
            String type = remoteMessage.getData().get("type");

            User userTemp = UserInstance.getUser(this);

            Printer.print(GSON.toJson(remoteMessage.getData()));

            // If body, title or type is missing, or no user is stored, the message is dropped
            // without a notification.
            if (title == null || message == null || type == null || userTemp == null)
                return;

            boolean sent = false;
            // && binds tighter than ||, so this reads (trainer and type "1") or (non-trainer and
            // type "0"); for example, a trainer receiving type "0" skips the counter and instead
            // gets the PUSH broadcast below.
            if (Application.isTrainer() && type.equals(String.valueOf(1)) || !Application.isTrainer() &&
                    type.equals(String.valueOf(0)))
            {
                sent = true;
                // For trainers the count is kept on the user's getDoctor() object, otherwise on
                // the user itself.
                if (Application.isTrainer())
                    userTemp.getDoctor().setUnreadMessages(userTemp.getDoctor().getUnreadMessages() + 1);
                else
                    userTemp.setUnreadMessages(userTemp.getUnreadMessages() + 1);

                // The incremented user is saved before the UPDATE broadcast, so receivers reading
                // UserInstance see the new count.
                UserInstance.setUser(userTemp, this);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BaseActivity.UPDATE"));
            }

            try
            {
                // The channel id is the package name, matching the builder below; per Android,
                // re-creating an existing channel with its original values does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(getPackageName(),
                            "Application Service", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
            }
            catch (Throwable e)
            {
                // A channel failure is only logged, and posting the notification still proceeds.
                e.printStackTrace();
            }

            // Below Android O the channel-less constructor is used, because channels do not exist
            // there.
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    new NotificationCompat.Builder(this, getPackageName()) :
                    new NotificationCompat.Builder(this);

            builder.setTicker(message);
            builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
            builder.setContentTitle(title);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setContentText(message);
            // The Android vibration pattern starts with an off period: wait 200 ms, then vibrate
            // 50 ms.
            builder.setVibrate(new long[]{200, 50});
            builder.setOngoing(false);
            builder.setContentIntent(createPending());
            builder.setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The random id falls in 200..5199, so successive pushes normally stack rather than
            // replace each other; two equal draws would replace the earlier one.
            notificationManager.notify(new Random().nextInt(5000) + 200, builder.build());

            // The in-app PUSH broadcast goes only for messages that did not update the unread
            // counter.
            if (!sent)
            {
                Intent intent = new Intent("BaseActivity.PUSH");
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private PendingIntent createPending()
    {
        Intent intent = new Intent(this, LaunchActivity.class);
        // NEW_TASK is required to start an activity from a service context, and REORDER_TO_FRONT
        // brings an existing LaunchActivity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    // Firebase calls this when the token is created or rotated.
    @Override
    public void onNewToken(String token)
    {
        saveToken(this, token);
    }

    // Fetches the current token asynchronously and stores it when the task succeeds; failed tasks
    // are ignored, and the given context is held until the listener fires.
    public static void check(final Context context)
    {
        try
        {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                    {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task)
                        {
                            if (!task.isSuccessful())
                                return;

                            String token = task.getResult().getToken();
                            saveToken(context, token);
                        }
                    });
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    // Updates the stored FirebaseToken, creating one if none is stored yet; a null token leaves
    // storage untouched.
    private static void saveToken(Context context, String token)
    {
        if (token == null)
            return;

        FirebaseToken firebaseToken = UserInstance.getPushToken(context);
        if (firebaseToken == null)
            firebaseToken = new FirebaseToken();

        firebaseToken.setNewToken(token);
        UserInstance.setPushToken(context, firebaseToken);
    }
}
