/*
 * Builds a pager from a list and shows each page as an image, then optional video details, then a
 * clickable overlay. setData stores the list, doubled if needed. It installs an adapter that
 * builds pages on demand and records them in map by position, and it adds a page listener that
 * reads map to rescale pages. A single handler drives run, which reposts itself while auto is set.
 * Any page selection pauses the advance for four seconds through autoStoppes. setExpendable is
 * read inside setData and mode is read as pages are built, so both belong before setData.
 */
package branovio.lib.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import branovio.R;
import branovio.activity.ProductActivity;
import branovio.lib.BaseActivity;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;
import branovio.model.Banner;
import branovio.model.Media;
import branovio.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager for banners, media, videos or image URL strings. It scales pages while scrolling and
 * advances itself every PAGE_RATE ms while auto is on and it is attached to a window.
 */
public class AppSlider extends ViewPager implements Runnable {

    /**
     * Number of copies of the list placed in the pager when expendable is on.
     */
    private static final int MULTIPLIER = 2;
    /**
     * TV, LABEL, LIKES and VIEWS are set as view ids on the video text views, and they also pick
     * the branch taken in videoTv and clickableText.
     */
    private static final int TV = 5175173;
    private static final int LABEL = 9175179;
    private static final int LIKES = 6818488;
    private static final int VIEWS = 6818487;

    /**
     * Smallest scale a page takes; the scaling in animate only moves between this value and 1.
     */
    private static final float LIMIT = 0.95f;
    private static final long PAGE_RATE = 5000;
    /**
     * Page view by adapter position, written in instantiateItem and read by find. Building a
     * position again replaces its entry.
     */
    private HashMap<Integer, View> map = new HashMap<>();

    private BaseActivity context;
    private ArrayList list;
    private Listener listener;
    private Handler handler = new Handler();

    /**
     * expendable and auto are plain switches set by their setters; autoStoppes is true for four
     * seconds after any page is selected.
     */
    private boolean expendable, autoStoppes, auto;
    /**
     * Page count after any doubling; run uses it to wrap around and the click handler uses it to
     * map positions back.
     */
    public int length;
    /**
     * Both stay -1 from the constructor and are passed to FrameParams.get as the image and overlay
     * sizes.
     */
    private int w, h;
    /**
     * Compared with AppFooter.FooterItem.VIDEO.ordinal() in create to decide whether a page gets
     * video details.
     */
    private int mode;

    public AppSlider(BaseActivity context) {
        super(context);
        this.context = context;
        setClipToPadding(false);
        w = -1;
        h = -1;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setData(ArrayList list) {
        this.list = list;

        // With expendable on, the pager gets MULTIPLIER copies in a new list. For three items that
        // is six pages in the order 0,1,2,0,1,2, and length becomes 6.
        if (expendable) {
            this.list = new ArrayList();
            for (int i = 0; i < MULTIPLIER; i++) {
                this.list.addAll(list);
            }
        } else this.list = list;

        length = this.list.size();
        // Pages are built only when the pager asks for them. instantiateItem adds each one at
        // index 0 of the container and keeps it in map so the scroll listener can scale it.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AppSlider.this.list.size();
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view leaves the container but keeps its map entry, so find can still return
                // a page that is no longer shown.
                container.removeView((View) object);
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = create(position);
                container.addView(view, 0);
                map.put(position, view);
                return view;
            }
        });

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While scrolling from position toward the next page with offset f, the current
                // page gets 1-f and the next page gets f. An offset of 0.3 gives the current page
                // 0.95+0.07, clamped to 1, and the next page 0.95+0.03 = 0.98.
                if(position != AppSlider.this.list.size()-1) {
                    animate(find(position), 1 - positionOffset);
                    animate(find(position + 1), positionOffset);

                    // The page on the far side is held at LIMIT: at position 0 that is position 2,
                    // elsewhere it is position-1.
                    if (position == 0)
                        animate(find(position + 2), positionOffset, true);
                    else animate(find(position - 1), positionOffset, false);
                }else {
                    // The last page has no next page, so only that page is scaled.
                    animate(find(position), 1 -positionOffset);
                }
            }
            @Override
            public void onPageSelected(int position) {
                // Any selection sets this flag for 4000 ms, including the one run makes itself.
                // Because PAGE_RATE is 5000, the pause after an automatic step ends before the
                // next tick. A user swipe made shortly before a tick makes run skip that tick.
                autoStoppes = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoStoppes = false;
                    }
                }, 4000);
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Starts the advance chain; each call to setData posts run once more.
        handler.postDelayed(this, PAGE_RATE);
    }
    private void animate(View view, boolean show) {
        animate(view, -1, show);
    }
    private void animate(View view, float run) {
        animate(view, run, null);
    }
    /**
     * When show is given, the scale is 1 only when run is -1 and show is true, and LIMIT
     * otherwise. When show is null, the scale is LIMIT + run/10, clamped to LIMIT..1, so run 0.3
     * gives 0.98 and any run of 0.5 or more gives 1.
     */
    private void animate(View view, float run, Boolean show) {
        if (view == null) return;

        float l = 1;
        if (show != null) {
            if (!(run == -1 && show))
                l = LIMIT;
        } else {
            l = LIMIT + (run / 10);

            if (l < LIMIT) l = LIMIT;
            else if(l > 1) l = 1;
        }
        // Duration 0 applies the scale at once through the view animator, and the tag records the
        // scale last set on the view.
        view.animate().setDuration(0).scaleY(l);
        view.animate().setDuration(0).scaleX(l);
        view.setTag(l);
    }
    private View find(int position) {
        return map.get(position);
    }

    /**
     * Children stack in order: the image, then video details in VIDEO mode only, then the
     * clickable overlay added last so it lies on top and takes the touches.
     */
    private View create(final int position) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(imageView(position));
        if(mode == AppFooter.FooterItem.VIDEO.ordinal())
        layout.addView(detail(position));
        layout.addView(clickable(position));

        return layout;
    }
    private View detail(int position){
        FrameLayout layout = new FrameLayout(context);
        // On material, this layer gets tiny elevation while the overlay gets small elevation,
        // which keeps the overlay above it.
        if (context.isMaterial)
            layout.setElevation(context.tiny);

        layout.setLayoutParams(FrameParams.get(-1, -1));
        layout.addView(videoDetails(position));
        layout.addView(videoTv(LABEL, position));
        return layout;
    }
    private View videoDetails(int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));

        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setLayoutParams(LinearParams.get(-2, -2, new int[]{context.medium, context.medium, context.medium, context.medium}, 1));
        subLayout.addView(clickableText(LIKES, position));
        subLayout.addView(clickableText(VIEWS, position));

        layout.addView(videoTv(TV, position));
        layout.addView(subLayout);
        return layout;
    }

    /**
     * The item at position is cast to Video, so the list must hold Video items whenever mode turns
     * on video details.
     */
    private View videoTv(int id, int position) {
        AppText videoTv = new AppText(context);
        videoTv.setId(id);
        videoTv.setEllipsize(TextUtils.TruncateAt.END);
        videoTv.setGravity(Gravity.CENTER);
        Video video = (Video) list.get(position);

        // LABEL is a one-line white rounded badge at the bottom left showing the duration padded
        // by three spaces on each side. TV is the title: up to four lines, white with a shadow,
        // and created hidden.
        if (id == LABEL) {
            if (context.isMaterial)
                videoTv.setElevation(context.tiny);

            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(context.margin);
            videoTv.setBackgroundDrawable(background);

            videoTv.setTextColor(Color.DKGRAY);
            videoTv.setLayoutParams(FrameParams.get(-2, -2, new int[]{context.medium, context.medium, context.medium, context.medium}, Gravity.BOTTOM | Gravity.LEFT));
            videoTv.setMaxLines(1);
            videoTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            videoTv.setGravity(Gravity.CENTER);
            videoTv.bold();
            videoTv.setText("   " + video.getMedia_duration() + "   ");

        } else if (id == TV) {
            videoTv.setTextColor(Color.WHITE);
            videoTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            videoTv.bold();
            videoTv.setLayoutParams(LinearParams.get(-2, -2, new int[]{context.medium, 0, context.medium, context.small}, 1));
            videoTv.setMaxLines(4);
            videoTv.setShadowLayer(context.line, context.line, context.line, Color.DKGRAY);
            videoTv.setText(video.getMedia_title());
            videoTv.setVisibility(GONE);
        }
        return videoTv;
    }
    private View clickableText(int id, int position) {
        AppClickableText clickableText = new AppClickableText(context);
        clickableText.setId(id);

        // LIKES gets a right margin and VIEWS a left one, which leaves a gap of two medium between
        // the two counters.
        if (id == LIKES) clickableText.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, context.medium, 0}));
        else clickableText.setLayoutParams(LinearParams.get(-2, -2, new int[]{context.medium, 0, 0, 0}));

        clickableText.setTextColor(Color.WHITE);
        clickableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        clickableText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        clickableText.setMaxLine(1);
        clickableText.setShadowLayer(context.line, context.line, context.line, Color.DKGRAY);
        clickableText.setIcon(context.margin, id == LIKES ? R.drawable.ic_favorite_red : R.drawable.ic_eye);
        clickableText.removeMargin();

        Video video = (Video) list.get(position);
        if (id == LIKES)
            clickableText.setText(context.formatNumbers(video.getMedia_favorites()));
        else clickableText.setText(context.formatNumbers(video.getMedia_views()));

        return clickableText;
    }
    private View clickable(final int position) {
        View clickable = new View(context);
        if (context.isMaterial)
            clickable.setElevation(context.small);

        clickable.setBackgroundResource(context.selectableBackground());
        clickable.setLayoutParams(FrameParams.get(w, h));
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setListener may be called before or after
                // setData.
                if (listener != null) {
                    if (expendable) {
                        // Pages of the second copy report the item they repeat.
                        if (position < length / 2)
                            listener.onClick(position);
                        else listener.onClick(position - length / 2);
                    } else listener.onClick(position);
                }
            }
        });

        return clickable;
    }

    private View imageView(int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(w, h));
        imageView.setBackgroundResource(R.color.gray);
        Object item = list.get(position);
        // A null item keeps the plain gray background and loads no image.
        if(item != null) {
            if (item instanceof Banner) {
                Banner slider = (Banner) item;
                if (slider.getBanner_poster() != null)
                    context.loadImage(slider.getBanner_poster(), imageView, R.color.gray);
            }else if (item instanceof Media && context instanceof ProductActivity){
                int padding = ((ProductActivity) context).big + ((ProductActivity) context).margin;
                imageView.setBackgroundResource(R.color.white);
                imageView.setPadding(padding, padding, padding, padding);
                context.loadImage(((Media)item).getImage_link(), imageView, R.color.lite, true);
            }else if (item instanceof Media)
                context.loadImage(((Media) item).getImage_link(), imageView, R.color.lite);
            else if (item instanceof Video)
                context.loadImage(((Video) item).getMedia_poster(), imageView, R.color.gray);
            else if (item instanceof String)
                context.loadImage((String) item, imageView, R.color.gray);
        }

        return imageView;
    }

    /**
     * Adds medium to h; h keeps its constructor value, as nothing in this class changes it.
     */
    public int getSize() {
        return h + context.medium;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    public void setExpendable(boolean expendable) {
        this.expendable = expendable;
    }
    public void setAuto(boolean auto) {
        this.auto = auto;
    }
    public interface Listener {
        void onClick(int position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A slider attached again after it was detached picks up its advance where it stopped.
        handler.removeCallbacks(this);
        // The advance is reposted only when an adapter exists, so a slider attached before setData
        // waits for setData to start the chain.
        if (getAdapter() != null)
            handler.postDelayed(this, PAGE_RATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached slider, as when its screen closes, stops advancing and releases the screen.
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        // Once auto is false the chain of posts ends. Setting auto again later does not restart
        // it, unless the slider is attached again.
        if(auto) {
            // run posts itself again before moving, so the chain continues even when a pause skips
            // the step.
            handler.postDelayed(this, PAGE_RATE);
            if (!autoStoppes) {
                int i = getCurrentItem();
                // After the last page the pager wraps to the first: with length 3 the pages go 0,
                // 1, 2, 0.
                if (i >= length - 1) setCurrentItem(0);
                else setCurrentItem(++i);
            }
        }
    }
}
