/*
 * Plays one video or audio item taken from AppInstance. onCreate bumps the local view count,
 * releases any running player, builds the PlayerView for the current orientation and listens for
 * an ACTION_EXIT local broadcast. Once the view is attached, checkAccess either locks the player
 * and opens the sign-in or subscribe panel, or unlocks it and loads the full model from the
 * server. updateUser repeats that check until access has been granted once. Non-audio media is
 * stopped on pause and released on finish and destroy, while audio is left running.
 */
package branovio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import branovio.R;
import branovio.instance.AppInstance;
import branovio.instance.PlayerInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.User;
import branovio.model.Video;
import branovio.model.VideoItem;
import branovio.view.PlayerView;

public class PlayerActivity extends BaseActivity {
    /**
     * Enums
     */
    public enum State {
        LOADING,
        PAUSED,
        PLAYING,
        FINISHED
    }

    /**
     * Models
     */
    public Video media;

    /**
     * Views
     */
    private PlayerView playerView;

    /**
     * Properties
     */
    private BroadcastReceiver exitBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_EXIT local broadcast closes this screen, and finish() then releases a
            // non-audio player.
            finish();
        }
    };

    /**
     * Becomes true only after checkAccess grants access and starts getModel, so later user updates
     * no longer re-run the check or reload the model.
     */
    private boolean init;

    @Override
    public void onCreate() {
        if (AppInstance.getInstance().getVideo() == null) {
            finish();
            return;
        }

        this.media = AppInstance.getInstance().getVideo();
        // The count is raised locally by one on every open, for example 10 becomes 11, before any
        // server data replaces media.
        this.media.setMedia_views(this.media.getMedia_views() + 1);
        // Result code 64 is set before anything else, so the caller receives it however the screen
        // closes.
        setResult(64);

        // Releasing first frees a player left over from an earlier screen before the new view is
        // built.
        PlayerInstance.getInstance().release(this);

        setFullScreenStatus();
        // The orientation is read before setContentView and passed to changeConfig, so the view
        // starts in the layout matching the current rotation.
        int config = getResources().getConfiguration().orientation;
        setStatusBarTextColor(true);
        setStatusColorResource(R.color.fade);

        setContentView();
        this.playerView.changeConfig(config);
        this.playerView.setAvatar(this.media.getMedia_poster());

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy; an early finish() above returns before
        // this line.
        localBroadcastManager.registerReceiver(exitBroadReceiver, new IntentFilter("ACTION_EXIT"));
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // Access is checked only once the view is attached, because a failed check opens a sliding
        // panel.
        checkAccess();
    }

    public int changeOrientation() {
        // Toggles the rotation and returns the requested one: portrait returns
        // ORIENTATION_LANDSCAPE, and landscape or any other value returns ORIENTATION_PORTRAIT.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public View createViewObject() {
        this.playerView = new PlayerView(this);
        return playerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards each rotation to the view so its layout follows the new orientation.
        if (newConfig != null) this.playerView.changeConfig(newConfig.orientation);
    }

    public void setScreenMode(boolean isKeepScreen) {
        try {
            // The keep-screen-on flag is set on the window's content view; any failure is printed
            // and ignored.
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

            if (contentView != null) {
                contentView.setKeepScreenOn(isKeepScreen);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only non-audio media is stopped when the screen loses focus, so audio keeps playing in
        // the background.
        if (media != null && !media.isAudio()) PlayerInstance.getInstance().stop(this);
    }

    @Override
    public void finish() {
        // finish and onDestroy both release non-audio media, so the player is freed on either exit
        // path.
        if (media != null && !media.isAudio()) PlayerInstance.getInstance().release(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (media != null && !media.isAudio()) PlayerInstance.getInstance().release(this);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(exitBroadReceiver);
        super.onDestroy();
    }

    /**
     * RestFull functions
     */
    private void getModel() {
        // The request filter carries only the current media id.
        Video filter = new Video();
        filter.setMedia_id(media.getMedia_id());

        context.oracle().getVideo(new ResultInterface() {
            @Override
            public void onBefore() {
                playerView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                VideoItem item = GSON.fromJson(result, VideoItem.class);
                if (item != null && item.getData() != null) {
                    // Parsed data replaces media and is pushed to the view; an empty or
                    // unparseable reply keeps the old media.
                    media = item.getData();
                    playerView.fetch(media);
                }

                // The indicator is hidden one second after any reply, even when nothing was
                // fetched.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                playerView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                playerView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getModel();
            }
        }, filter);
    }

    public void setToFavorite(final Video video) {
        Video filter = new Video();
        filter.setMedia_id(video.getMedia_id());

        context.oracle().setFavoriteVideo(new ResultInterface() {
            @Override
            public void onBefore() {
                playerView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                playerView.setRefreshing(false);
                // A missing stat or flag is treated as not favorite before toggling. Example: flag
                // null and 5 favorites gives flag true and 6; a true flag gives false and 4. The
                // change applies to the current media, not to the video argument.
                if (media.getStat() == null) media.setStat(new Video());
                if (media.getStat().getRecord_favorite() == null)
                    media.getStat().setRecord_favorite(false);
                media.getStat().setRecord_favorite(!media.getStat().getRecord_favorite());
                media.setMedia_favorites(media.getMedia_favorites() + (media.getStat().getRecord_favorite() ? 1 : -1));
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                playerView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                playerView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                setToFavorite(video);
            }
        }, filter);
    }

    /**
     * Public functions
     */
    public void mediaStateChanges(boolean playWhenReady, int playbackState) {
        // Player states: 1 idle, 2 buffering, 3 ready, 4 ended
        switch (playbackState) {
            default:
                break;
            // Idle shows paused, and ready shows playing only when playWhenReady is set; any other
            // state value leaves the view unchanged.
            case 1:
                this.playerView.setState(State.PAUSED);
                break;
            case 2:
                this.playerView.setState(State.LOADING);
                break;
            case 3:
                if (playWhenReady) {
                    this.playerView.setState(State.PLAYING);
                } else {
                    this.playerView.setState(State.PAUSED);
                }
                break;
            case 4:
                this.playerView.setState(State.FINISHED);
                break;
        }
    }

    @Override
    public void updateUser() {
        super.updateUser();

        // A user change, such as signing in, re-checks access only while the first check has not
        // yet succeeded.
        if (!init) checkAccess();
    }

    /**
     * Privates
     */
    private void checkAccess() {
        try {
            // Free media skips both checks. Paid media needs a stored user with remainSubscription
            // above zero; 0 or below counts as expired.
            if (!media.isFree()) {
                User user = UserInstance.getUser(context);
                if (user == null) {
                    if(this.playerView != null) this.playerView.setLock(true);

                    // The view is locked at once and the panel opens 500 ms later.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.showSliding(ViewManager.Type.SIGN);
                        }
                    }, 500);
                    return;
                }

                if (user.getRemainSubscription() <= 0) {
                    if(this.playerView != null) this.playerView.setLock(true);

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.showSliding(ViewManager.Type.SUBSCRIBE);
                        }
                    }, 500);
                    return;
                }
            }

            // Access granted: the view is unlocked, any open panel is collapsed, the full model is
            // requested, and init is set. Any exception here is printed and swallowed, leaving
            // init false.
            if(this.playerView != null) this.playerView.setLock(false);
            this.sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            getModel();
            init = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
