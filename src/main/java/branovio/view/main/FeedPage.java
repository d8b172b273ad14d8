/*
 * Builds a page that stacks horizontal feed rows inside a vertical box, wrapped in a nested scroll
 * view under a swipe-refresh layout. fetch starts a chain of requests: ten most-viewed feeds
 * ordered by blog_views, then the feed category list, then each category's feeds one after
 * another. Each stage appends its header or row to box when its results arrive. The isFetchedMost
 * and isFetchedCats flags skip stages that already finished. The last category step adds a spacer
 * and clears the refreshing state one second later, while onRetry in each callback re-runs only
 * the step that failed.
 */
package branovio.view.main;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import branovio.R;
import branovio.activity.MainActivity;
import branovio.activity.SelectActivity;
import branovio.adaptor.MainAdaptor;
import branovio.instance.AppInstance;
import branovio.instance.TrackerInstance;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Feed;
import branovio.model.FeedCategory;
import branovio.model.Filter;

import java.util.ArrayList;
import java.util.Collections;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class FeedPage extends MainPage {

    /**
     * The view tree is built once here, and this sets box and refresh, which every later method
     * dereferences.
     */
    public FeedPage(final MainActivity context) {
        super(context);
        addView(container());
    }

    /**
     * Column that receives every header and row the fetch chain produces; views are only appended
     * to it, so rows stay in request order.
     */
    private LinearLayout box;
    private AppSwipeRefresh refresh;

    /**
     * Nests swipe-refresh, then scroll view, then box; box gets FrameLayout params because
     * NestedScrollView is a FrameLayout subclass.
     */
    private View container() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setVerticalScrollBarEnabled(false);

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.addView(box);
        refresh.addView(scrollView);

        return refresh;
    }

    /**
     * Blank strip as tall as toolbar_size, appended once after the last category row.
     */
    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));
        return space;
    }

    /**
     * A null category selects the FEED_BANNER item type for the most-viewed row; any real category
     * selects FEED. The reversed horizontal layout puts the first item at the right edge.
     */
    private View list(FeedCategory category, Feed[] data) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        list.setHasFixedSize(true);

        ArrayList items = new ArrayList<>();
        // Copies the array's elements into the list in order; an empty array yields an empty list.
        Collections.addAll(items, data);

        if (category == null) {
            list.setAdapter(new MainAdaptor(context, items, MainAdaptor.Type.FEED_BANNER, span));
        } else {
            list.setAdapter(new MainAdaptor(context, items, MainAdaptor.Type.FEED, span));
        }

        OverScrollDecoratorHelper.setUpOverScroll(list, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        return list;
    }

    /**
     * Same horizontal setup as the feed rows, but each item is a category, shown with the
     * FEED_CATEGORY type.
     */
    private View list(FeedCategory[] data) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        list.setHasFixedSize(true);

        ArrayList items = new ArrayList<>();
        Collections.addAll(items, data);

        list.setAdapter(new MainAdaptor(context, items, MainAdaptor.Type.FEED_CATEGORY, span));

        OverScrollDecoratorHelper.setUpOverScroll(list, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        return list;
    }

    /**
     * Overlays colour bar, title and more button in one FrameLayout. A null category means the
     * most-viewed row: primary colour and a fixed title. Color.parseColor throws
     * IllegalArgumentException if a category's colour string can't be parsed.
     */
    private View header(final FeedCategory category) {
        FrameLayout box = new FrameLayout(context);
        box.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size - medium, new int[]{margin, margin, 0, medium}));

        box.addView(headerIcon(category == null ? parseColor(R.color.colorPrimary) : Color.parseColor(category.getCategory_color())));
        box.addView(headerTv(category == null ? "پر بازدید" : category.getCategory_name()));
        box.addView(headerMore(category));

        return box;
    }

    /**
     * On click, the list object and list type FEED are stored in AppInstance and the event is
     * tracked before redirect is called. For the most-viewed row, a new FeedCategory built from
     * the fixed title stands in for a category.
     */
    private View headerMore(final FeedCategory category) {
        AppButton btn = new AppButton(context);

        btn.setImageResource(R.drawable.ic_chevron_left_dark);
        btn.setLayoutParams(FrameParams.get(toolbar_size - medium, toolbar_size - medium, new int[]{-medium, 0, 0, 0}, 19));
        btn.setScale(0.7F);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppInstance.getInstance().setListObject(category == null ? new FeedCategory("پر بازدید") : category);
                AppInstance.getInstance().setListType(SelectActivity.Type.FEED);

                TrackerInstance.track(TrackerInstance.TrackType.CATEGORY_NEWS, category != null ? category.getCategory_name() : "پر بازدید");

                ((MainActivity) context).redirect(SelectActivity.class);
            }
        });

        return btn;
    }

    /**
     * Null text, such as a category with no name, shows the app logo at toolbar size instead of a
     * text view.
     */
    private View headerTv(String text) {
        if (text == null) {
            ImageView view = new ImageView(context);
            view.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{0, 0, medium + margin, 0}, 21));
            view.setImageResource(R.mipmap.app_logo);
            return view;
        }

        AppText tv = new AppText(context);

        tv.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, medium + margin, 0}, 21));

        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.bold();
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // One line only, truncated with an ellipsis at the end when the name is too long.
        tv.setEllipsize(TextUtils.TruncateAt.END);

        tv.setText(text);

        return tv;
    }

    /**
     * Small colour bar, margin wide and medium tall, drawn beside the title.
     */
    private View headerIcon(int color) {
        View view = new View(context);
        view.setLayoutParams(FrameParams.get(margin, medium, new int[]{0, small, 0, small}, 21));
        view.setBackgroundColor(color);

        return view;
    }

    /**
     * Keeps the base page's refreshing state and the swipe spinner in step.
     */
    @Override
    public void setRefreshing(boolean act) {
        super.setRefreshing(act);
        refresh.setRefreshing(act);
    }

    @Override
    public void fetch() {
        super.fetch();

        // While a chain is running the spinner is on, so a second fetch returns here instead of
        // starting a parallel chain that would append duplicate rows.
        if (refresh.isRefreshing()) return;

        getMostViewed();
    }

    /**
     * Set after the most-viewed response is handled, even if it held no feeds, so later fetches go
     * straight to categories.
     */
    private boolean isFetchedMost;

    private void getMostViewed() {
        if (isFetchedMost) {
            getCategories();
            return;
        }

        Filter filter = new Filter();
        filter.setLimit_by(10);
        filter.setOrder_by("blog_views");

        context.oracle().getFeeds(new ResultInterface() {

            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // fromJson returns null for an empty result; the null checks then skip adding a
                // row and the chain still moves on.
                Feed response = GSON.fromJson(result, Feed.class);
                if (response != null && response.getData() != null) {
                    Feed[] newsArr = response.getData();
                    if (newsArr.length > 0) {
                        box.addView(list(null, newsArr));
                    }
                }
                // The flag is set before getCategories so a retry or later fetch won't request or
                // add the most-viewed row again.
                isFetchedMost = true;
                getCategories();
            }

            @Override
            public void onError(String error) {
                // On failure the chain stops here; showError gets this callback, and onRetry later
                // re-enters getMostViewed.
                showError(this, error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getMostViewed();
            }
        }, filter);
    }

    /**
     * Kept so getContent can walk the categories by index; the same array is also stored in
     * AppInstance.
     */
    private FeedCategory[] categoryList;

    private boolean isFetchedCats;

    private void getCategories() {
        // Once categories were handled this returns without touching the spinner, so nothing more
        // is requested.
        if (isFetchedCats) return;

        Filter filter = Filter.full();

        context.oracle().getFeedCategories(new ResultInterface() {

            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                FeedCategory response = GSON.fromJson(result, FeedCategory.class);
                if (response != null && response.getData() != null) {
                    if (response.getData() != null) {
                        categoryList = response.getData();
                        AppInstance.getInstance().setNewsCategories(response.getData());
                        if (categoryList.length > 0) {
                            box.addView(list(categoryList));
                            // Starts the per-category chain at index 0, which then becomes
                            // responsible for clearing the spinner.
                            getContent(0);
                        }
                    }
                }
                isFetchedCats = true;
                // Only a missing or empty category list clears the spinner here; otherwise the
                // last getContent step does it.
                if (categoryList == null || categoryList.length == 0) setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                showError(this, error);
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

    // Loads the feeds of each category in turn, one request after another
    private void getContent(final int index) {
        // index must be within categoryList; callers pass 0 only after a non-empty check and index
        // + 1 only while it is below the length.
        final FeedCategory category = categoryList[index];

        Filter filter = new Filter();
        filter.setLimit_by(10);
        // Limits results to feeds whose parent is this category; a null id would throw
        // NullPointerException from toString.
        filter.setParent_by(category.getCategory_id().toString());

        context.oracle().getFeeds(new ResultInterface() {

            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Feed response = GSON.fromJson(result, Feed.class);

                if (response != null && response.getData() != null) {
                    if (response.getData() != null) {
                        Feed[] feeds = response.getData();
                        // Header and row are added together and only when feeds came back, so an
                        // empty category leaves no trace on the page.
                        if (feeds.length > 0) {
                            box.addView(header(category));
                            box.addView(list(category, feeds));
                        }
                    }
                }
                // With three categories, indices 0 and 1 request the next one, and index 2 meets 2
                // + 1 >= 3, adds the spacer and clears refreshing after 1000 ms.
                if (index + 1 >= categoryList.length) {
                    box.addView(space());
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    getContent(index + 1);
                }
            }

            @Override
            public void onError(String error) {
                // A failure halts the chain at this category; rows already added stay, and onRetry
                // resumes at the same index.
                setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getContent(index);
            }
        }, filter);
    }

}
