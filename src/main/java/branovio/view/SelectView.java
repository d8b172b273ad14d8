/*
 * Builds the selection screen in code for a SelectActivity. It has a toolbar header, a coordinator
 * area holding an optional collapsing tab strip above a swipe-to-refresh RecyclerView, a hidden
 * search overlay, a bottom strip of selected-product tags, a placeholder and a floating confirm
 * button. The activity's type chooses the adapter mode, the layout manager, the header title and
 * buttons, and the search category. Data comes in through fetch(products, filter), which replaces
 * or appends the adapter's list, and through showFab, which rebuilds the tag strip. Tab clicks and
 * reaching the end of the list call back into the activity's sendRequest with its page reset or
 * advanced.
 */
package branovio.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import branovio.Application;
import branovio.R;
import branovio.activity.SelectActivity;
import branovio.adaptor.CoachAdaptor;
import branovio.adaptor.MainAdaptor;
import branovio.instance.AppInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.PlaceHolder;
import branovio.lib.ui.params.CoordinatorParams;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Brand;
import branovio.model.Category;
import branovio.model.FeedCategory;
import branovio.model.Filter;
import branovio.model.Product;
import branovio.model.VideoCategory;
import branovio.view.custom.SearchLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectView extends BaseView<SelectActivity> {

    /**
     * Mode value passed to both MainAdaptor.setMode and SearchLayout.setMode when the type is
     * SELECT, so the list and the search overlay share the same compare mode.
     */
    public static final int MODE_COMPARE = 5859;

    // View ids used for relative positioning
    private static final int header_id = 99666201;
    private static final int tag_id = 65402633;

    private SearchLayout searchLayout;
    /**
     * Assigned in the constructor by type. It stays null for any type the switch does not list,
     * which the no-argument fetch guards against.
     */
    public RecyclerView.Adapter adaptor;
    private LinearLayout tabs;
    /**
     * Maps each tab's index to its text view. For SELECT the keys include -1 and categories.length
     * for the two extra tabs. It is used to keep one tab selected and to look tabs up in
     * updateSelected.
     */
    private HashMap<Integer, AppText> tabMap = new HashMap<>();

    private AppSwipeRefresh refresh;
    private PlaceHolder holder;

    private FloatingActionButton fab;
    private HorizontalScrollView scrollView;
    private LinearLayout layout;
    /**
     * The product list last passed to showFab. Tag clicks edit this same list object and then pass
     * it back to showFab.
     */
    private ArrayList<Product> list;

    /**
     * Ordinal of an AppFooter.FooterItem, handed to toggleSearchBar so the search overlay searches
     * the matching section.
     */
    private int searchType;

    public SelectView(final SelectActivity context) {
        super(context);

        // Every branch starts the adapter with an empty list and BaseView's span. SELECT also
        // switches the adapter into compare mode.
        switch (context.type) {
            case FILTER:
            case SUGGEST:
            case BRAND:
            case CATEGORY:
            case FAVORITE:
                adaptor = new MainAdaptor(context, new ArrayList<Product>(), MainAdaptor.Type.PRODUCTS,span);
                break;
            case SELECT:
                adaptor = new MainAdaptor(context, new ArrayList<Product>(), MainAdaptor.Type.PRODUCTS,span);
                ((MainAdaptor) adaptor).setMode(MODE_COMPARE);
                break;
            case TRAINER:
                adaptor = new MainAdaptor(context, new ArrayList<Product>(), MainAdaptor.Type.TRAINER,span);
                break;
            case VIDEO:
            case FAVORITE_VIDEO:
                adaptor = new MainAdaptor(context, new ArrayList<Product>(), MainAdaptor.Type.VIDEO_LINEAR,span);
                break;
            case FEED:
            case FAVORITE_FEED:
                adaptor = new MainAdaptor(context, new ArrayList<Product>(), MainAdaptor.Type.FEED_LINEAR,span);
                break;
        }

        // Video and feed types, including their favorites, search their own sections, TRAINER
        // searches TRAIN, and every other type searches STORE.
        switch (context.type){
            case VIDEO:
            case FAVORITE_VIDEO:
                searchType = AppFooter.FooterItem.VIDEO.ordinal();
                break;
            case FEED:
            case FAVORITE_FEED:
                searchType = AppFooter.FooterItem.FEED.ordinal();
                break;
            case TRAINER:
                searchType = AppFooter.FooterItem.TRAIN.ordinal();
                break;
            default:
                searchType = AppFooter.FooterItem.STORE.ordinal();
                break;
        }

        setBackgroundResource(R.color.white);

        // Children added later are drawn over earlier ones at equal elevation, so the search
        // overlay covers the header and list, and the fab sits above everything else.
        addView(header());
        addView(container());
        addView(search());
        addView(selected());
        addView(holder());
        addView(fab());

    }

    private View holder() {
        // fetch changes this placeholder's visibility only for the SUGGEST type.
        holder = new PlaceHolder(context, R.drawable.not_found, "هنوز دارویی از سمت پزشک به شما پیشنهاد داده نشده است");
        holder.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return holder;
    }

    private View fab() {
        fab = new FloatingActionButton(context);
        fab.setCompatElevation(tiny);
        fab.setImageResource(R.drawable.ic_check_white);
        fab.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorAccent)));
        fab.setRippleColor(parseColor(R.color.fade));
        // Material builds use the smaller margin spacing from the screen edge; other builds use
        // medium.
        if (isMaterial)
            fab.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        else
            fab.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, medium, medium, medium}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        // Starts hidden; showFab reveals it with fab.show() only for a trainer in SELECT with at
        // least one product.
        fab.setVisibility(View.GONE);
        return fab;
    }

    private View container() {
        CoordinatorLayout container = new CoordinatorLayout(context);
        // Places the list area between the toolbar (header_id) and the bottom tag strip (tag_id),
        // so the strip never covers the last rows.
        long[] params = new long[]{RelativeLayout.BELOW, header_id, RelativeLayout.ABOVE, tag_id};
        container.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, params));
        container.addView(tabContainer());
        container.addView(list());
        return container;
    }

    private View tabContainer() {
        AppBarLayout container = new AppBarLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The AppBarLayout.Behavior lets this bar collapse in step with the list below it, which
        // uses ScrollingViewBehavior.
        container.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, toolbar_size - medium, new AppBarLayout.Behavior()));
        container.setBackgroundResource(R.color.white);

        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams parameter = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // SCROLL with EXIT_UNTIL_COLLAPSED makes the tab strip scroll away as the list scrolls up.
        parameter.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(parameter);
        collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setScrimAnimationDuration(100);
        collapsingToolbarLayout.setBackgroundResource(R.color.white);
        collapsingToolbarLayout.addView(tabs());

        container.addView(collapsingToolbarLayout);

        // The tab bar is kept only for TRAINER and SELECT. The other types show just the list.
        if (context.type != SelectActivity.Type.TRAINER && context.type != SelectActivity.Type.SELECT)
            container.setVisibility(View.GONE);

        return container;
    }

    private View tabs() {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);
        scrollView.setLayoutParams(layoutParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);


        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        // TRAINER tabs are built here from the coach categories. SELECT tabs are added later by
        // fetchCategories, once the activity has its categories.
        if (context.type == SelectActivity.Type.TRAINER) {
            for (int i = 0; i < AppInstance.getInstance().getCoachCategories().length; i++) {
                tabs.addView(tab(i));
            }

        }

        scrollView.addView(tabs);
        return scrollView;
    }

    /**
     * For SELECT, i indexes context.categories, and -1 and categories.length stand for the two
     * extra tabs with fixed labels. For other types i must be a valid coach-category index or the
     * array access throws.
     */
    private View tab(final int i) {
        final AppText text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setSingleLine();
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT, toolbar_size - margin - medium, new int[]{small, 0, small, 0}));
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.select_theme);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setMaxLines(1);
        text.bold();
        String t;
        if (context.type == SelectActivity.Type.SELECT) {
            if (i < 0)
                t = "ارسال شده";
            else if (i >= context.categories.length)
                t = "مورد علاقه";
            else
                t = context.categories[i].getCategory_name();


        } else {
            t = AppInstance.getInstance().getCoachCategories()[i].getCategory_name();
        }
        // The five spaces on each side act as horizontal padding inside the tab background.
        text.setText("     " + t + "     ");
        tabMap.put(i, text);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Marks the clicked tab selected and every other tab unselected. A request is sent
                // only if the clicked tab was not already selected, so clicking the active tab
                // twice does not reload. Example: tab 0 is active and tab 2 is clicked, so tab 2
                // becomes selected, page is set to 0 and sendRequest(2) loads its first page.
                boolean notify = false;
                for (int n : tabMap.keySet()) {
                    AppText t = tabMap.get(n);
                    if (n == i) {
                        if (!t.isSelected())
                            notify = true;
                        t.setSelected(true);
                        t.setTextColor(Color.WHITE);
                    } else {
                        t.setSelected(false);
                        t.setTextColor(Color.DKGRAY);
                    }
                }

                if (notify) {
                    context.page = 0;
                    context.sendRequest(i);
                }

            }
        });

        return text;
    }

    private View search() {
        searchLayout = new SearchLayout(context);
        searchLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        searchLayout.setVisibility(View.GONE);
        // Only SELECT puts the overlay into compare mode. The state callback below ignores every
        // change.
        if (context.type == SelectActivity.Type.SELECT)
            searchLayout.setMode(MODE_COMPARE);
        searchLayout.setCallBack(new SearchLayout.StateCallBack() {
            @Override
            public void stateChanged(boolean z) {
            }
        });
        return searchLayout;
    }

    private View header() {
        AppToolbar header = new AppToolbar(context);
        header.setId(header_id);
        header.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_TOP}));
        // BRAND shows its logo where the search button would go, SUGGEST shows neither, and all
        // other types get a search button. Every type gets the back button.
        if (context.type == SelectActivity.Type.BRAND)
            header.addView(logo());
        else if (context.type != SelectActivity.Type.SUGGEST)
            header.addView(button(R.id.search));
        header.addView(button(R.id.back));

        // CATEGORY, BRAND, VIDEO and FEED cast context.object to their model class, so the object
        // must be of that class or the cast throws. A type not listed gets no title.
        switch (context.type) {
            case CATEGORY:
                header.setText(((Category) context.object).getCategory_name(), Gravity.CENTER).bold();
                break;
            case BRAND:
                header.setText(((Brand) context.object).getBrand_name(), Gravity.CENTER).bold();
                break;
            case SUGGEST:
                header.setText("پیشنهاد شده", Gravity.CENTER).bold();
                break;
            case FAVORITE:
            case FAVORITE_FEED:
            case FAVORITE_VIDEO:
                header.setText("مورد علاقه ها", Gravity.CENTER).bold();
                break;
            case SELECT:
                header.setText("انتخاب محصول", Gravity.CENTER).bold();
                break;
            case FILTER:
                header.setText("فیلتر محصولات", Gravity.CENTER).bold();
                break;
            case TRAINER:
                header.setText("انتخاب پزشک", Gravity.CENTER).bold();
                break;
            case VIDEO:
                header.setText(((VideoCategory) context.object).getCategory_name(), Gravity.CENTER).bold();
                break;
            case FEED:
                header.setText("اخبار " + ((FeedCategory) context.object).getCategory_name(), Gravity.CENTER).bold();
                break;
        }
        return header;
    }

    private View logo() {
        CircleImageView logo = new CircleImageView(context);
        int padding = medium;
        int margin = small;
        logo.setBorderWidth(tiny);
        logo.setBorderColor(Color.WHITE);
        // The logo is toolbar_size minus medium on each side, with medium spacing on the left and
        // small elsewhere, and it is centred vertically on the left.
        logo.setLayoutParams(ToolbarParams.get(toolbar_size - padding, toolbar_size - padding, new int[]{padding, margin, margin, margin}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        if (isMaterial)
            logo.setElevation(tiny);
        logo.setBackgroundResource(R.drawable.shape_circle_white);
        // The icon comes from AppInstance's list object cast to Brand, not from context.object,
        // which the header title uses.
        context.loadImage(((Brand) AppInstance.getInstance().getListObject()).getBrand_icon(), logo, R.mipmap.sample_brand);
        return logo;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior places the refresh layout below the app bar and forwards its
        // scrolling so the tab strip can collapse.
        refresh.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, MATCH_PARENT, new AppBarLayout.ScrollingViewBehavior()));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Video, trainer and feed types use a single-column list. All other types use a grid with
        // span columns.
        switch (context.type) {
            case VIDEO:
            case TRAINER:
            case FAVORITE_FEED:
            case FEED:
            case FAVORITE_VIDEO:
                list.setLayoutManager(new LinearLayoutManager(context));
                break;
            default:
                list.setLayoutManager(new GridLayoutManager(context, span));

                break;
        }
        list.setHasFixedSize(true);
        list.setAdapter(adaptor);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging happens when the list cannot scroll further down, has come to rest and no
                // refresh is running. It also needs a non-null filter and a non-empty adapter, so
                // no second page is asked for before the first page returned items. It then
                // advances page and repeats the request for the current mode.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !refresh.isRefreshing()) {
                    if (context.filter != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0) {
                        context.page++;
                        context.sendRequest(context.currentMode);
                    }
                }
            }
        });

        refresh.addView(list);
        return refresh;
    }

    private View button(final int id) {
        AppButton button = new AppButton(context);
        button.setId(id);
        switch (id) {
            case R.id.search:
                button.setLayoutParams(ToolbarParams.get(toolbar_size, toolbar_size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                button.setImageResource(R.mipmap.ic_search);
                // The search icon is mirrored horizontally.
                button.setScaleX(-1);
                break;
            case R.id.back:
                button.setLayoutParams(ToolbarParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                button.setImageResource(R.drawable.ic_arrow_back_white);
                button.setScale(.5f);
                // The back arrow is rotated so it points the other way and is drawn at half scale.
                button.setRotation(180);
                break;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (id) {
                    case R.id.back:
                        context.onBackPressed();
                        break;
                    case R.id.search:
                        // Opens or closes the search overlay for this screen's section.
                        searchLayout.toggleSearchBar(searchType);
                        break;
                }
            }
        });
        return button;
    }

    @Override
    public boolean onBackPressed() {
        // While the search overlay is open, back closes it and consumes the event; otherwise
        // BaseView handles back.
        if (searchLayout != null && searchLayout.isSearchEnabled()) {
            searchLayout.toggleSearchBar(searchType);
            return true;
        } else
            return super.onBackPressed();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Also drives the swipe indicator, whose state the scroll listener checks so it does not
        // page during a refresh.
        refresh.setRefreshing(refreshing);
    }

    /**
     * Appends only when the filter asks for 25 items at an offset above 0, meaning a later page.
     * Any other limit, a zero offset or a null limit or offset replaces the list. Example: 25
     * items shown, limit 25 and offset 25 with 25 new items gives 50; offset 0 gives only the new
     * 25. The adapter's own list object is refilled so the adapter keeps the same reference. Any
     * Throwable is caught and printed.
     */
    public void fetch(ArrayList products, Filter f) {
        try {
            if (adaptor instanceof MainAdaptor) {
                if (f.getLimit_by() != null && f.getOffset_by() != null)
                    if (f.getLimit_by() == 25 && f.getOffset_by() > 0) {
                        // The combined list is built before the adapter's list is cleared, so the
                        // existing items are not lost by the clear.
                        ArrayList products1 = new ArrayList<>();
                        products1.addAll(((MainAdaptor) adaptor).getList());
                        products1.addAll(products);
                        ((MainAdaptor) adaptor).getList().clear();
                        ((MainAdaptor) adaptor).getList().addAll(products1);
                    } else {
                        ((MainAdaptor) adaptor).getList().clear();
                        ((MainAdaptor) adaptor).getList().addAll(products);
                    }
                else {
                    ((MainAdaptor) adaptor).getList().clear();
                    ((MainAdaptor) adaptor).getList().addAll(products);
                }

            } else if (adaptor instanceof CoachAdaptor) {
                if (f.getLimit_by() != null && f.getOffset_by() != null)
                    if (f.getLimit_by() == 25 && f.getOffset_by() > 0) {
                        ArrayList products1 = new ArrayList<>();
                        products1.addAll(((CoachAdaptor) adaptor).getList());
                        products1.addAll(products);
                        ((CoachAdaptor) adaptor).getList().clear();
                        ((CoachAdaptor) adaptor).getList().addAll(products1);
                    } else {
                        ((CoachAdaptor) adaptor).getList().clear();
                        ((CoachAdaptor) adaptor).getList().addAll(products);
                    }
                else {
                    ((CoachAdaptor) adaptor).getList().clear();
                    ((CoachAdaptor) adaptor).getList().addAll(products);
                }
            }
            adaptor.notifyDataSetChanged();
            // For SUGGEST the placeholder is shown only when the list ended up empty.
            if (context.type == SelectActivity.Type.SUGGEST)
                if (((MainAdaptor) adaptor).getList().size() > 0)
                    holder.setVisibility(View.GONE);
                else
                    holder.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Simulates a click on the tab with this key, so selection and loading go through the tab's
     * own listener, and nothing is requested if that tab is already selected. A key with no tab
     * returns null, and the resulting exception is caught and printed.
     */
    public void updateSelected(int id) {
        try {
            if (tabMap.size() > 0)
                tabMap.get(id).performClick();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void showFab(final ArrayList<Product> products) {
        // Only a trainer on a SELECT screen gets the tag strip and the confirm button. For anyone
        // else the call does nothing.
        if (Application.isTrainer()) {
            if (context.type == SelectActivity.Type.SELECT) {
                list = products;
                layout.removeAllViews();
                if (products.size() > 0) {
                    scrollView.setVisibility(View.VISIBLE);
                    int i = 0;
                    // One removable tag is added per product, in list order. The index only sets
                    // the first tag's left margin.
                    for (Product p : products) {
                        layout.addView(tag(p, i));
                        i++;
                    }
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Serializes the chosen products to JSON with GSON and returns it as
                            // the Intent's action string with RESULT_OK before closing the
                            // activity.
                            String json = GSON.toJson(products.toArray(new Product[products.size()]));
                            context.setResult(Activity.RESULT_OK, new Intent(json));
                            context.finish();
                        }
                    });
                    fab.show();
                } else {
                    // With no products the strip is hidden, the confirm button's click does
                    // nothing and the button is hidden.
                    scrollView.setVisibility(View.GONE);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    fab.hide();
                }
            }
        }
    }

    private View tag(final Product p, int i) {
        FrameLayout frameLayout = new FrameLayout(context);
        if (isMaterial)
            frameLayout.setElevation(tiny);
        // Only the first tag gets a left margin, so the gaps between tags are not doubled.
        frameLayout.setLayoutParams(LinearParams.get(WRAP_CONTENT, big, new int[]{i == 0 ? medium : 0, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(R.color.colorPrimary));
        drawable.setCornerRadius(margin);
        frameLayout.setBackgroundDrawable(drawable);

        AppText title = new AppText(context);
        title.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, 0, medium, 0}, Gravity.CENTER));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        title.setMaxLines(1);
        title.setCompoundDrawablePadding(small);
        title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_close_small), null, null, null);
        title.setText(p.getProduct_title());
        frameLayout.addView(title);

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every product whose id matches this tag's, ignoring case, and clears its
                // selected flag. It then rebuilds the strip through showFab and refreshes the
                // adapter so the list stops showing it as chosen.
                ArrayList<Product> array = new ArrayList<>();
                for (Product product : list) {
                    if (product.getProduct_id().equalsIgnoreCase(p.getProduct_id())) {
                        product.setSelected(false);
                        continue;
                    }
                    array.add(product);
                }
                // Refills the shared list in place rather than replacing it, so the list
                // referenced by the strip and the confirm button sees the change.
                list.clear();
                list.addAll(array);
                showFab(list);
                adaptor.notifyDataSetChanged();
            }
        });
        return frameLayout;
    }

    @Override
    public void fetch() {
        // Redraws the adapter after BaseView's fetch. The null check covers types that got no
        // adapter.
        super.fetch();
        if(adaptor != null)
            adaptor.notifyDataSetChanged();
    }

    private View selected() {
        scrollView = new HorizontalScrollView(context);
        // The strip is pinned to the bottom and carries tag_id, which the list area is laid out
        // above.
        long[] params = new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM};
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, params));
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setId(tag_id);
        if (isMaterial)
            scrollView.setElevation(line);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        scrollView.addView(layout);

        // Hidden until showFab receives at least one product.
        scrollView.setVisibility(View.GONE);
        return scrollView;
    }
    /**
     * Adds the SELECT tabs once the activity has its categories. A trainer gets a leading -1 tab
     * and a non-trainer gets a trailing categories.length tab. Example: with 3 categories a
     * trainer gets tabs -1, 0, 1, 2 and anyone else gets 0, 1, 2, 3. Calling it again adds
     * duplicate tab views while tabMap keeps only the newest view for each key.
     */
    public void fetchCategories() {
        if (context.type == SelectActivity.Type.SELECT) {
            if (Application.isTrainer())
                tabs.addView(tab(-1));
            for (int i = 0; i < context.categories.length; i++)
                tabs.addView(tab(i));
            if (!Application.isTrainer())
                tabs.addView(tab(context.categories.length));
        }
    }
}
