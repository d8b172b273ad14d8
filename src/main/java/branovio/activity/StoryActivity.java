/*
 * Plays one video full screen. onCreate makes the status bar transparent, releases the shared
 * player, builds StoryView and requests the video whose media id AppInstance holds; the parsed
 * result is handed to the view. Player state codes are mapped onto PlayerActivity states for the
 * view. On pause the view and shared player stop and on resume only the view resumes; finish and
 * onDestroy both stop the view and release the player.
 */
package branovio.activity;

import android.graphics.Color;
import android.view.View;

import branovio.instance.AppInstance;
import branovio.instance.PlayerInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Video;
import branovio.model.VideoItem;
import branovio.view.StoryView;

public class StoryActivity extends BaseActivity {

    private StoryView storyView;


    @Override
    public void onCreate() {
        // Any playback held by the shared player is released before the view is built.
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        PlayerInstance.getInstance().release(this);
        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        storyView = new StoryView(this);
        return storyView;
    }

    /**
     * Sets or clears keep-screen-on on the content view; errors are printed and ignored.
     */
    public void setScreenMode(boolean isShow) {
        try {
            View content = getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {
                content.setKeepScreenOn(isShow);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void sendRequest() {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                storyView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // A response without data skips fetch; either way the spinner is hidden one second
                // later.
                VideoItem item = GSON.fromJson(result, VideoItem.class);
                if (item != null && item.getData() != null) {
                    if (item.getData() != null) {
                        storyView.fetch(item.getData());
                    }
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        storyView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                showError(this, result);
                storyView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                storyView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        };
        Video video = new Video();
        // Only the media id of the video held in AppInstance is sent, and a retry reads it again.
        video.setMedia_id(AppInstance.getInstance().getVideo().getMedia_id());
        context.oracle().getVideo(resultInterface, video);
    }

    // state: 1 idle, 2 buffering, 3 ready, 4 ended
    public void mediaStateChanges(boolean playing, int state) {
        // State 3 is split by the playing flag. Any value other than 1 to 4 leaves the view state
        // unchanged.
        switch (state) {
            case 1:
                storyView.setState(PlayerActivity.State.PAUSED);
                break;
            case 2:
                storyView.setState(PlayerActivity.State.LOADING);
                break;
            case 3:
                if (playing) {
                    storyView.setState(PlayerActivity.State.PLAYING);
                } else {
                    storyView.setState(PlayerActivity.State.PAUSED);
                }
                break;
            case 4:
                storyView.setState(PlayerActivity.State.FINISHED);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both the view and the shared player; onResume only resumes the view.
        storyView.stop();
        PlayerInstance.getInstance().stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        storyView.resume();
    }

    @Override
    public void finish() {
        // Stops and releases the player before closing; onDestroy does the same when the activity
        // is destroyed without finish.
        storyView.stop();
        PlayerInstance.getInstance().release(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        storyView.stop();
        PlayerInstance.getInstance().release(this);
        super.onDestroy();
    }
}
