/*
 * Builds the main tabbed screen: a toolbar across the top, a footer tab bar across the bottom, a
 * paging area between them, and a full-screen search overlay. Picking a footer tab calls setHeader
 * to fit the toolbar to that tab, then moves the pager. The pager's page-change listener records
 * the new position in current, closes any open search and, shortly after, asks the selected page
 * to fetch. The adapter creates pages lazily and caches them in mainPageHashMap by position, while
 * toolbar buttons are cached in buttonHashMap by id. The public methods let the activity forward
 * basket, user, message and coach events to whichever cached pages exist.
 */
package branovio.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import branovio.R;
import branovio.activity.BasketActivity;
import branovio.activity.MainActivity;
import branovio.activity.SelectActivity;
import branovio.instance.AppInstance;
import branovio.instance.BasketInstance;
import branovio.instance.TrackerInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.lock.AppLockPager;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.model.Doctor;
import branovio.view.custom.SearchLayout;
import branovio.view.main.FeedPage;
import branovio.view.main.MainPage;
import branovio.view.main.ProfilePage;
import branovio.view.main.StorePage;
import branovio.view.main.TrainPage;
import branovio.view.main.VideoPage;

import java.util.HashMap;

public class MainView extends BaseView<MainActivity> {
    /**
     * Toolbar button ids. Each is used as the button's view id, as its key in buttonHashMap and as
     * the case label in button() and its click handler.
     */
    private static final int SEARCH = 31648;
    private static final int BASKET = 3616481;
    private static final int FAVORITE = 361480;
    private ImageView logoView;
    private AppFooter footer;
    private SearchLayout searchLayout;
    private AppToolbar toolbar;
    public AppLockPager pager;
    /**
     * Position of the selected pager page, updated only in onPageSelected and 0 until the first
     * change. The search, favorite and basket buttons and back handling all act on this page.
     */
    private int current;

    /**
     * Pages cached by pager position as the adapter creates them. Nothing in this class removes
     * entries, so a page stays reachable after destroyItem. A position whose page has not been
     * created yet returns null.
     */
    private HashMap<Integer, MainPage> mainPageHashMap = new HashMap<>();
    private HashMap<Integer, AppButton> buttonHashMap = new HashMap<>();

    public MainView(MainActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        // The toolbar is built first, so its buttons and logo exist before any footer selection
        // calls setHeader.
        addView(toolbar());
        addView(footer());
        addView(pager());
        // The search overlay is added last, so it is drawn over the toolbar, footer and pager when
        // it is shown.
        addView(search());
    }

    /**
     * The overlay starts hidden. When its search state flips, the page at current is told through
     * searchToggled.
     */
    private View search() {
        searchLayout = new SearchLayout(context);
        searchLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchLayout.setVisibility(GONE);
        searchLayout.setCallBack(new SearchLayout.StateCallBack() {
            @Override
            public void stateChanged(boolean enabled) {
                mainPageHashMap.get(current).searchToggled(enabled);
            }
        });
        return searchLayout;
    }

    private View pager() {
        // Lies between the toolbar and the footer, using the ids that toolbar() and footer()
        // assign.
        pager = new AppLockPager(context);
        // below the toolbar (99666201), above the footer (99666202)
        pager.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new long[]{RelativeLayout.BELOW, 99666201L, RelativeLayout.ABOVE, 99666202L}));
        // Keeps up to five pages on each side of the selected page alive, so cached pages normally
        // keep their views while the user switches tabs.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int position) {
                // An open search is closed while current still holds the old position, so the
                // toggle reaches the page that opened it.
                if (searchLayout.isSearchEnabled()) {
                    searchLayout.toggleSearchBar(current);
                }
                current = position;
                // The fetch runs 50 ms later on this view's message queue. The containsKey check
                // skips positions whose page the adapter has not created yet.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mainPageHashMap.containsKey(position))
                            mainPageHashMap.get(position).fetch();
                    }
                }, 50);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There is one page per footer item, so a footer item's ordinal is also its pager
                // position.
                return AppFooter.LIST.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                // create both builds the page and records it in mainPageHashMap before it is
                // inserted into the container.
                View view = create(position);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Works because instantiateItem returns the page view itself as the key object.
                return o == view;
            }
        });
        return pager;
    }

    private View footer() {
        footer = new AppFooter(context, new AppFooter.CallBack() {
            @Override
            public void onSelect(AppFooter.FooterItem item) {
                // setHeader runs before setCurrentItem, so the toolbar already matches the tab
                // when onPageSelected fires and schedules the fetch.
                if (pager != null) {
                    setHeader(item.ordinal());
                    pager.setCurrentItem(item.ordinal());
                }
                // Each footer item except FEED-less cases maps to one tracking event; an item with
                // no case is simply not tracked.
                if (item != null)
                    switch (item) {
                        case VIDEO:
                            TrackerInstance.track(TrackerInstance.TrackType.FOOTER_VIDEO);
                            break;
                        case FEED:
                            TrackerInstance.track(TrackerInstance.TrackType.FOOTER_NEWS);
                            break;
                        case STORE:
                            TrackerInstance.track(TrackerInstance.TrackType.FOOTER_SHOP);
                            break;
                        case PROFILE:
                            TrackerInstance.track(TrackerInstance.TrackType.FOOTER_PROFILE);
                            break;
                        case TRAIN:
                            TrackerInstance.track(TrackerInstance.TrackType.FOOTER_COACH);
                            break;
                    }
            }
        });
        // This id is the anchor of the pager's ABOVE rule.
        footer.setId(99666202);
        // aligned to the parent's bottom
        footer.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        return footer;
    }

    private View toolbar() {
        toolbar = new AppToolbar(context);
        // This id is the anchor of the pager's BELOW rule.
        toolbar.setId(99666201);
        // aligned to the parent's top
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_TOP}));
        toolbar.addView(logo());
        toolbar.addView(button(SEARCH));
        toolbar.addView(button(FAVORITE));
        toolbar.addView(button(BASKET));
        return toolbar;
    }

    /**
     * Builds one toolbar button whose size, margin and icon depend on its id. The button starts
     * GONE, and only setHeader makes it visible. It is registered in buttonHashMap so that
     * setHeader can find it.
     */
    private View button(final int id) {
        AppButton button = new AppButton(context);
        button.setId(id);
        switch (id) {
            case (SEARCH):
                button.setLayoutParams(ToolbarParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                button.setImageResource(R.mipmap.ic_search);
                break;
            case (FAVORITE):
                button.setLayoutParams(ToolbarParams.get(toolbar_size, toolbar_size, new int[]{0, 0, -small, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                button.setImageResource(R.mipmap.ic_favorite);
                break;
            case (BASKET):
                button.setLayoutParams(ToolbarParams.get(toolbar_size, toolbar_size, new int[]{0, 0, -small, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                button.setImageResource(R.mipmap.ic_basket);
                break;
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is resolved against current. With position mapping 0 profile, 1
                // video, 2 train, 3 store and 4 feed, the same button has a different action on
                // each page.
                switch (id) {
                    case (SEARCH):
                        searchLayout.toggleSearchBar(current);
                        break;
                    case (FAVORITE):
                        // Favorites need a signed-in user. Without one, the sign-in panel slides
                        // in and nothing else happens.
                        if (((MainActivity) context).user == null) {
                            context.showSliding(ViewManager.Type.SIGN);
                            return;
                        }
                        // The list type is chosen per page: 1 video, 3 store, 4 feed. On other
                        // positions the previously set type is left unchanged before the redirect.
                        switch (current) {
                            case (1):
                                AppInstance.getInstance().setListType(SelectActivity.Type.FAVORITE_VIDEO);
                                break;
                            case (3):
                                AppInstance.getInstance().setListType(SelectActivity.Type.FAVORITE);
                                break;
                            case (4):
                                AppInstance.getInstance().setListType(SelectActivity.Type.FAVORITE_FEED);
                                break;
                        }
                        ((MainActivity) context).redirect(SelectActivity.class);
                        break;
                    case (BASKET):
                        // The basket slot opens the basket on the store page (3) and the news
                        // filter panel on the feed page (4). On any other page it does nothing.
                        switch (current) {
                            case (3):
                                ((MainActivity) context).redirect(BasketActivity.class);
                                break;
                            case (4):
                                context.showSliding(ViewManager.Type.FILTER_NEWS);
                                break;
                        }
                        break;
                }
            }
        });
        // Hidden until setHeader decides which buttons the current page shows.
        button.setVisibility(View.GONE);
        buttonHashMap.put(id, button);
        return button;
    }

    private View logo() {
        logoView = new ImageView(context);
        logoView.setLayoutParams(ToolbarParams.get(toolbar_size, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{medium, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        logoView.setImageResource(R.mipmap.app_logo);
        logoView.setScaleX(0.7f);
        logoView.setScaleY(0.7f);
        return logoView;
    }


    /**
     * Maps a pager position to its page type: 0 profile, 1 video, 2 train, 3 store, and any other
     * position (4 included) feed. Every created page is cached under its position, so a later call
     * for the same position replaces the cached entry.
     */
    private View create(int position) {
        MainPage page;
        switch (position) {
            default:
                page = new FeedPage(context);
                break;
            case (1):
                page = new VideoPage(context);
                break;
            case (3):
                page = new StorePage(context);
                break;
            case (2):
                // When attached, this page calls setPage with TRAIN.
                page = new TrainPage(context) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        setPage(AppFooter.FooterItem.TRAIN);
                    }
                };
                break;
            case (0):
                // When attached, this page calls setAdminMessages.
                page = new ProfilePage(context) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        setAdminMessages();
                    }
                };
                break;
        }
        mainPageHashMap.put(position, page);
        return page;
    }

    private void setPage(AppFooter.FooterItem tab) {
        footer.select(tab);
    }

    /**
     * Toolbar visibility: hidden on position 0; on 2, hidden while the train page's coach panel is
     * at item 0 or the page does not exist yet, otherwise shown; shown on every other position.
     * Buttons are looked up from buttonHashMap, so toolbar() must already have run. For example,
     * position 4 shows all three buttons, with a star outline for favorites at scale 0.5 and the
     * filter icon in the basket slot.
     */
    public void setHeader(int position) {
        if (position == 0) {
            toolbar.setVisibility(View.GONE);
        } else if (position == 2) {
            if (mainPageHashMap.get(2) != null && ((TrainPage) mainPageHashMap.get(2)).coachPanelLayout.getCurrentItem() == 0) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        } else {
            toolbar.setVisibility(View.VISIBLE);
            // The toolbar has no elevation on the store page, position 3, and elevation 8 on other
            // visible positions; this applies only when isMaterial is set.
            if (isMaterial)
                if (position == 3) {
                    toolbar.setElevation(0);
                } else {
                    toolbar.setElevation(8);
                }

        }
        AppButton search = buttonHashMap.get(SEARCH);
        AppButton favorite = buttonHashMap.get(FAVORITE);
        AppButton basket = buttonHashMap.get(BASKET);
        switch (position) {
            case (0):
                logoView.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
                basket.setVisibility(View.GONE);
                favorite.setVisibility(View.GONE);
                break;
            case (1):
                logoView.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                basket.setVisibility(View.GONE);
                favorite.setVisibility(View.VISIBLE);
                favorite.setImageResource(R.mipmap.ic_favorite);
                favorite.setScale(0.4f);
                break;
            case (2):
                logoView.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                basket.setVisibility(View.GONE);
                favorite.setVisibility(View.GONE);
                break;
            case (3):
                logoView.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                basket.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.VISIBLE);
                favorite.setImageResource(R.mipmap.ic_favorite);
                favorite.setScale(0.4f);
                basket.setImageResource(R.mipmap.ic_basket);
                break;
            case (4):
                logoView.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                basket.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.VISIBLE);
                favorite.setImageResource(R.drawable.ic_star_border);
                basket.setImageResource(R.mipmap.ic_filter);
                favorite.setScale(0.5f);
                break;
        }
        // Only the store page shows the basket count, taken from BasketInstance. On every other
        // position the basket button's dot is turned off.
        if (position == 3)
            basket.setCounter(BasketInstance.getInstance().getAll());
        else basket.setDotState(false);
    }

    /**
     * Back is offered to the current page first, then used to close an open search, and only then
     * passed to the base view.
     */
    @Override
    public boolean onBackPressed() {
        MainPage page = mainPageHashMap.get(current);
        if (page != null)
            if (page.onBackPressed())
                return true;
        if (searchLayout.isSearchEnabled()) {
            searchLayout.toggleSearchBar(current);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Re-running setHeader updates the basket counter when the store page is showing. Each created
     * page is then told to update its basket.
     */
    public void updateBasket() {
        setHeader(current);
        for (int pos : mainPageHashMap.keySet())
            if (mainPageHashMap.get(pos) != null)
                mainPageHashMap.get(pos).updateBasket();
    }

    @Override
    public void recheckUser() {
        super.recheckUser();
        try {
            setHeader(current);
            for (int pos : mainPageHashMap.keySet()) {
                MainPage page = mainPageHashMap.get(pos);
                if (page != null)
                    page.recheckUser();
            }
            setAdminMessages();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Only with a signed-in user: raises the profile footer alert when there are unread messages
     * and refreshes page 0. If page 0 has not been created, the resulting exception is caught and
     * printed.
     */
    private void setAdminMessages() {
        try {
            if (((MainActivity) context).user != null) {
                setAlert(AppFooter.FooterItem.PROFILE, ((MainActivity) context).user.getUnreadMessages() > 0);
                mainPageHashMap.get(0).refresh();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Refreshes the train page (position 2) for a signed-in user. A missing page is caught and
     * printed.
     */
    public void setMessages() {
        try {
            if (((MainActivity) context).user != null) {
                mainPageHashMap.get(2).refresh();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Forwards the service alert only while the train page is the current one.
     */
    public void setService(boolean alert) {
        if (current == 2)
            try {
                mainPageHashMap.get(2).setService(alert);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
    }

    public void setAlert(AppFooter.FooterItem item, boolean shouldShow) {
        footer.setAlert(item, shouldShow);
    }

    /**
     * Only VIDEO is handled; it refreshes page 1.
     */
    public void refresh(AppFooter.FooterItem item) {
        try {
            if (item == AppFooter.FooterItem.VIDEO)
                mainPageHashMap.get(1).refresh();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Parses the doctor from JSON, switches the footer to TRAIN only when the user is signed in
     * and another page is showing, then hands the doctor to the train page. Parse errors or a
     * missing train page are caught and printed.
     */
    public void bringCoach(String doctorJson) {
        try {
            Doctor doctor = GSON.fromJson(doctorJson, Doctor.class);
            if (pager.getCurrentItem() != 2)
                if (((MainActivity) context).user != null)
                    footer.select(AppFooter.FooterItem.TRAIN);
            ((TrainPage) mainPageHashMap.get(2)).selectDoctor(doctor);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }
}
