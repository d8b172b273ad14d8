/*
 * Builds the whole media player screen in code and keeps its controls in step with a shared
 * ExoPlayer. The constructor stacks a background image, a dark fade, a scrolling column (title and
 * brief, video view, view and favorite counts, seek bar, time labels, button row, description),
 * the toolbar and a touch-blocking lock overlay. The activity drives it through setState,
 * changeConfig, fetch, setRefreshing and setLock. setState adopts the player from PlayerInstance
 * once it reports a positive duration. While playing, a one-second task moves the seek bar, whose
 * listener seeks the player and refreshes the time labels; the fromSeek and userSeek flags keep
 * these two directions from undoing each other.
 */
package branovio.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.exoplayer2.ExoPlayer;

import branovio.R;
import branovio.activity.PlayerActivity;
import branovio.instance.PlayerInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;
import branovio.model.Media;
import branovio.model.Video;
import branovio.view.custom.AppVideoView;
import branovio.view.custom.bubble.BubbleSeekBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds references to the views it builds so changeConfig, setIcons and the playback callbacks can
 * restyle them later without looking them up.
 */
public class PlayerView
        extends BaseView<PlayerActivity> {
    /**
     * Keys for the transport buttons in buttonMap and in the click switch; btn never assigns them
     * as view ids.
     */
    private static final int PLAY = 6487444;
    private static final int NEXT = 6487222;
    private static final int PRE = 6487333;
    private static final int REPEAT = 6487111;
    private static final int SHUFFLE = 6487000;
    /**
     * View ids read by the RelativeLayout BELOW rules, which chain the portrait column as header,
     * video, details, seek bar, labels, controller, description heading and description body.
     */
    private static final int videoViewID = 65402633;
    private static final int detailsID = 99666204;
    private static final int descriptionID = 654086;
    private static final int labelsID = 514514;
    private static final int controllerID = 697845;
    private static final int headerLayoutID = 51484514;
    private static final int titleId = 65403686;
    private static final int briefID = 514514;
    private static final int toolbarID = 99666201;
    private static final int seekBarLayoutID = 6661666;
    /**
     * Becomes true only after getDetails has found a player with a positive duration; fetch's type
     * callback clears it so the next setState looks the player up again.
     */
    public boolean initiated = false;
    private ImageView imageView;
    /**
     * -1 matches neither orientation constant, so the first changeConfig call always applies a
     * layout, and btn takes its portrait sizing branch during construction.
     */
    private int orientation = -1;
    private FrameLayout details;
    private LinearLayout headerLayout;
    private LinearLayout controller;
    private AppVideoView player;
    private FrameLayout seekBarLayout;
    private FrameLayout labels;
    private LinearLayout descriptionLayout;
    private BubbleSeekBar seekBar;
    private AppText hint;
    private AppText elapsing;
    private AppText remaining;
    /**
     * Set when the seek bar pushes a seek into the player, so the next timer tick skips one bar
     * update instead of pulling the thumb back to a position the seek has not reached yet.
     */
    private boolean fromSeek = false;
    /**
     * Set by skip right before a programmatic setProgress, so the change listener forwards that
     * progress to the player exactly like a drag.
     */
    private boolean userSeek = false;
    /**
     * Starts true, so a finished item restarts from zero until the repeat button turns it off.
     */
    private boolean repeat = true;
    private SpinKitView spinKitView;
    private Handler repeatHandler = new Handler();
    private HashMap<Integer, AppButton> buttonMap = new HashMap<>();
    private AppButton faveBtn;
    private boolean isRequesting;
    private ExoPlayer exoPlayer;
    /**
     * Last state from setState; setIcons reads it to choose the play button image, including when
     * only the orientation changes.
     */
    private PlayerActivity.State current_state = PlayerActivity.State.LOADING;
    private View lock;
    /**
     * Portrait video height, set in the constructor to a 16:9 height for the screen width minus
     * both side margins.
     */
    private int size;
    /**
     * Runs once a second while playing and moves the seek bar to the player position in whole
     * seconds. It stops on its own when the activity is closed, no player is held, or the duration
     * is not positive. setState removes it before any state change, so at most one chain of posts
     * runs.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (context.isClosed || exoPlayer == null || exoPlayer.getDuration() <= 0)
                return;

            if (!fromSeek) {
                // The content position is in milliseconds; for example 12,345 ms becomes progress
                // 12, and anything under 1000 ms becomes 0.
                int currentVideoTime = (int) exoPlayer.getContentPosition();
                seekBar.setProgress(currentVideoTime < 1000 ? 0 : currentVideoTime / 1000);
            } else
                fromSeek = false;
            // Reposts itself; only removeCallbacks in setState or one of the early returns above
            // ends the loop.
            repeatHandler.postDelayed(this, 1000);
        }
    };

    public PlayerView(PlayerActivity context) {
        super(context);
        orientation = -1;
        // For example, with dimen[0] = 1080 and medium = 32 the height is (1080 - 64) * 9 / 16 =
        // 571 after truncation.
        size = (int) ((dimen[0] - medium * 2) * 9f / 16f);
        // Children are added back to front: background, fade, content, toolbar, then lock on top
        // so it can cover everything when shown.
        addView(background());
        addView(fade());
        addView(list());
        addView(toolbar());
        addView(lock());
    }

    /**
     * Full-screen clickable view that absorbs touches while visible; setLock toggles it, and its
     * higher elevation keeps it above the toolbar on material devices.
     */
    private View lock() {
        lock = new View(context);
        lock.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lock.setClickable(true);
        lock.setBackgroundResource(context.selectableBackground());
        if (isMaterial) lock.setElevation(big);
        lock.setVisibility(View.GONE);
        return lock;
    }

    /**
     * Solid dark layer over the background image; its small elevation keeps it under the scrolling
     * content.
     */
    private View fade() {
        View fade = new View(context);
        fade.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fade.setBackgroundColor(Color.parseColor("#21283d"));
        if (isMaterial) fade.setElevation(line);
        return fade;
    }

    /**
     * Starts hidden; setAvatar loads an image into it.
     */
    private View background() {
        imageView = new AppCompatImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setVisibility(View.GONE);
        return imageView;
    }

    /**
     * Builds the scrolling column. Every child except the header is placed through BELOW or
     * ALIGN_PARENT_BOTTOM rules, so ids must be set before changeConfig applies those rules. The
     * description body is appended last and positions itself below the description heading.
     */
    private View list() {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (isMaterial) scrollView.setElevation(small);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.addView(headerLayout());
        layout.addView(videoContainer());
        layout.addView(details());
        layout.addView(seekBar());
        layout.addView(labels());
        layout.addView(controller());
        layout.addView(descriptionLayout());
        layout.addView(hint(false));
        scrollView.addView(layout);
        return scrollView;
    }

    /**
     * Row under the video holding the view count on the right and the favorite count on the left;
     * changeConfig hides it in landscape.
     */
    private View details() {
        details = new FrameLayout(context);
        details.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{small, 0, small, margin},
                new long[]{RelativeLayout.BELOW, videoViewID}));
        details.setId(detailsID);
        details.addView(detail(true));
        details.addView(detail(false));
        return details;
    }

    /**
     * views true gives the right-aligned view count with the visibility icon; false gives the
     * left-aligned favorite count with the red heart. Both numbers pass through
     * context.formatPrice and are read once, at construction.
     */
    private View detail(boolean views) {
        AppClickableText text = new AppClickableText(context, !views);
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}, (views ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        text.setIcon(margin, views ? R.drawable.ic_visibility : R.drawable.ic_favorite_red);
        text.setMaxLine(1);
        text.setText(context.formatPrice(views ? context.media.getMedia_views() : context.media.getMedia_favorites()));
        return text;
    }

    /**
     * Horizontal row of a weighted white line and a heading, placed below the button row in
     * portrait and hidden in landscape.
     */
    private View descriptionLayout() {
        descriptionLayout = new LinearLayout(context);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, 0, margin, 0},
                new long[]{RelativeLayout.BELOW, controllerID}));
        descriptionLayout.setId(descriptionID);
        descriptionLayout.addView(line());
        descriptionLayout.addView(hint(true));
        return descriptionLayout;
    }

    private View line() {
        View line = new View(context);
        // Zero width with weight 1 makes the line take all space the heading leaves free, centred
        // vertically beside it.
        line.setLayoutParams(LinearParams.get(0, this.line, 1, Gravity.CENTER_VERTICAL));
        line.setBackgroundColor(Color.WHITE);
        return line;
    }

    /**
     * extra true makes the one-line fixed heading inside descriptionLayout; false makes the long
     * description body, kept in the hint field so fetch and changeConfig can update or hide it.
     */
    private AppText hint(boolean extra) {
        AppText text = new AppText(context);
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        if (extra) {
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{medium, margin, 0, margin}, Gravity.CENTER_VERTICAL));
            text.setMaxLines(1);
            text.setText("توضیحات تکمیلی");
        } else {
            text.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{margin, 0, margin, margin}, new long[]{RelativeLayout.BELOW, descriptionID}));
            // Up to 1000 lines so a long description can extend the scrolling content.
            text.setMaxLines(1000);
            text.setText(context.media.getMedia_description());
            this.hint = text;
        }
        return text;
    }

    /**
     * Holds the elapsed label on the left and the remaining label on the right; changeConfig sets
     * its layout params for each orientation.
     */
    private View labels() {
        labels = new FrameLayout(context);
        if (isMaterial) labels.setElevation(medium);
        labels.setId(labelsID);
        labels.addView(label(true));
        labels.addView(label(false));
        return labels;
    }

    /**
     * Stores the created view in remaining or elapsing, which updateTexts fills with mm:ss
     * strings.
     */
    private View label(boolean remaining) {
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (remaining ? Gravity.RIGHT : Gravity.LEFT) |
                        Gravity.CENTER_VERTICAL));
        text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setMaxLines(1);
        if (remaining) this.remaining = text;
        else this.elapsing = text;
        return text;
    }

    /**
     * Button row framed by two spacers, with REPEAT, PRE, PLAY, NEXT and SHUFFLE between them;
     * setIcons later hides SHUFFLE.
     */
    private View controller() {
        controller = new LinearLayout(context);
        if (isMaterial) controller.setElevation(medium);
        controller.setOrientation(LinearLayout.HORIZONTAL);
        controller.setId(controllerID);
        controller.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                new long[]{RelativeLayout.BELOW, labelsID}));
        controller.addView(spaceH());
        controller.addView(btn(REPEAT));
        controller.addView(btn(PRE));
        controller.addView(btn(PLAY));
        controller.addView(btn(NEXT));
        controller.addView(btn(SHUFFLE));
        controller.addView(spaceH());
        return controller;
    }

    /**
     * Builds one button slot and registers the button in buttonMap under its key. Slot width
     * divides the screen so three wide slots (REPEAT, PLAY, SHUFFLE) and two narrow ones (PRE,
     * NEXT) add up to the full dimension. Portrait example with dimen[0] = 1080: wide = 1080 / 4.2
     * ≈ 257, narrow = (1080 - 771.4) / 2 ≈ 154.
     */
    private View btn(final int id) {
        FrameLayout layout = new FrameLayout(context);
        int d;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            d = (int) (id == PRE || id == NEXT ? (dimen[1] - (dimen[1] * 1f / 6f * 3f)) * 1f / 2f :
                    dimen[1] * 1f / 6f);
            // The slot takes the uncapped width; only the square button below is limited to the
            // bar height.
            layout.setLayoutParams(LinearParams.get(d, big, Gravity.CENTER_VERTICAL));
            if (d > big) d = big;
        } else {
            d = (int) (id == PRE || id == NEXT ? (dimen[0] - (dimen[0] * 1f / 4.2f * 3f)) * 1f / 2f :
                    dimen[0] * 1f / 4.2f);
            layout.setLayoutParams(LinearParams.get(d, toolbar_size, Gravity.CENTER_VERTICAL));
            // Clamps the button side to the row height, so with toolbar_size below 257 the wide
            // buttons become toolbar_size squares centred in their slots.
            if (d > toolbar_size) d = toolbar_size;
        }

        AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(d, d, Gravity.CENTER));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (id) {
                    case REPEAT:
                        // Alpha only reflects the flag; setState reads repeat when the item
                        // finishes.
                        repeat = !repeat;
                        if (repeat) button.setAlpha(1f);
                        else button.setAlpha(0.5f);
                        break;
                    case NEXT:
                        skip(true);
                        break;
                    case PRE:
                        skip(false);
                        break;
                    case PLAY:
                        // Does nothing until setState has adopted a player. When
                        // player.isLayoutGone() is true it toggles playWhenReady; otherwise it
                        // calls player.forcePlay().
                        if (exoPlayer == null) return;
                        else if (player.isLayoutGone())
                            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                        else player.forcePlay();
                        break;
                }
            }
        });
        layout.addView(button);

        // Only the play slot gets the loading spinner, layered over the button and shown or hidden
        // by setState.
        if (id == PLAY) {
            spinKitView = new SpinKitView(context);
            if (isMaterial) spinKitView.setElevation(margin);
            spinKitView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            spinKitView.setIndeterminateDrawable(new ThreeBounce());
            spinKitView.setColor(Color.WHITE);
            spinKitView.setScaleX(0.5f);
            spinKitView.setScaleY(0.5f);
            layout.addView(spinKitView);
        }
        buttonMap.put(id, button);
        return layout;
    }

    private View headerLayout() {
        headerLayout = new LinearLayout(context);
        headerLayout.setId(headerLayoutID);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // The top margin clears the toolbar, which is overlaid on the list, plus the status bar
        // height on material devices.
        headerLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, medium + toolbar_size +
                        (isMaterial ? context.getStatusBarSize() : 0), margin, margin}));
        headerLayout.addView(header(titleId));
        headerLayout.addView(header(briefID));

        return headerLayout;
    }

    /**
     * The video view; changeConfig assigns its layout params, so it has no size until the first
     * orientation is applied.
     */
    private View videoContainer() {
        player = new AppVideoView(context);
        player.setId(videoViewID);
        if (isMaterial) player.setElevation(tiny);
        player.setBackgroundResource(R.color.black);
        return player;
    }

    /**
     * titleId gives the bold 16dip title; any other id gives the 13dip brief. The id only picks
     * the style and is not assigned to the view.
     */
    private View header(int id) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(5);
        if (id == titleId) {
            text.bold();
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text.setText(context.media.getMedia_title());
        } else {
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            text.setText(context.media.getMedia_brief());
        }
        return text;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(toolbarID);
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                new int[]{0, isMaterial ? context.getStatusBarSize() : 0, 0, 0}));
        // The back button is placed on the right and uses a forward arrow with rotation reset to
        // 0.
        AppButton backButton = toolbar.setBackButton(Gravity.RIGHT);
        backButton.setRotation(0);
        backButton.setImageResource(R.drawable.ic_arrow_forward_white);
        // Favorite toggle. Guests are sent to the sign-in sheet, and clicks are ignored while a
        // request runs (isRequesting follows setRefreshing). Otherwise the icon is flipped at once
        // from the stored stat (favorited shows the border, anything else the red heart) before
        // setToFavorite sends the change.
        faveBtn = toolbar.setButton(R.color.transparent, Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInstance.isEmpty(context)) {
                    context.showSliding(ViewManager.Type.SIGN);
                    return;
                }
                if (isRequesting) return;
                faveBtn.setImageResource(context.media.getStat() != null && context.media.getStat().getRecord_favorite() != null &&
                        context.media.getStat().getRecord_favorite()
                                ? R.drawable.ic_favorite_border
                                : R.drawable.ic_favorite_red);
                context.setToFavorite(context.media);
            }
        });

        // Share button, passing the media's share value to the activity's share intent.
        toolbar.setButton(R.drawable.ic_share, Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.intentShare(context.media.getMedia_share());
            }
        });

        if (isMaterial) toolbar.setElevation(medium);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        return toolbar;
    }

    /**
     * Seek bar wrapped in a frame whose layout params changeConfig sets per orientation. Progress
     * is in whole seconds.
     */
    private View seekBar() {
        seekBarLayout = new FrameLayout(context);
        seekBarLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBarLayout.setId(seekBarLayoutID);
        if (isMaterial) seekBarLayout.setElevation(medium);
        seekBar = new BubbleSeekBar(context);
        seekBar.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Only user drags or skip-driven changes seek the player; changes from the
                // one-second timer just refresh the labels. Seeking converts seconds back to
                // milliseconds, for example 70 to 70,000.
                if (fromUser || userSeek)
                    if (exoPlayer != null) {
                        fromSeek = true;
                        userSeek = false;
                        exoPlayer.seekTo(progress * 1000L);
                    }
                updateTexts();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        // max starts at 1500 and is replaced by the media length in seconds once getDetails sees a
        // positive duration. A zero animation duration lets the timer's once-a-second updates jump
        // straight to the new value.
        seekBar.getConfigBuilder()
                .bubbleColor(parseColor(R.color.colorAccent))
                .bubbleTextColor(parseColor(R.color.white))
                .bubbleTextSize(14)
                .trackColor(parseColor(R.color.gray))
                .trackSize(tiny)
                .thumbColor(parseColor(R.color.colorAccent))
                .secondTrackSize(tiny)
                .animDuration(0)
                .touchToSeek()
                .max(1500)
                .min(0)
                .build();
        seekBarLayout.addView(seekBar);
        return seekBarLayout;
    }

    /**
     * Rearranges the screen for portrait or landscape and returns early when the orientation has
     * not changed. Portrait stacks the header, 16:9 video, details, seek bar, labels, buttons and
     * description. Landscape hides everything except the video, gives it a height of dimen[0]
     * (less the status bar on non-material devices), and pins the seek bar, labels and buttons to
     * the bottom over it. It ends by passing the orientation to the video view and restyling the
     * icons.
     */
    public void changeConfig(int orientation) {
        if (this.orientation == orientation) return;
        this.orientation = orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            seekBarLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{medium + small, 0,
                            medium + small, 0}, new long[]{RelativeLayout.BELOW, detailsID}));
            details.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            player.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, size,
                    new int[]{medium, medium, medium, medium}, new long[]{RelativeLayout.BELOW, headerLayoutID}));
            labels.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.BELOW, seekBarLayoutID}));
            controller.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                    new long[]{RelativeLayout.BELOW, labelsID}));
            controller.setBackgroundResource(R.color.transparent);
            descriptionLayout.setVisibility(View.VISIBLE);
            // Resets any minimum height the video view may have set for itself.
            player.setMinimumHeight(0);
            hint.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            seekBarLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, (int) (toolbar_size * 1.7f),
                    new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            details.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            player.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) dimen[0] - (isMaterial ? 0 : context.getStatusBarSize())));
            labels.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big + big + margin,
                    new int[]{margin + small, 0, margin + small, 0}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            controller.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big + margin,
                    new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            // In landscape the buttons sit over the video, so the row gets a gradient background
            // instead of the transparent portrait one.
            controller.setBackgroundResource(R.drawable.gradient_fade);
            descriptionLayout.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
        }
        player.changeConfig(orientation);
        setIcons();
    }

    /**
     * Sets image and scale for each registered button from orientation and current_state;
     * landscape uses smaller scales and the small play and pause images. Each key is handled on
     * its own, so the HashMap's iteration order has no effect.
     */
    private void setIcons() {
        for (int id : buttonMap.keySet()) {
            AppButton button = buttonMap.get(id);
            if (button == null) continue;
            switch (id) {
                case REPEAT:
                    button.setImageResource(R.drawable.player_repeat);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        button.setScale(0.3f);
                    else
                        button.setScale(0.4f);
                    break;
                case PLAY:
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        button.setScale(0.6f);
                    else
                        button.setScale(0.9f);

                    switch (current_state) {
                        // While loading in landscape the play button shows a transparent image,
                        // leaving only the spinner visible.
                        case LOADING:
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                buttonMap.get(PLAY).setImageResource(R.color.transparent);
                            else
                                buttonMap.get(PLAY).setImageResource(R.drawable.player_loading);
                            break;
                        case PLAYING:
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                buttonMap.get(PLAY).setImageResource(R.drawable.player_pause_small);
                            else
                                buttonMap.get(PLAY).setImageResource(R.drawable.player_pause);
                            break;
                        default:
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                button.setImageResource(R.drawable.player_play_small);
                            else
                                button.setImageResource(R.drawable.player_play);
                            break;
                    }
                    break;
                case NEXT:
                    button.setImageResource(R.drawable.player_next);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        button.setScale(0.4f);
                    else
                        button.setScale(0.5f);
                    break;
                case PRE:
                    button.setImageResource(R.drawable.player_pre);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        button.setScale(0.4f);
                    else
                        button.setScale(0.5f);
                    break;
                case SHUFFLE:
                    // SHUFFLE stays in the row and keeps its slot width, but its button is always
                    // hidden.
                    button.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * Besides the base behaviour, records whether a request runs, which blocks favorite clicks,
     * and passes the flag to the video view.
     */
    @Override
    public void setRefreshing(boolean b) {
        super.setRefreshing(b);
        isRequesting = b;
        player.setRefreshing(b);
    }

    /**
     * Entry point for playback state changes. Until a player is adopted it retries getDetails on
     * every call. Pending ticks are removed first, so only PLAYING restarts the one-second timer,
     * and PAUSED or FINISHED leave the bar still.
     */
    public void setState(PlayerActivity.State state) {
        current_state = state;
        if (!initiated) getDetails();
        repeatHandler.removeCallbacks(repeatRunnable);
        switch (state) {
            case LOADING:
                spinKitView.setVisibility(View.VISIBLE);
                break;
            case PLAYING:
                spinKitView.setVisibility(View.GONE);
                repeatHandler.post(repeatRunnable);
                break;
            case PAUSED:
                spinKitView.setVisibility(View.GONE);
                break;
            case FINISHED:
                spinKitView.setVisibility(View.GONE);
                // When repeat is on and a player is held, the item is rewound and restarted; that
                // later produces a PLAYING state, which restarts the timer.
                if (repeat && exoPlayer != null) {
                    exoPlayer.seekTo(0L);
                    exoPlayer.setPlayWhenReady(true);
                }
                break;
        }
        setIcons();
    }

    /**
     * Asks PlayerInstance for the player of the current media and adopts it only when its duration
     * is positive. For example, a 245,000 ms item makes the seek bar range 0 to 245. Otherwise the
     * field stays as it was and initiated stays false.
     */
    private void getDetails() {
        ExoPlayer exoPlayer = PlayerInstance.getInstance().getPlayer(context, context.media);
        if (exoPlayer != null) {
            long duration = exoPlayer.getDuration();
            if (duration > 0) {
                this.exoPlayer = exoPlayer;
                initiated = true;
                seekBar.getConfigBuilder()
                        .max(duration / 1000)
                        .build();
                updateTexts();
            }
        }
    }

    /**
     * Uses the seek bar values, not the player position, so the labels match the thumb right after
     * a drag. Does nothing before a player is adopted.
     */
    private void updateTexts() {
        if (seekBar == null || elapsing == null || remaining == null || exoPlayer == null) return;
        // Remaining is max minus progress; with max 245 and progress 70 the labels read 01:10 and
        // 02:55.
        int max = (int) seekBar.getMax();
        int progress = seekBar.getProgress();
        elapsing.setText(format(progress));
        remaining.setText(format(max - progress));
    }

    /**
     * Formats seconds as minutes and seconds with two-digit padding; negatives become 00:00, and
     * minutes are not split into hours, so 3725 gives 62:05.
     */
    private String format(int duration) {
        if (duration < 0) duration = 0;
        int mins = duration / 60;
        int secs = duration % 60;
        return (mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs;
    }

    /**
     * Jumps a tenth of the duration forward or back by moving the seek bar, which then seeks the
     * player through its listener. With a 200,000 ms item at 50,000 ms, next goes to 70,000
     * (progress 70) and previous to 30,000 (progress 30). Results under one second snap to 0.
     */
    private void skip(boolean next) {
        if (exoPlayer == null) return;
        long current = exoPlayer.getContentPosition();
        if (next) {
            long sub = (long) (current + (exoPlayer.getDuration() * 1f) / 10f);
            // Forward jumps are capped at the duration so the bar cannot pass its maximum.
            if (sub > exoPlayer.getDuration()) sub = exoPlayer.getDuration();
            else if (sub < 1000L) sub = 0L;
            userSeek = true;
            seekBar.setProgress(sub == 0L ? 0 : (int) (sub * 1f / 1000f));
        } else {
            long sub = (long) (current - (exoPlayer.getDuration() * 1f) / 10f);
            if (sub < 1000L) sub = 0L;
            userSeek = true;
            seekBar.setProgress(sub == 0L ? 0 : (int) (sub * 1f / 1000f));
        }
    }

    /**
     * Refreshes the description and favorite icon from the loaded item and hands its links to the
     * video view. Choosing a link clears initiated before loading it, so the next setState adopts
     * the player and duration for that source.
     */
    public void fetch(Video video) {
        hint.setText(context.media.getMedia_description());
        ArrayList<Media> links = video.getLinks();
        // Here a favorited item shows the red heart and any other value, including a missing stat,
        // shows the border.
        faveBtn.setImageResource(video.getStat() != null && video.getStat().getRecord_favorite() != null &&
                video.getStat().getRecord_favorite() ?
                R.drawable.ic_favorite_red : R.drawable.ic_favorite_border);
        player.setOptions(links, new AppVideoView.CallBack() {
            @Override
            public void onSelectType(Media media) {
                initiated = false;
                player.fetch(video, video.getMedia_id(), media.getLink(), video.getMedia_poster(), false, video.isAudio());
            }
        });
    }

    /**
     * The same link is loaded into the background image and handed to the video view.
     */
    public void setAvatar(String link) {
        context.loadImage(link, imageView);
        player.fetch(link);
    }

    /**
     * Shows the full-screen lock to block touches, or removes it from layout when false.
     */
    public void setLock(boolean visible) {
        lock.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
