/*
 * A video tile that stacks a PlayerView, a poster ImageView, a tap-to-play overlay, a full-screen
 * button, a loading spinner and a row of quality chips inside one FrameLayout. The ExoPlayer comes
 * from the shared PlayerInstance. fetch prepares that player with an HTTP media source for a link,
 * and this view asks for playback only in forcePlay, which runs on an overlay tap or automatically
 * inside StoryActivity. setOptions builds the quality chips, and a tap on one restyles every chip
 * through tagMap and reports the choice to the caller's CallBack. changeConfig places the button
 * and chips for portrait or landscape, and the constructor runs it once for the current
 * orientation.
 */
package branovio.view.custom;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import branovio.R;
import branovio.activity.PlayerActivity;
import branovio.activity.StoryActivity;
import branovio.instance.PlayerInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Media;

import java.util.ArrayList;
import java.util.HashMap;

public class AppVideoView extends FrameLayout {
    private BaseActivity context;
    private ExoPlayer player;
    private PlayerView playerView;
    private ImageView imageView;
    private SpinKitView progressBar;
    /**
     * audio keeps the poster visible after playback starts. init makes the delayed overlay fade-in
     * run once per view. isLayoutGone becomes true once the overlay has faded out. lock makes
     * forcePlay do nothing.
     */
    private boolean audio, init, isLayoutGone, lock;
    /**
     * Raw URI from the last fetch; while it is null, forcePlay does nothing.
     */
    private String link;
    private FrameLayout layout;
    /**
     * Passed to PlayerInstance.getPlayer; it is still null when the constructor calls getPlayer,
     * because fetch has not run yet.
     */
    private Object model;
    private AppButton fullScreen;
    private LinearLayout types;
    /**
     * Maps each Media to its chip so that one click can restyle all chips; setOptions clears it
     * before rebuilding.
     */
    private HashMap<Media, AppText> tagMap = new HashMap<>();

    /**
     * Children are added bottom to top: player, poster, overlay, full-screen button, spinner,
     * chips. On material themes the elevations set in the builders also affect which view draws on
     * top.
     */
    public AppVideoView(BaseActivity context) {
        super(context);
        this.context = context;
        addView(playerView());
        addView(background());
        addView(playButton());
        addView(fullScreen());
        addView(progress());
        addView(types());

        player = PlayerInstance.getInstance().getPlayer(context, model);
        playerView.setPlayer(player);
        // The player starts paused; only forcePlay later sets play-when-ready to true.
        setController(false);
        changeConfig(getResources().getConfiguration().orientation);
    }

    public boolean isLayoutGone() {
        return isLayoutGone;
    }

    private View types() {
        types = new LinearLayout(context);
        types.setOrientation(LinearLayout.HORIZONTAL);
        if (context.isMaterial) types.setElevation(context.margin);
        return types;
    }

    /**
     * Builds one quality chip. Chip 0 gets a wider first margin and clicks itself after
     * attachment. onAttachedToWindow runs on every attach, so a chip that is re-attached clicks
     * itself again. Posting the click defers it until setOptions has finished its loop, so tagMap
     * already holds every chip when the click handler restyles them.
     */
    private View type(int counter, Media media, CallBack callBack) {
        AppText text = new AppText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // the first quality option is selected automatically
                if (counter == 0)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            performClick();
                        }
                    });
            }
        };
        text.setSingleLine();
        if (context.isMaterial) text.setElevation(context.tiny);
        text.setMaxLines(1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        text.setGravity(Gravity.CENTER);
        int margin = (counter == 0 ? context.medium : context.small);
        // Height is margin minus small. The first margin value is medium for the first chip and
        // small for the rest, so the row starts with a larger gap.
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, context.margin - context.small, new int[]{margin, context.small, context.small, context.small}, Gravity.CENTER_VERTICAL));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(context.margin);
        drawable.setColor(context.parseColor(R.color.white));
        text.setBackgroundDrawable(drawable);
        text.setTextColor(Color.BLACK);
        // The two spaces on each side widen the rounded pill around the quality label.
        text.setText("  " + media.getQuality() + "  ");
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every chip gets a fresh drawable. The chosen one gets the accent fill and white
                // text, and the rest go back to white fill and black text. The match uses ==, so
                // the chosen Media must be the same instance that was put in tagMap.
                for (Media media1 : tagMap.keySet()) {
                    AppText text = tagMap.get(media1);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(context.margin);
                    if (media1 == media) {
                        text.setTextColor(Color.WHITE);
                        drawable.setColor(context.parseColor(R.color.colorAccent));
                    } else {
                        text.setTextColor(Color.BLACK);
                        drawable.setColor(context.parseColor(R.color.white));
                    }
                    text.setBackgroundDrawable(drawable);
                }
                // The caller is told only after all chips are restyled.
                callBack.onSelectType(media);
            }
        });
        tagMap.put(media, text);
        return text;
    }

    public interface CallBack {
        void onSelectType(Media media);
    }

    /**
     * The poster sits above the player and hides it until forcePlay removes it, unless audio is
     * set.
     */
    private View background() {
        imageView = new ImageView(context);
        if (context.isMaterial) imageView.setElevation(context.line);
        imageView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Hidden until setRefreshing(true).
     */
    private View progress() {
        progressBar = new SpinKitView(context);
        progressBar.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (context.isMaterial) progressBar.setElevation(context.margin);
        progressBar.setColor(Color.WHITE);
        progressBar.setIndeterminateDrawable(new Wave());
        progressBar.setVisibility(GONE);
        return progressBar;
    }

    /**
     * Only PlayerActivity reacts to a tap. The button is hidden in StoryActivity, and its icon and
     * position come from changeConfig.
     */
    private View fullScreen() {
        fullScreen = new AppButton(context);
        if (context.isMaterial) fullScreen.setElevation(context.small);
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof PlayerActivity) {
                    ((PlayerActivity) context).changeOrientation();
                }
            }
        });
        if (context instanceof StoryActivity) {
            fullScreen.setVisibility(GONE);
        }
        return fullScreen;
    }

    /**
     * Full-size clickable overlay with a centred play icon. It starts GONE, and fetch fades it in
     * inside PlayerActivity only.
     */
    private View playButton() {
        layout = new FrameLayout(context);
        layout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundResource(context.selectableBackground());
        if (context.isMaterial) layout.setElevation(context.tiny);

        ImageView view = new ImageView(context);
        view.setLayoutParams(FrameParams.get(context.big + context.medium, context.big + context.medium, new int[]{0, context.small, 0, 0}, Gravity.CENTER));
        view.setImageResource(R.drawable.player_play_big);
        layout.addView(view);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forcePlay();
            }
        });
        layout.setVisibility(GONE);
        return layout;
    }

    /**
     * If the overlay is already gone, this only resumes playback. Otherwise it fades the overlay
     * up over 300 ms. Only when that animation ends does it hide the poster (unless audio), remove
     * the overlay, set isLayoutGone and start playback, so nothing plays during the fade.
     */
    public void forcePlay() {
        if (lock) return;
        if (link == null) return;
        if (isLayoutGone) {
            setController(true);
        } else {
            YoYo.with(Techniques.FadeOutUp).duration(300).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    if (audio) imageView.setVisibility(VISIBLE);
                    else imageView.setVisibility(GONE);
                    layout.setVisibility(GONE);
                    isLayoutGone = true;
                    setController(true);
                }
            }).playOn(layout);
        }
    }

    private View playerView() {
        playerView = new PlayerView(context);
        playerView.setForegroundGravity(Gravity.CENTER);
        playerView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (context instanceof PlayerActivity) {
            // FIT letterboxes the full frame in the player screen. ZOOM crops the video to fill
            // the tile everywhere else.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
        // The built-in controller and buffering indicator are off; this view uses its own overlay
        // and spinner.
        playerView.setShowBuffering(false);
        playerView.setUseController(false);
        return playerView;
    }

    /**
     * This does not touch controller UI. It toggles play-when-ready on the player through
     * PlayerInstance, and it prints and swallows any throwable so UI callers never crash here.
     */
    private void setController(boolean enabled) {
        try {
            PlayerInstance.getInstance().setPlayWhenReady(enabled, player);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideFullScreen() {
        if (fullScreen != null) fullScreen.setVisibility(GONE);
    }

    /**
     * Loads uri with Picasso and sets the bitmap as the PlayerView default artwork. A null uri is
     * ignored, and failed loads change nothing. setTag replaces any earlier tag on this view.
     */
    public void setImage(String uri) {
        if (uri == null) return;
        try {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        playerView.setDefaultArtwork(bitmap);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // keeps a strong reference so the target is not collected before loading ends
            setTag(target);
            Picasso.get().load(uri).into(target);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new state and loads prevImage into the poster with a black placeholder.
     */
    public void fetch(Object model, String image, String uri, String prevImage, boolean lock, boolean audio) {
        this.model = model;
        this.audio = audio;
        this.link = uri;
        this.lock = lock;
        context.loadImage(prevImage, imageView, R.color.black);
        // With no uri and no lock, it returns here: no player is prepared and the overlay state
        // stays as it was. A locked call with a null uri goes on, but it skips the prepare block.
        if (uri == null && !lock) return;
        DataSource.Factory mediaDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, getResources().getString(R.string.app_name)), new DefaultBandwidthMeter());
        if (link != null) {
            String videoLink = link;
            if (!link.startsWith("http")) videoLink = "http://" + link;
            Uri mp4VideoUri = Uri.parse(videoLink);
            ExoPlayer videoPlayer = PlayerInstance.getInstance().getPlayer(context, this.model);
            MediaSource videoSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mp4VideoUri);
            videoPlayer.prepare(videoSource);
        }
        // Resetting this makes the next forcePlay take the fade-out path again.
        isLayoutGone = false;
        // The first fetch in PlayerActivity waits 1500 ms and then fades the overlay in over 500
        // ms. Later fetches on the same view skip this.
        if (!init && context instanceof PlayerActivity) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(500).playOn(layout);
                }
            }, 1500);
            init = true;
        }
        // Stories start at once, but a locked fetch still stays stopped inside forcePlay.
        if (context instanceof StoryActivity) {
            forcePlay();
        }
    }

    public void setRefreshing(boolean refreshing) {
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /**
     * Binds the player field to the view again and forces a redraw and relayout.
     */
    public void invalidateView() {
        if (playerView != null) {
            playerView.setPlayer(player);
            playerView.invalidate();
            playerView.requestLayout();
        }
    }

    /**
     * Portrait puts the expand button at top-right and leaves the chips at the default top-left.
     * Landscape shows the collapse icon, moves the button down by toolbar_size plus the status bar
     * height on material themes, and moves the chips to bottom-right.
     */
    public void changeConfig(int orientation) {
        if (fullScreen != null && types != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, Gravity.TOP | Gravity.RIGHT));
                fullScreen.setImageResource(R.mipmap.player_expand);
                types.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                int size = 0;
                if (context.isMaterial) size = context.getStatusBarSize();
                fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, new int[]{0, context.toolbar_size + size, 0, 0}, Gravity.TOP | Gravity.RIGHT));
                fullScreen.setImageResource(R.mipmap.player_collapse);
                types.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, size, context.small, context.small}, Gravity.BOTTOM | Gravity.RIGHT));
            }
        }
    }

    /**
     * Changes only the poster image and leaves the player untouched.
     */
    public void fetch(String image) {
        context.loadImage(image, imageView, R.color.black);
    }

    /**
     * Old chips and map entries go first, so stale chips are not restyled. counter gives each chip
     * its index, so only the first is auto-selected. An empty list leaves no chips and never calls
     * callBack.
     */
    public void setOptions(ArrayList<Media> mediaList, CallBack callBack) {
        types.removeAllViews();
        tagMap.clear();
        int counter = 0;
        for (Media media : mediaList) {
            types.addView(type(counter, media, callBack));
            counter++;
        }
    }
}
