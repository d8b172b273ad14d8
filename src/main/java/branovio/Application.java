/*
 * Sets up the app process: it keeps a static handle to itself, installs the iOS emoji set, and
 * registers one receiver that maps three action strings onto the shared player. Pause and play
 * toggle play-when-ready. Exit releases the player and then rebroadcasts the action locally.
 * MultiDex is installed when the base context is attached, which happens before onCreate.
 */
package branovio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import branovio.instance.PlayerInstance;
import branovio.lib.BaseApplication;

public class Application extends BaseApplication {

    /**
     * One Gson instance is shared by the whole app and is created when the class loads.
     */
    public static final Gson GSON = new Gson();

    public static final String ACTION_EXIT = "ACTION_EXIT";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_PLAY = "ACTION_PLAY";

    private static BaseApplication instance;

    /**
     * Always false here, so the check in onCreate always calls initMatrix.
     */
    public static boolean isTrainer() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set right after super.onCreate, so getInstance returns null until then.
        instance = this;
        EmojiManager.install(new IosEmojiProvider());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_EXIT);
        filter.addAction(ACTION_PLAY);
        // Player controls sent from outside the app (e.g. the media notification)
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The null checks matter because switching on a null String throws a
                // NullPointerException.
                if (intent != null && intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case ACTION_PAUSE:
                            PlayerInstance.getInstance().setPlayWhenReady(false);
                            break;
                        case ACTION_EXIT:
                            PlayerInstance.getInstance().release(context);
                            // The player is released first. The same action then goes out through
                            // LocalBroadcastManager, which reaches only receivers inside this
                            // process.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_EXIT));
                            break;
                        case ACTION_PLAY:
                            PlayerInstance.getInstance().setPlayWhenReady(true);
                            break;
                    }
                }
            }
        }, filter);
        if (!isTrainer())
            initMatrix();
    }

    private void initMatrix() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Needs the base context already attached, so it follows super.attachBaseContext.
        MultiDex.install(this);
    }

    public static synchronized Context getInstance() {
        return instance;
    }

}
