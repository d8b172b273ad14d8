/*
 * Keeps one ExoPlayer per screen class, lets only one of them play at a time, follows Android
 * audio focus, and shows a media notification with play, pause and exit buttons for audio items.
 * getPlayer creates a player keyed by the context's class simple name and attaches a state
 * listener. When a player starts, enablePlayer pauses every other player and requests audio focus
 * for it. checkNotifications then records the playing key as currentKey, updates the screen mode
 * and rebuilds the notification. stop pauses everything and release frees the players, and both
 * cancel the notification and give up focus.
 */
package branovio.instance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;

import branovio.Application;
import branovio.R;
import branovio.activity.PlayerActivity;
import branovio.activity.StoryActivity;
import branovio.lib.BaseActivity;
import branovio.model.Video;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PlayerInstance {
    private static final String TAG = "REST####";
    private static final PlayerInstance instance = new PlayerInstance();
    /**
     * Fixed id, so each notify replaces the one player notification and a single cancel removes
     * it.
     */
    private static final int NOTIFICATION_ID = 125;

    /**
     * Key of a player last found playing by checkNotifications, which keeps its old value when
     * nothing plays.
     */
    private String currentKey;
    /**
     * changed is set after a focus gain resumes playback, and it makes the next full focus loss be
     * skipped once. ignore is true while enablePlayer pauses the other players, so their listener
     * callbacks stop early instead of re-entering enablePlayer or checkNotifications.
     */
    private boolean changed, ignore;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * All maps below are keyed by the owning context's class simple name, so every instance of one
     * activity class shares one player and its state.
     */
    private HashMap<String, SimpleExoPlayer> playerHashMap = new HashMap<>();
    /**
     * Last playWhenReady value seen by the listener for each key.
     */
    private HashMap<String, Boolean> playerStateHashMap = new HashMap<>();
    /**
     * True when playback was paused by a transient focus loss and should resume on focus gain.
     */
    private HashMap<String, Boolean> pausedHashMap = new HashMap<>();
    /**
     * Item passed to getPlayer for each key, later used for the notification's description and
     * poster.
     */
    private HashMap<String, Object> objectHashMap = new HashMap<>();
    /**
     * Last playback state for each key, where -1 marks that the player just started and no state
     * callback has arrived since.
     */
    private HashMap<String, Integer> stateMap = new HashMap<>();

    public static PlayerInstance getInstance() {
        return instance;
    }

    private PlayerInstance() { }

    public ExoPlayer getPlayer(Context context, Object object) {
        if (this.playerHashMap == null) return null;

        // E.g. a PlayerActivity context gives the key PlayerActivity.
        final String key = context.getClass().getSimpleName();
        SimpleExoPlayer player = playerHashMap.get(key);

        // A null object leaves the earlier stored object for this key in place.
        if (object != null)
            objectHashMap.put(key, object);

        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context);
            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build());
            player.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // Every state change is forwarded to the activity first, even ones that repeat
                    // the previous playWhenReady.
                    if (context != null && context instanceof PlayerActivity) {
                        ((PlayerActivity) context).mediaStateChanges(playWhenReady, playbackState);
                    } else if (context != null && context instanceof StoryActivity) {
                        ((StoryActivity) context).mediaStateChanges(playWhenReady, playbackState);
                    }

                    stateMap.put(key, playbackState);

                    Boolean state = playerStateHashMap.get(key);

                    // Only a change of playWhenReady goes further, so plain playback-state changes
                    // end here.
                    if (state != null && state == playWhenReady)
                        return;

                    playerStateHashMap.put(key, playWhenReady);

                    // Returns during enablePlayer's loop, after the state has been recorded, so
                    // pausing the other players does not recurse into focus requests.
                    if (ignore) return;

                    // Starting playback sets the -1 sentinel and makes this player the only one
                    // left playing.
                    if (playWhenReady) {
                        stateMap.put(key, -1);
                        enablePlayer(key);
                    }

                    Object o = objectHashMap.get(key);
                    checkNotifications(context, o);
                }
            });

            playerHashMap.put(key, player);
        }

        // Fetched once from the first context, and enablePlayer skips focus handling until it is
        // set.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        return player;
    }

    private void enablePlayer(final String currentKey) {
        if (currentKey != null && playerHashMap != null) {
            ignore = true;

            for (String key : playerHashMap.keySet()) {
                SimpleExoPlayer player = playerHashMap.get(key);

                if (player != null && key != null && !currentKey.equals(key)) {
                    setPlayWhenReady(false, player);
                }
            }

            ignore = false;

            if (audioManager != null) {
                AudioManager.OnAudioFocusChangeListener previous = focusListener;
                // Each start registers a new listener bound to this key, so focus events act on
                // the player that started last.
                audioManager.requestAudioFocus(focusListener = new AudioManager.OnAudioFocusChangeListener() {
                                                   @Override
                                                   public void onAudioFocusChange(int focusChange) {
                                                       SimpleExoPlayer player = playerHashMap.get(currentKey);
                                                       Boolean paused = pausedHashMap.get(currentKey);
                                                       Boolean state = playerStateHashMap.get(currentKey);
                                                       Integer playbackState = stateMap.get(currentKey);

                                                       if (player == null) return;

                                                       switch (focusChange) {

                                                           case AudioManager.AUDIOFOCUS_GAIN:
                                                               // Resumes only a player that a transient loss
                                                               // paused, while a player paused in any other way
                                                               // stays paused because its paused flag is not true.
                                                               if (state != null && !state && paused != null && paused) {
                                                                   pausedHashMap.put(currentKey, false);
                                                                   setPlayWhenReady(true, player);
                                                                   changed = true;
                                                               }
                                                               break;
                                                           case AudioManager.AUDIOFOCUS_LOSS:
                                                               // a loss right after this player started playing is ignored once
                                                               if (changed || (playbackState != null && playbackState == -1)) {
                                                                   changed = false;
                                                                   // Overwriting the -1 sentinel means only the first
                                                                   // loss after a start is skipped, and a second loss
                                                                   // pauses the player.
                                                                   stateMap.put(currentKey, 0);
                                                                   return;
                                                               }

                                                               if (state != null && state) {
                                                                   setPlayWhenReady(false, player);
                                                               }

                                                               changed = false;
                                                               break;
                                                           case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                                           case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                                               // Example: a playing player with no flag is paused
                                                               // and flagged by a transient loss, and a later
                                                               // AUDIOFOCUS_GAIN resumes it. If it was already
                                                               // paused, the flag is cleared so a gain will not
                                                               // start it.
                                                               if (state != null && state && (paused == null || !paused)) {
                                                                   pausedHashMap.put(currentKey, true);
                                                                   setPlayWhenReady(false, player);
                                                               } else if (state != null && !state) {
                                                                   pausedHashMap.put(currentKey, false);
                                                               }
                                                               break;
                                                       }
                                                   }
                                               },
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                // The old listener is abandoned only after the new request, leaving just the
                // newest listener registered.
                if (previous != null) audioManager.abandonAudioFocus(previous);
            }
        }
    }

    private void abandonFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
        }
    }

    /**
     * Does nothing for a null player.
     */
    public void setPlayWhenReady(boolean playWhenReady, ExoPlayer player) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Acts on the player under currentKey, so it does nothing before checkNotifications has seen a
     * player playing.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playerHashMap == null || currentKey == null) return;

        for (String key : playerHashMap.keySet()) {
            SimpleExoPlayer player = playerHashMap.get(key);

            if (player != null && key != null && currentKey.equals(key)) {
                setPlayWhenReady(playWhenReady, player);
                return;
            }
        }
    }

    private void checkNotifications(Context context, Object object) {
        try {
            if (playerHashMap == null || context == null) return;

            boolean playWhenReady = false;
            int cnt = 0;

            // If several players are playing, currentKey ends as the last one in the map's
            // iteration order, and cnt counts every non-null player.
            for (String key : playerHashMap.keySet()) {
                ExoPlayer player = playerHashMap.get(key);

                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        currentKey = key;
                        playWhenReady = true;
                    }

                    cnt++;
                }
            }

            // The screen mode follows whether any player is playing, not only this context's
            // player.
            if (context instanceof PlayerActivity) {
                ((PlayerActivity) context).setScreenMode(playWhenReady);
            } else if (context instanceof StoryActivity) {
                ((StoryActivity) context).setScreenMode(playWhenReady);
            }

            // No notification is posted before any player has played, since currentKey is still
            // null.
            if (cnt != 0 && currentKey != null) {
                setNotification(playWhenReady, context, currentKey, object);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setNotification(boolean isPlaying, Context context, String key, Object object) {
        // Only audio Video items get a notification, and for anything else the last posted
        // notification is left as it is.
        if (context == null || key == null || object == null || !(object instanceof Video) || !((Video) object).isAudio())
            return;

        // Each update uses a fresh random channel id. On Android O and later every existing
        // channel of the app is deleted first, then a silent high-importance channel with this id
        // is created.
        String channelId = UUID.randomUUID().toString();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

                List<NotificationChannel> list = notificationManager.getNotificationChannels();

                for (NotificationChannel channel : list) {
                    if (channel != null && channel.getId() != null) {
                        notificationManager.deleteNotificationChannel(channel.getId());
                    }
                }

                NotificationChannel channel = new NotificationChannel(channelId,
                        "Notification Service",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                // The pattern is a single 0 ms step with vibration enabled, so the channel
                // produces no vibration.
                channel.setVibrationPattern(new long[]{0L});
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            // Before O there are no channels, so sound and vibration are silenced on the builder
            // itself.
            builder = new NotificationCompat.Builder(context);
            builder.setVibrate(new long[]{0L})
                    .setSound(null);
        }

        // Ongoing and not auto-cancelled, so it stays until cancel(NOTIFICATION_ID) in stop or
        // release.
        builder
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setOngoing(true)
                .setAutoCancel(false);

        Notification notification = builder.build();
        RemoteViews remoteViews = createCustomView(context, isPlaying, notification, object);
        // The custom layout replaces the default content view after building.
        notification.contentView = remoteViews;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private RemoteViews createCustomView(Context context, boolean isPlaying,
                                         final Notification notification, Object object) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

        // The button shows the action it sends: a pause icon and ACTION_PAUSE while playing, and a
        // play icon and ACTION_PLAY when not.
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.notification_function, R.drawable.ic_pause);
            remoteViews.setOnClickPendingIntent(R.id.notification_function, PendingIntent.getBroadcast(context, 0, new Intent("ACTION_PAUSE"), 0));
        } else {
            remoteViews.setImageViewResource(R.id.notification_function, R.drawable.ic_play_arrow);
            remoteViews.setOnClickPendingIntent(R.id.notification_function, PendingIntent.getBroadcast(context, 0, new Intent("ACTION_PLAY"), 0));
        }

        // All three PendingIntents use request code 0 but stay distinct because their Intent
        // actions differ.
        remoteViews.setOnClickPendingIntent(R.id.notification_exit, PendingIntent.getBroadcast(context, 0, new Intent("ACTION_EXIT"), 0));
        remoteViews.setTextViewText(R.id.notification_title, "Vitaloop");

        // The cast cannot fail because setNotification admits only Video objects.
        if (object != null && Application.getInstance() != null) {
            Video video = (Video) object;
            remoteViews.setTextViewText(R.id.notification_description, video.getMedia_title());

            // The poster loads asynchronously, and NotificationTarget puts the bitmap into the
            // image view and re-posts the notification under the same id when it arrives.
            Glide.with(Application.getInstance())
                    .asBitmap()
                    .load(video.getMedia_poster())
                    .into(new NotificationTarget(Application.getInstance(), R.id.notification_image, remoteViews, notification, NOTIFICATION_ID));
        }

        return remoteViews;
    }

    /**
     * Cancels the notification, releases every player, empties the player, state and pause maps,
     * then gives up focus. A later getPlayer builds a new player, while the objects and playback
     * states stored for each key are kept.
     */
    public void release(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            manager.cancel(NOTIFICATION_ID);

            Collection<SimpleExoPlayer> list = playerHashMap.values();

            for (ExoPlayer player : list) {
                if (player != null) {
                    player.release();
                }
            }

            playerStateHashMap.clear();
            playerHashMap.clear();
            pausedHashMap.clear();
            abandonFocus();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses every player without releasing it, so players and positions stay, while focus and the
     * notification are dropped.
     */
    public void stop(Context context) {
        try {
            Collection<SimpleExoPlayer> list = playerHashMap.values();

            for (ExoPlayer player : list) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            }

            abandonFocus();

            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            manager.cancel(NOTIFICATION_ID);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks the calling activity's player, found by the activity's class simple name, to a
     * position in milliseconds, and does nothing if that activity has no player.
     */
    public void setProgress(BaseActivity activity, long position) {
        try {
            String className = activity.getClass().getSimpleName();

            for (String key : playerHashMap.keySet()) {
                ExoPlayer player = playerHashMap.get(key);

                if (player != null && key != null && className != null && className.equals(key)) {
                    player.seekTo(position);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the activity has no player or the lookup throws.
     */
    public long getProgress(BaseActivity activity) {
        try {
            String className = activity.getClass().getSimpleName();

            for (String key : playerHashMap.keySet()) {
                ExoPlayer player = playerHashMap.get(key);

                if (player != null && key != null && className != null && className.equals(key)) {
                    return player.getCurrentPosition();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns false when the activity has no player, the same as for a paused one.
     */
    public boolean getPlayState(BaseActivity activity) {
        try {
            String className = activity.getClass().getSimpleName();

            for (String key : playerHashMap.keySet()) {
                ExoPlayer player = playerHashMap.get(key);

                if (player != null && key != null && className != null && className.equals(key)) {
                    return player.getPlayWhenReady();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
}
