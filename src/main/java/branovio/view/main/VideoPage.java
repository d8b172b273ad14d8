/*
 * Builds the video tab as a CoordinatorLayout: a collapsing app bar holds an auto-playing slider
 * with a dot indicator, and below it a swipe-refresh scroll area holds a vertical box of category
 * rows. Calling fetch starts a strict chain of requests: categories first, then the most-viewed
 * videos for the slider, then each category's videos one at a time by index. Each category that
 * returns videos gets a title row and a horizontal list. After the last category a trailing gap is
 * added and the spinner stops. The two fetched flags, the category list and the adapter list are
 * shared state across these callbacks, so the order of the chain matters.
 */
package branovio.view.main;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import branovio.R;
import branovio.activity.MainActivity;
import branovio.activity.PlayerActivity;
import branovio.activity.SelectActivity;
import branovio.adaptor.MainAdaptor;
import branovio.instance.AppInstance;
import branovio.instance.TrackerInstance;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.AppSlider;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.params.CoordinatorParams;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Filter;
import branovio.model.Video;
import branovio.model.VideoCategory;

import java.util.ArrayList;
import java.util.Collections;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

/**
 * Main tab page for videos; every view is built in the constructor, and rows are appended to box
 * only as fetch results arrive.
 */
public class VideoPage extends MainPage {

    /**
     * Set after the category request succeeds; once true, getCategories returns at once, so later
     * fetch calls start no new chain.
     */
    private boolean isFetchedCats;
    /**
     * Set after the most-viewed request succeeds; once true, getMostViewed returns at once, and
     * the chain does not reach getContent from there.
     */
    private boolean isFetchedMost;

    /**
     * Filled from the category response and read by index in getContent; it is only replaced when
     * the response carries a non-null data array.
     */
    private ArrayList<VideoCategory> categoryList = new ArrayList<>();
    /**
     * Adapter of every horizontal list built so far, kept so refresh can notify them all.
     */
    private ArrayList<RecyclerView.Adapter> adaptors = new ArrayList<>();
    /**
     * Stays null until the most-viewed response arrives; the slider click handler checks it so
     * early taps do nothing.
     */
    private ArrayList<Video> mostViewed;

    private AppSlider slider;
    private CircleIndicator circleIndicator;
    private AppSwipeRefresh refresh;

    /**
     * Vertical container inside the scroll view; getContent appends a header and a list here for
     * each non-empty category.
     */
    private LinearLayout box;

    public VideoPage(MainActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        // The whole tree is built here, so refresh, slider, circleIndicator and box exist before
        // fetch can run.
        addView(container());
    }

    /**
     * @return contains all ui
     */
    private View container() {
        final CoordinatorLayout cl = new CoordinatorLayout(context);
        cl.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The app bar is added before the scrolling list; the list's ScrollingViewBehavior places
        // it below the bar and lets scrolling collapse it.
        cl.addView(header());
        cl.addView(list());
        return cl;
    }

    /**
     * @return list of categories
     */
    private View list() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior ties this view to the AppBarLayout, so scrolling the nested
        // content collapses the slider header.
        refresh.setLayoutParams(CoordinatorParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new AppBarLayout.ScrollingViewBehavior()
        ));

        final NestedScrollView nestedScrollView = new NestedScrollView(context);
        nestedScrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        nestedScrollView.setVerticalScrollBarEnabled(false);
        nestedScrollView.setSmoothScrollingEnabled(true);

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params because the parent is a NestedScrollView, which is a FrameLayout.
        box.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        nestedScrollView.addView(box);
        refresh.addView(nestedScrollView);
        return refresh;
    }

    /**
     * @param category category model
     * @return row of category header
     */
    private View header(final VideoCategory category) {
        // The row height is toolbar_size minus medium, with a bottom margin of medium that
        // separates the title from the list below.
        final FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toolbar_size - medium,
                new int[]{margin, margin, 0, medium}
        ));
        fl.addView(headerIcon(parseColor(R.color.fontColor)));
        // A null category falls back to the fixed label string used for the most-viewed section.
        fl.addView(headerTv(category == null ? "پر بازدید" : category.getCategory_name()));
        fl.addView(headerMore(category));
        return fl;
    }

    /**
     * @return icon to make design
     */
    private View headerIcon(int color) {
        final View view = new View(context);
        // A medium-sized square pinned to the right edge with small top and bottom margins, drawn
        // as a colored marker before the title.
        view.setLayoutParams(FrameParams.get(medium, medium, new int[]{0, small, 0, small},
                Gravity.RIGHT | Gravity.CENTER_VERTICAL
        ));
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * @param category category model
     * @return more button
     */
    private View headerMore(final VideoCategory category) {
        final AppButton button = new AppButton(context);
        button.setImageResource(R.drawable.ic_chevron_left_dark);
        // The negative left margin of medium pulls the chevron partly past the row's left edge.
        // The 0.7 scale shrinks its drawn size inside the square touch area.
        button.setLayoutParams(FrameParams.get(
                toolbar_size - medium,
                toolbar_size - medium,
                new int[]{-medium, 0, 0, 0},
                Gravity.LEFT | Gravity.CENTER_VERTICAL
        ));
        button.setScale(0.7f);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null category is replaced by a new VideoCategory built from the fixed label.
                // SelectActivity then reads the object and the list type from the AppInstance
                // singleton. Both must be set before the redirect.
                AppInstance.getInstance().setListObject(category == null ?
                        new VideoCategory("پر بازدید") :
                        category
                );
                AppInstance.getInstance().setListType(SelectActivity.Type.VIDEO);
                TrackerInstance.track(TrackerInstance.TrackType.CATEGORY_VIDEO,
                        category != null ? category.getCategory_name() : "پر بازدید"
                );
                ((MainActivity) context).redirect(SelectActivity.class);
            }
        });
        return button;
    }

    /**
     * @param title title to set
     * @return title text view
     */
    private View headerTv(String title) {
        final AppText tv = new AppText(context);
        tv.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, 0, margin, 0},
                Gravity.RIGHT | Gravity.CENTER_VERTICAL
        ));
        // Right gravity, one line and end ellipsis keep long titles right-aligned and clipped on
        // one line, so they do not run into the chevron on the left.
        tv.setTextColor(context.parseColor(R.color.fontColor));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.bold();
        tv.setMaxLines(1);
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(title);
        return tv;
    }

    /**
     * @param list to set
     * @return list to use
     */
    private View list(VideoCategory category, Video[] list, boolean isStory, int i) {
        final FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        final RecyclerView rv = new RecyclerView(context);
        if (isMaterial) rv.setElevation(tiny);
        rv.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT
        ));

        // reverseLayout is true, so the first item sits at the right edge and the list scrolls
        // leftward, which matches the right-aligned headers.
        final LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        rv.setLayoutManager(llm);

        rv.setHasFixedSize(true);

        // The array is copied into a list before the adapter gets it. Null entries are kept but
        // skipped when the story flag is set.
        ArrayList<Video> videoList = new ArrayList<>();
        Collections.addAll(videoList, list);
        for (Video video : videoList) {
            if ( video != null ) {
                video.setStory(isStory);
            }
        }
        if (isStory) {
            rv.setAdapter(new MainAdaptor(context, videoList, MainAdaptor.Type.VIDEO_STORY, span));
        } else {
            rv.setAdapter(new MainAdaptor(context, videoList, MainAdaptor.Type.VIDEO, span));
        }

        // Registered here so refresh can later call notifyDataSetChanged on every row.
        adaptors.add(rv.getAdapter());
        OverScrollDecoratorHelper.setUpOverScroll(rv,
                OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        final View line = new View(context);
        // The band is added before the RecyclerView, so it draws behind the cards and is centered
        // vertically in the frame. Category 0 gets a thin band margin tall. Every other category
        // gets a band big + medium tall with a top margin of big. If category 0 returns no videos,
        // no row ever uses the thin style.
        if ( i == 0 ) {
            line.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                    margin,
                    new int[]{0, 0, 0, 0},
                    Gravity.CENTER_VERTICAL
            ));
            line.setBackgroundColor(parseColor(R.color.colorAccent));
        } else {
            line.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                    big + medium,
                    new int[]{0, big, 0, 0},
                    Gravity.CENTER_VERTICAL
            ));
            line.setBackgroundColor(parseColor(R.color.colorAccent));
        }

        fl.addView(line);
        fl.addView(rv);
        return fl;
    }

    /**
     * @return space at end
     */
    private View space() {
        // A gap of toolbar_size added after the last row, so the final list can scroll clear of
        // anything that overlaps the bottom of the page.
        final Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toolbar_size
        ));
        return space;
    }

    /**
     * @return header of app
     */
    private View header() {
        AppBarLayout appBarLayout = new AppBarLayout(context);
        appBarLayout.setOrientation(LinearLayout.VERTICAL);
        // The app bar height is 9/16 of dimen[0]. For example, 1080 gives 1080 × 9 / 16 = 607.5,
        // which truncates to 607.
        final int height = (int) ((float) (dimen[0]) * 9f / 16f);
        appBarLayout.setLayoutParams(CoordinatorParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height,
                new AppBarLayout.Behavior()
        ));

        appBarLayout.setBackgroundResource(R.color.white);

        final CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // SCROLL together with EXIT_UNTIL_COLLAPSED lets the slider scroll away with the content
        // while the bar stays in the layout.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(layoutParams);
        // A scrim color of 0 is fully transparent, so collapsing fades in no overlay color.
        collapsingToolbarLayout.setContentScrimColor(0);
        collapsingToolbarLayout.setScrimAnimationDuration(200);
        collapsingToolbarLayout.setBackgroundResource(R.color.white);

        collapsingToolbarLayout.addView(sliderFrame());

        appBarLayout.addView(collapsingToolbarLayout);
        return appBarLayout;
    }

    /**
     * @return slider layout contains: slider + page number
     */
    private View sliderFrame() {
        final FrameLayout frameLayout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Parallax mode makes the slider move more slowly than the collapsing bar while it scrolls
        // away.
        layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        frameLayout.setLayoutParams(layoutParams);

        slider = new AppSlider(context);
        // The slider gets the VIDEO footer item's ordinal as its mode.
        slider.setMode(AppFooter.FooterItem.VIDEO.ordinal());
        slider.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        slider.setBackgroundResource(R.color.gray);
        slider.setExpendable(false);
        slider.setAuto(true);
        slider.setListener(new AppSlider.Listener() {
            @Override
            public void onClick(int position) {
                // The clicked position indexes mostViewed directly, so the slider's pages must
                // match that list, which setData below gives it.
                if ( mostViewed != null ) {
                    AppInstance.getInstance().setVideo(mostViewed.get(position));
                    ((MainActivity) context).redirect(PlayerActivity.class);
                }
            }
        });

        circleIndicator = new CircleIndicator(context);
        if (isMaterial) circleIndicator.setElevation(tiny);
        circleIndicator.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{0, 0, 0, medium},
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM
        ));

        // The dots are small × small with tiny spacing. The selected dot animates with scale and
        // alpha. animatorReverse 0 passes no reverse animator resource.
        circleIndicator.initialize(new Config.Builder()
                .width(small)
                .height(small)
                .margin(tiny)
                .animator(R.animator.scale_with_alpha)
                .animatorReverse(0)
                .drawable(R.drawable.shape_circle_previous)
                .drawableUnselected(R.drawable.shape_circle_white)
                .build()
        );

        frameLayout.addView(slider);
        frameLayout.addView(circleIndicator);
        return frameLayout;
    }

    @Override
    public void setRefreshing(boolean e) {
        // Mirrors the page's refreshing state onto the swipe widget. The null check covers calls
        // made before list() has created it.
        super.setRefreshing(e);
        if (refresh != null) {
            refresh.setRefreshing(e);
        }
    }

    /**
     * fetching data
     */
    @Override
    public void fetch() {
        super.fetch();
        // A load already in progress, shown by the spinner, is not started a second time.
        if (refresh.isRefreshing()) return;
        getCategories();
    }

    /**
     * getting all categories list
     */
    private void getCategories() {
        // The chain starts with categories, because getContent indexes categoryList and runs only
        // after both earlier requests finish.
        if (isFetchedCats) return;
        final Filter filter = Filter.full();
        context.oracle().getVideoCategories(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // The response is parsed as a VideoCategory wrapper whose data array holds the
                // categories. A null model or null data leaves categoryList unchanged but still
                // marks it fetched and moves on.
                VideoCategory model = BaseView.GSON.fromJson(result, VideoCategory.class);
                if ( model != null ) {
                    if ( model.getData() != null ) {
                        categoryList.clear();
                        Collections.addAll(categoryList, model.getData());
                    }
                }
                isFetchedCats = true;
                getMostViewed();
            }

            @Override
            public void onError(String message) {
                // On failure the chain stops here and the spinner is cleared. onRetry re-issues
                // this request.
                showError(this, message);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getCategories();
            }
        }, filter);
    }

    /**
     * getting most-viewed list
     */
    private void getMostViewed() {
        if (isFetchedMost) return;
        // The most-viewed request orders by media_views and asks for at most 10 videos, which
        // become the slider pages.
        final Filter filter = new Filter();
        filter.setOrder_by("media_views");
        filter.setLimit_by(10);
        context.oracle().getVideos(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Video model = BaseView.GSON.fromJson(result, Video.class);
                if ( model != null ) {
                    if ( model.getData() != null ) {
                        mostViewed = new ArrayList<>();
                        Collections.addAll(mostViewed, model.getData());
                        slider.setData(mostViewed);
                        // The indicator is bound only after the slider has data, so it counts the
                        // real number of pages.
                        circleIndicator.setViewPager(slider);
                    }
                }
                isFetchedMost = true;
                // With no categories there is nothing more to load, so the spinner is stopped here
                // instead of at the end of getContent.
                if ( categoryList.size() > 0 ) {
                    getContent(0);
                } else {
                    setRefreshing(false);
                }
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getMostViewed();
            }
        }, filter);
    }

    /**
     * getting media list due to category list
     */
    private void getContent(final int i) {
        // The index must be in range. Callers start at 0 only when categoryList is non-empty and
        // advance only while i + 1 < size.
        final VideoCategory category = categoryList.get(i);
        Filter filter = Filter.full();
        // The filter limits videos to this category by passing its id as the parent.
        filter.setParent_by(category.getCategory_id().toString());
        context.oracle().getVideos(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Video model = BaseView.GSON.fromJson(result, Video.class);
                if ( model != null ) {
                    if ( model.getData() != null ) {
                        Video[] array = model.getData();
                        if ( array.length > 0 ) {
                            box.addView(header(category));
                            // Style 1 renders the row as story cards. Any other value renders the
                            // normal video layout.
                            if ( category.getCategory_style() == 1 ) {
                                box.addView(list(category,array, true, i));
                            } else {
                                box.addView(list(category,array, false, i));
                            }
                        }
                    }
                }
                // Categories load one request at a time, so rows are appended in list order. A
                // failed step ends the chain. onRetry resumes at the same index and keeps rows
                // already added.
                if ( i + 1 < categoryList.size() ) {
                    getContent(i + 1);
                } else {
                    box.addView(space());
                    // The spinner stays visible for another second after the last row is added
                    // before it is cleared.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(false);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getContent(i);
            }
        }, filter);
    }

    @Override
    public void refresh() {
        // Every recorded adapter is told to rebind its items. Any exception thrown while doing so
        // is caught and printed, so it does not propagate out of refresh.
        super.refresh();
        try {
            for (RecyclerView.Adapter adaptor : adaptors) {
                if (adaptor != null) {
                    adaptor.notifyDataSetChanged();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
