/*
 * Plays one story video full-screen on black, with a centered spinner while loading and a thin top
 * bar that tracks playback. The activity reports player states through setState. That call lazily
 * binds the ExoPlayer that PlayerInstance returns for the model, shows or hides the bar, runs a 50
 * ms polling loop on repeatHandler while playing and finishes the activity when playback ends.
 * fetch must run first so that model is set before this binding. stop and resume block and
 * re-allow the polling through isClosed.
 */
package branovio.view;

import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import branovio.R;
import branovio.activity.PlayerActivity;
import branovio.activity.StoryActivity;
import branovio.instance.PlayerInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.params.RelativeParams;
import branovio.model.Media;
import branovio.model.Video;
import branovio.view.custom.AppVideoView;

import java.util.ArrayList;

public class StoryView extends BaseView<StoryActivity> {

    /**
     * Main-thread handler for repeatRunnable; every path that starts polling first removes pending
     * posts, so only one loop runs.
     */
    private Handler repeatHandler = new Handler();
    private Runnable repeatRunnable;
    private boolean isClosed;

    private ProgressBar progressBar;
    private AppVideoView player;
    private ProgressBar seekBar;

    /**
     * Set once getDetails has bound a player with a known positive duration; until then, each
     * setState call retries the binding.
     */
    private boolean initiated;
    private ExoPlayer exoPlayer;
    private Video model;
    private boolean repeat = false;

    public StoryView(final StoryActivity context) {
        super(context);

        repeatRunnable = new Runnable() {
            @Override
            public void run() {

                // Ends the loop without rescheduling once the activity reports it is closed.
                if (context.isClosed)
                    return;

                // Reschedules itself every 50 ms only while a player with positive duration is
                // bound and stop() has not been called; otherwise the chain ends.
                if (exoPlayer != null && exoPlayer.getDuration() > 0 && !isClosed) {
                    int current = (int) exoPlayer.getContentPosition();
                    // The position and the seekBar max are both in milliseconds, so a 60000 ms
                    // clip at 30000 ms shows the bar half filled.
                    seekBar.setProgress(current);
                    repeatHandler.postDelayed(this, 50);
                }
            }
        };

        setBackgroundColor(-16777216);

        addView(video());
        addView(progress());
        addView(progressBar());
    }

    private View progressBar() {

        progressBar = new ProgressBar(context);

        if (isMaterial)
            progressBar.setElevation(medium);

        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(RelativeParams.get(-2, -2, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return progressBar;
    }

    private View video() {

        player = new AppVideoView(context);
        player.setId(65402633);

        if (isMaterial)
            player.setElevation(tiny);

        player.setBackgroundResource(R.color.black);
        return player;
    }

    private View progress() {

        seekBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        if (isMaterial)
            seekBar.setElevation(margin);

        seekBar.setIndeterminate(false);
        // On Material builds the top margin adds the status bar height; the bar stays hidden until
        // the PLAYING state.
        seekBar.setLayoutParams(RelativeParams.get(-1, small, new int[]{0, medium + (isMaterial ? context.getStatusBarSize() : 0), 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_TOP}));
        seekBar.setVisibility(View.INVISIBLE);

        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setColor(context.parseColor(R.color.fade_white));

        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setColor(context.parseColor(R.color.colorAccent));
        // The ClipDrawable reveals the accent fill from the left in proportion to the progress
        // level, layered over the faded background.
        ClipDrawable progress = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, progress});
        seekBar.setProgressDrawable(layerDrawable);

        return seekBar;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
    }

    public void setState(PlayerActivity.State state) {

        if(!initiated) {
            getDetails();
        }

        // Any pending poll is cancelled before the new state is handled, so repeated PLAYING calls
        // don't stack parallel loops.
        repeatHandler.removeCallbacks(repeatRunnable);

        switch (state) {
            case LOADING:
                seekBar.setVisibility(View.INVISIBLE);
                break;

            case FINISHED:
                // Finishes the activity unless repeat is on and a player is bound.
                if (!repeat || exoPlayer == null)
                    context.finish();
                break;

            case PLAYING:
                seekBar.setVisibility(View.VISIBLE);
                repeatHandler.post(repeatRunnable);
                break;
        }
    }

    private void getDetails() {
        // Only a player reporting a positive duration is kept. A non-positive value, such as an
        // unknown duration, leaves initiated false, so the next state change retries.
        ExoPlayer p = PlayerInstance.getInstance().getPlayer(context, model);
        if(p != null) {
            long d = p.getDuration();
            if(d > 0) {
                exoPlayer = p;
                if(repeat)
                    p.setRepeatMode(Player.REPEAT_MODE_ONE);
                initiated = true;
                seekBar.setMax((int) d);
            }
        }
    }

    public void fetch(final Video model) {

        this.model = model;
        ArrayList<Media> list = this.model.getLinks();
        // Only the first link is played; an empty link list loads nothing.
        if (list.size() > 0) {
            Media m = list.get(0);
            player.fetch(model, this.model.getMedia_id(), m.getLink(), null, false, this.model.isAudio());
        }
    }

    public void stop() {
        isClosed = true;
        repeatHandler.removeCallbacks(repeatRunnable);
    }

    public void resume() {
        isClosed = false;
        // Restarts playback, but polling restarts only on the next setState(PLAYING).
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }
}
