/*
 * Builds the store screen as a tab strip over a ViewPager, with one page per root category plus a
 * leading showcase page, and a filter button. Nothing is paged until a first category request
 * succeeds: that response sets the pager adapter, builds the tab views and loads the current page.
 * Each page registers its refresh layout, list, slider and indicator in maps keyed by page
 * position, and the load, banner and refresh callbacks look them up there. A page's RecyclerView
 * tag holds the last response, so a page with a tag is treated as loaded and is not fetched again.
 * Page 0 lists categories; every other page lists products and then banners for
 * rootCategories[position - 1].
 */
package branovio.view.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import branovio.R;
import branovio.activity.MainActivity;
import branovio.activity.ProductActivity;
import branovio.activity.SelectActivity;
import branovio.adaptor.MainAdaptor;
import branovio.instance.AppInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppSlider;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.params.CoordinatorParams;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Banner;
import branovio.model.Category;
import branovio.model.Filter;
import branovio.model.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

public class StorePage extends MainPage {

    private TabLayout tabs;

    /**
     * Header bars of the product pages, keyed by page position; page 0 never gets an entry because
     * container skips its header.
     */
    private HashMap<Integer, AppBarLayout> appBarLayoutHashMap = new HashMap<>();
    private HashMap<Integer, CircleIndicator> circleIndicatorMap = new HashMap<>();

    /**
     * Keyed by page position; setRefreshing(boolean, int) reads from this map, so a position must
     * have been built by create before callbacks for it run.
     */
    private HashMap<Integer, AppSwipeRefresh> refreshHashMap = new HashMap<>();
    private HashMap<Integer, RecyclerView> recyclerHashMap = new HashMap<>();
    private HashMap<Integer, AppSlider> sliderMap = new HashMap<>();

    private ViewPager pager;

    /**
     * init records that the custom tab views exist, so later init(int) calls only restyle them;
     * tabsFetched gates every page fetch until the root categories arrive.
     */
    private boolean init, tabsFetched;

    private FloatingActionButton fab;

    /**
     * Index i here is shown on pager page i + 1, because page 0 is the showcase page.
     */
    public Category[] rootCategories;

    /**
     * Selected page index, starting at 3, updated on each tab selection and used by fetch() and by
     * the attach check in container.
     */
    private int current;

    public StorePage(MainActivity context) {
        super(context);
        // Must be set before the adapter exists, because init() later passes it to
        // pager.setCurrentItem as the first page shown.
        current = 3;
        addView(tabs());
        addView(pager());
        addView(fab());
    }

    /**
     * The category argument is not read; the page content depends only on position.
     */
    private View container(final int position, final Category category) {

        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();

                // Lets a page that is laid out while already selected load itself; pages created
                // offscreen wait for their tab to be selected.
                if (position == current) {
                    fetch(position);
                }

            }
        };
        coordinatorLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // The showcase page has no banner header, so its list fills the whole page.
        if (position != 0) {
            coordinatorLayout.addView(header(position));
        }
        coordinatorLayout.addView(create(position));

        return coordinatorLayout;
    }

    /**
     * The header is a collapsing app bar that scrolls away with the list below it and holds the
     * banner slider.
     */
    private View header(int position) {
        final AppBarLayout appBarLayout = new AppBarLayout(context);
        appBarLayout.setOrientation(LinearLayout.VERTICAL);
        // The height is 9/16 of dimen[0]; for example 1080 gives (int) 607.5 = 607 pixels.
        appBarLayout.setLayoutParams(CoordinatorParams.get(-1, (int) (dimen[0] * 9.0f / 16.0f), new AppBarLayout.Behavior()));
        appBarLayout.setBackgroundResource(R.color.white);
        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(-1, -1);
        // Scrolling the list first collapses this bar, and it only returns when the list is
        // scrolled back to its top.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        collapsingToolbarLayout.setLayoutParams(params);
        collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setScrimAnimationDuration(200);
        collapsingToolbarLayout.setBackgroundResource(R.color.white);

        collapsingToolbarLayout.addView(sliderFrame(position));

        appBarLayout.addView(collapsingToolbarLayout);
        appBarLayoutHashMap.put(position, appBarLayout);
        return appBarLayout;
    }

    /**
     * Stacks the auto-playing banner slider and its dot indicator in one frame and stores both
     * under the page position so getBanners can fill and bind them later.
     */
    private View sliderFrame(int position) {
        FrameLayout frameLayout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams childParams = new CollapsingToolbarLayout.LayoutParams(-1, -1);
        // Parallax mode moves the slider more slowly than the collapsing bar.
        childParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        frameLayout.setLayoutParams(childParams);

        AppSlider slider = new AppSlider(context);
        slider.setLayoutParams(FrameParams.get(-1, -1));
        slider.setBackgroundResource(R.color.gray);
        slider.setExpendable(false);
        slider.setAuto(true);

        CircleIndicator circleIndicator = new CircleIndicator(context);
        if (isMaterial) {
            circleIndicator.setElevation(tiny);
        }
        // The indicator sits centred at the bottom, lifted by medium above the slider edge.
        circleIndicator.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, 0, 0, medium}, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        circleIndicator.initialize(new Config.Builder()
                .width(small)
                .height(small)
                .margin(tiny)
                .animator(R.animator.scale_with_alpha)
                .animatorReverse(0)
                .drawable(R.drawable.shape_circle_previous)
                .drawableUnselected(R.drawable.shape_circle_white)
                .build());

        frameLayout.addView(slider);
        frameLayout.addView(circleIndicator);

        circleIndicatorMap.put(position, circleIndicator);

        sliderMap.put(position, slider);

        return frameLayout;
    }

    /**
     * Runs once, right after the pager adapter is set, to bind the tabs to the pager and react to
     * tab changes.
     */
    private void init() {
        tabs.setupWithViewPager(pager);
        tabs.setPadding(0, 0, 0, 0);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The fetch is posted 150 ms after the tab styling, which runs at once; fetch(int)
                // still skips pages that are already loaded or refreshing.
                final int position = tab.getPosition();
                current = position;
                init(position);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetch(position);
                    }
                }, 150);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Opens on page current, which is 3 on first load.
        pager.setCurrentItem(current);
    }

    /**
     * On the first call this builds a custom view for every tab; on every call it dims all tabs
     * except position and shows the filter button only on product pages.
     */
    private void init(int position) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // The custom views are made once only, because tab.getCustomView() below relies on
            // them existing.
            if (!init) {
                AppText textview = new AppText(context);
                textview.setTextColor(Color.WHITE);
                textview.setMaxLines(1);

                // Tab 0 is the showcase icon, square at the tab height, and scales from 0 to 30
                // percent around its centre over one second and keeps that size.
                if (i == 0) {
                    int size = toolbar_size - medium - small - tiny;
                    textview.setLayoutParams(LinearParams.get(size, size));
                    textview.setBackgroundResource(R.mipmap.ic_vitrin);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, .3f, 0, .3f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(1000);
                    scaleAnimation.setFillAfter(true);
                    textview.setAnimation(scaleAnimation);
                } else {
                    textview.setLayoutParams(LinearParams.get(-1, -1));
                }
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textview.setGravity(Gravity.CENTER);
                // Tab i shows rootCategories[i - 1]; for tab 0 the index is -1, so the lookup
                // throws and is swallowed and the icon gets no text.
                try {
                    textview.setText(rootCategories[i - 1].getCategory_name());
                } catch (Throwable t) {
                }
                textview.setPadding(0, 0, 0, 0);
                tab.setCustomView(textview);
            }
            // Selected tab at full opacity, the rest at half.
            tab.getCustomView().setAlpha(i == position ? 1f : 0.5f);
        }
        init = true;

        if (position != 0) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    private View tabs() {
        tabs = new TabLayout(context);
        // The pager's BELOW rule uses this same id, both here and in searchToggled, so the two
        // values must match.
        tabs.setId(5146514);
        tabs.setLayoutParams(RelativeParams.get(-1, toolbar_size - medium - small - tiny));
        tabs.setBackgroundResource(R.color.colorPrimary);
        tabs.setSelectedTabIndicatorColor(Color.WHITE);
        tabs.setSelectedTabIndicatorHeight(tiny);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        if (isMaterial) {
            tabs.setElevation(8);
        }
        return tabs;
    }

    private View pager() {
        pager = new ViewPager(context);
        // Keeps up to six pages on each side alive, so their views and the map entries tied to
        // them are not rebuilt on every swipe.
        pager.setOffscreenPageLimit(6);
        pager.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 5146514L}));
        return pager;
    }

    /**
     * Builds a page's pull-to-refresh list; the scrolling behavior places it under the app bar and
     * lets its scrolling collapse the header.
     */
    private View create(int position) {

        AppSwipeRefresh swipeRefreshLayout = new AppSwipeRefresh(context);
        swipeRefreshLayout.setLayoutParams(CoordinatorParams.get(-1,
                -1, new AppBarLayout.ScrollingViewBehavior()));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        if (position != 0) {

            // Product pages start with an empty list that getProducts fills in place.
            MainAdaptor adapter = new MainAdaptor(context, new ArrayList(), MainAdaptor.Type.PRODUCTS, span);
            adapter.setMode(1);

            GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(context, span);
            // Every item takes exactly one of the span columns.
            staggeredGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });

            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);

        } else {
            // The showcase page uses the VITRINE adapter type, which getRootCategories(true) fills
            // with categories.
            recyclerView.setLayoutManager(new GridLayoutManager(context, span));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new MainAdaptor(context, new ArrayList(), MainAdaptor.Type.VITRINE, span));
        }

        swipeRefreshLayout.addView(recyclerView);

        refreshHashMap.put(position, swipeRefreshLayout);
        recyclerHashMap.put(position, recyclerView);
        return swipeRefreshLayout;
    }

    /**
     * The filter button sits in the bottom right corner and opens the product filter panel; its
     * margin depends on isMaterial.
     */
    private View fab() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(RelativeParams.get(-2, -2, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT}));

        fab = new FloatingActionButton(context);
        if (isMaterial) {
            fab.setLayoutParams(FrameParams.get(-2, -2, new int[]{margin, margin, margin, margin}, Gravity.CENTER));
        } else {
            fab.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, medium, medium, medium}, Gravity.CENTER));
        }
        fab.setRippleColor(parseColor(R.color.colorAccent));
        fab.setCompatElevation(tiny);
        fab.setImageResource(R.mipmap.ic_filter);
        fab.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showSliding(ViewManager.Type.FILTER_PRODUCT);
            }
        });
        frameLayout.addView(fab);
        return frameLayout;
    }

    @Override
    public void searchToggled(boolean isSearch) {
        super.searchToggled(isSearch);
        // Both views are null until the constructor has built them.
        if (tabs != null && pager != null) {
            // While searching, the pager drops its rule to sit below the tabs and the tab strip
            // moves up out of view by toolbar_size.
            if (isSearch) {
                pager.setLayoutParams(RelativeParams.get(-1, -1));
                pager.animate().setDuration(0).translationY(toolbar_size);
            } else {
                pager.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 5146514L}));
                pager.animate().setDuration(0).translationY(toolbar_size);
            }
            tabs.animate().setDuration(250).translationY(isSearch ? -toolbar_size : 0);
            // Both pager animations run on the same view animator, and this last call asks for
            // translationY 0 over 2500 ms.
            pager.animate().setDuration(2500).translationY(0);
        }
    }

    /**
     * Reloads the page currently shown, after the parent's own fetch.
     */
    @Override
    public void fetch() {
        super.fetch();
        fetch(current);
    }

    /**
     * Until the tabs exist, any fetch request loads the root categories instead; that request
     * calls fetch(current) again when it succeeds.
     */
    private void fetch(final int position) {
        if (!tabsFetched) {
            getRootCategories(false);
            return;
        }
        // Skips pages not created yet, pages whose tag already holds a response, and pages that
        // are mid-refresh.
        if (recyclerHashMap.containsKey(position) && recyclerHashMap.get(position).getTag() == null
                && !refreshHashMap.get(position).isRefreshing()) {
            if (position == 0) {
                getRootCategories(true);
            } else {
                getProducts(position);
            }
        }
    }

    /**
     * Loads banners for the page's category and binds them to that page's slider and indicator;
     * called only after getProducts succeeds.
     */
    private void getBanners(final int position) {
        Filter f = Filter.full();
        // filter_by is sent as "0" and parent_by as the category id of rootCategories[position -
        // 1].
        f.setFilter_by(String.valueOf(0));
        f.setParent_by(rootCategories[position - 1].getCategory_id());
        context.oracle().getBanners(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true, position);
            }

            @Override
            public void onResult(String response) {

                // An empty or unparsable response leaves the slider unchanged, but the spinner is
                // still stopped below.
                Banner banner = BaseView.GSON.fromJson(response, Banner.class);

                if (banner != null && banner.getData() != null) {
                    final ArrayList<Banner> list = new ArrayList<>();

                    Collections.addAll(list, banner.getData());

                    AppSlider slider = sliderMap.get(position);
                    slider.setData(list);

                    // A banner with a brand opens the brand list; one without a brand but with a
                    // product opens that product. The selection is passed through the AppInstance
                    // singleton before the redirect.
                    slider.setListener(new AppSlider.Listener() {
                        @Override
                        public void onClick(int position) {
                            Banner banner = list.get(position);

                            if (banner != null && banner.getBrand() != null) {
                                AppInstance.getInstance().setListType(SelectActivity.Type.BRAND);
                                AppInstance.getInstance().setListObject(banner.getBrand());
                                ((MainActivity) context).redirect(SelectActivity.class);
                            } else if (banner != null && banner.getProduct() != null) {
                                AppInstance.getInstance().setProduct(banner.getProduct());
                                ((MainActivity) context).redirect(ProductActivity.class);
                            }
                        }
                    });
                    // Binds the dots to the slider only after the slider has data.
                    circleIndicatorMap.get(position).setViewPager(slider);
                }
                // Keeps the spinner visible for one more second after a successful banner load.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false, position);
                    }
                }, 1000);
            }

            // Passing this callback lets the error and connection handlers call onRetry, which
            // repeats the same request.
            @Override
            public void onError(String message) {
                showError(this, message);
                setRefreshing(false, position);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false, position);
            }

            @Override
            public void onRetry() {
                getBanners(position);
            }
        }, f);
    }

    /**
     * Loads the products of rootCategories[position - 1] into that page's list, then chains into
     * getBanners, which ends the refresh.
     */
    private void getProducts(final int position) {
        Filter f = Filter.full();
        f.setParent_by(rootCategories[position - 1].getCategory_id());
        context.oracle().getProducts(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true, position);
            }

            @Override
            public void onResult(String response) {
                RecyclerView recyclerView = recyclerHashMap.get(position);
                Product products = BaseView.GSON.fromJson(response, Product.class);
                // The adapter's own list is cleared and refilled in place, then the adapter is
                // notified.
                if (products != null && products.getData() != null) {
                    ArrayList list = ((MainAdaptor) recyclerView.getAdapter()).getList();
                    list.clear();
                    Collections.addAll(list, products.getData());
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                // The tag is set even when the response holds no data, so that page will not fetch
                // again until its tag is cleared.
                recyclerView.setTag(response);
                // Reapplies tab dimming for the current selection, which may have changed while
                // the request was in flight.
                init(current);
                // The spinner started in onBefore stays on here; the banner request turns it off.
                getBanners(position);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                setRefreshing(false, position);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false, position);
            }

            @Override
            public void onRetry() {
                getProducts(position);
            }
        }, f);
    }

    /**
     * With children false this loads the root categories that define the tabs and pages; with true
     * it fills the showcase list on page 0.
     */
    private void getRootCategories(final boolean children) {
        Filter filter = Filter.full();
        if (children) {
            filter.setFilter_by("children");
        }
        context.oracle().getCategories(new ResultInterface() {
            @Override
            public void onBefore() {
                // This no-argument setRefreshing is inherited and distinct from the per-page
                // version below.
                setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                Category category = BaseView.GSON.fromJson(response, Category.class);
                if (category != null && category.getData() != null) {
                    // The first successful load sets the adapter, binds and styles the tabs, and
                    // jumps to page current.
                    if (!children) {
                        tabsFetched = true;
                        rootCategories = category.getData();
                        pager.setAdapter(new PagerAdapter() {
                            @Override
                            public int getCount() {
                                // One page per root category plus the showcase page; 4 categories
                                // give 5 pages, and page 3 shows rootCategories[2].
                                return rootCategories.length + 1;
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object o) {
                                return o == view;
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView((View) object);
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, int position) {
                                View view;

                                // The index used here is position, not position - 1, so the last
                                // page's lookup throws and falls back to null; container ignores
                                // the category either way.
                                try {
                                    view = container(position, rootCategories[position]);
                                } catch (Throwable t) {
                                    view = container(position, null);
                                }

                                // Returning the same view lets isViewFromObject match it by
                                // identity.
                                container.addView(view, 0);

                                return view;
                            }

                            @Override
                            public CharSequence getPageTitle(int position) {
                                // Page 0 has no category, so its lookup at -1 throws and yields an
                                // empty title.
                                try {
                                    return rootCategories[position - 1].getCategory_name();
                                } catch (Throwable t) {
                                    return "";
                                }
                            }
                        });
                        // init() has to run first because it binds the tabs to the pager, and
                        // init(current) then styles the tabs that binding created.
                        init();
                        init(current);
                    } else {
                        RecyclerView recyclerView = recyclerHashMap.get(0);
                        ArrayList list = ((MainAdaptor) recyclerView.getAdapter()).getList();
                        list.clear();
                        Collections.addAll(list, (Object[]) category.getData());
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setTag(response);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRefreshing(false, 0);
                            }
                        }, 1000);
                    }
                    // After the tabs load this loads the shown page; after the showcase loads,
                    // page 0 now has a tag, so fetch(int) skips it.
                    fetch(current);
                }
            }

            @Override
            public void onError(String message) {
                // Unlike the page requests, failures here stop the inherited spinner rather than a
                // page's spinner.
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
                getRootCategories(children);
            }
        }, filter);
    }

    /**
     * Expects create to have registered position first; a missing entry would make the get return
     * null.
     */
    private void setRefreshing(boolean refreshing, int position) {
        refreshHashMap.get(position).setRefreshing(refreshing);
    }

    /**
     * Redraws every page's list so items reflect the new basket state; errors are printed and not
     * rethrown.
     */
    @Override
    public void updateBasket() {
        super.updateBasket();
        try {
            for (RecyclerView recyclerView : recyclerHashMap.values()) {
                if (recyclerView == null || recyclerView.getAdapter() == null) continue;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
