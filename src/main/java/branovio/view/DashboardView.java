/*
 * Lays out the main screen as a relative layout with a toolbar pinned to the top and a footer
 * pinned to the bottom. A locked pager fills the space between them, and a full-screen search
 * overlay is added last so it sits above the rest. The footer drives navigation: selecting an item
 * moves the pager to the item's ordinal minus 5. The pager's selection listener then records that
 * index in current, closes an open search and asks the page to fetch. The adapter creates the
 * pages and mainPageHashMap keeps them by index, so the public methods can forward refreshes,
 * service state, sub-page changes and user rechecks to a page.
 */
package branovio.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import branovio.R;
import branovio.activity.DashboardActivity;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.lock.AppLockPager;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.view.coach.CoachPage;
import branovio.view.coach.DashboardPage;
import branovio.view.coach.HistoryPage;
import branovio.view.coach.PlanPage;
import branovio.view.custom.SearchLayout;

import java.util.HashMap;

public class DashboardView extends BaseView<DashboardActivity> {


    /**
     * Pages by pager index, filled as the adapter creates them; get returns null for an index not
     * yet created.
     */
    private HashMap<Integer,CoachPage> mainPageHashMap=new HashMap<>();
    private AppFooter footer;
    private AppLockPager pager;
    /**
     * Index of the selected pager page; it stays 0 until a page is selected.
     */
    private int current;
    private AppToolbar toolbar;
    private ImageView logoView;
    private SearchLayout searchLayout;

    public DashboardView(DashboardActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(toolbar());
        addView(footer());
        addView(pager());
        addView(search());
    }

    private View search() {
        searchLayout=new SearchLayout(context);
        searchLayout.setLayoutParams(RelativeParams.get(-1,-1));
        searchLayout.setVisibility(View.GONE);
        searchLayout.setCallBack(new SearchLayout.StateCallBack() {
            @Override
            public void stateChanged(boolean flag) {
                // Search state changes go only to the page at current.
                mainPageHashMap.get(current).searchToggled(flag);
            }
        });
        return searchLayout;
    }

    private View toolbar() {
        toolbar=new AppToolbar(context);
        // The pager is laid out below this id, so the two must match.
        toolbar.setId(99666201);
        // aligned to the parent's top
        toolbar.setLayoutParams(RelativeParams.get(-1,toolbar_size,new long[]{RelativeLayout.ALIGN_PARENT_TOP}));
        toolbar.addView(logo());
        toolbar.addView(button(6481888));
        return toolbar;
    }

    private View button(int id) {
        AppButton btn=new AppButton(context);
        btn.setId(id);
        btn.setLayoutParams(ToolbarParams.get(toolbar_size,toolbar_size,new int[]{0,0,0,0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        btn.setImageResource(R.mipmap.ic_search);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle call with the CHATS ordinal is used to close the search in
                // onPageSelected and onBackPressed.
                searchLayout.toggleSearchBar(AppFooter.FooterItem.CHATS.ordinal());
            }
        });
        return btn;
    }

    private View logo() {
        logoView =new ImageView(context);
        logoView.setLayoutParams(ToolbarParams.get(toolbar_size,-1,new int[]{medium,0,0,0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        logoView.setImageResource(R.mipmap.app_logo);
        return logoView;
    }

    private View footer() {
        footer=new AppFooter(context, new AppFooter.CallBack() {
            @Override
            public void onSelect(AppFooter.FooterItem item) {
                // The pager may not exist yet, because footer() runs before pager() in the
                // constructor. Ordinal minus 5 gives the page index (ordinal 6 gives page 1), and
                // the toolbar is set before the page changes.
                if (pager!=null){
                    setHeader(item.ordinal()-5);
                    pager.setCurrentItem(item.ordinal()-5);
                }
            }
        });
        footer.setId(99666202);
        // aligned to the parent's bottom
        footer.setLayoutParams(RelativeParams.get(-1,toolbar_size,new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        return footer;
    }

    /**
     * Only page 1 shows the toolbar. On other pages it is gone, and the pager, laid out below it,
     * takes its space.
     */
    private void setHeader(int selectedIndex) {
        if (selectedIndex==1) {
            toolbar.setVisibility(VISIBLE);
        }else{
            toolbar.setVisibility(GONE);
        }
    }

    private View pager() {
        pager=new AppLockPager(context);
        // below the toolbar (99666201), above the footer (99666202)
        pager.setLayoutParams(RelativeParams.get(-1,-1,new long[]{RelativeLayout.BELOW,99666201L,RelativeLayout.ABOVE,99666202L}));
        // Keeps up to five pages on each side of the current one attached.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                if (searchLayout.isSearchEnabled()){
                    searchLayout.toggleSearchBar(AppFooter.FooterItem.CHATS.ordinal());
                }
                current=position;
                // The fetch is posted 50 ms later and runs only if a page exists in the map for
                // that position, so an uncreated page is skipped.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mainPageHashMap.containsKey(position)){
                            (mainPageHashMap.get(position)).fetch();
                        }
                    }
                },50);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the footer's COACH_LIST, while create builds pages only
                // for positions 0 to 2.
                return AppFooter.COACH_LIST.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view=create(position);
                view.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
                // The view is added at index 0 and returned as the key object, which
                // isViewFromObject compares by identity.
                container.addView(view,0);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object==view;
            }
        });

        return pager;
    }

    /**
     * Builds the page for a pager position and records it in the map, replacing any earlier page
     * at that index.
     */
    private View create(int position) {
        CoachPage page=null;
        switch (position){
            case 0:
                page=new DashboardPage(context);
                break;
            case 1:
                // The history page selects the CHATS footer item whenever it is attached to a
                // window.
                page=new HistoryPage(context){
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        DashboardView.this.setPage(AppFooter.FooterItem.CHATS);
                    }
                };
                break;
            case 2:
                page=new PlanPage(context);
                break;
            default:
                break;
        }
        mainPageHashMap.put(position,page);
        return page;
    }

    public void setPage(AppFooter.FooterItem type) {
        footer.select(type);
    }

    /**
     * Selects the footer item, then asks the page at its ordinal minus 5 to show subPage. Any
     * failure, such as no page at that index yet, is caught and printed.
     */
    public void setPage(AppFooter.FooterItem type,int subPage){
        try {
            footer.select(type);
            mainPageHashMap.get(type.ordinal()-5).setPage(subPage);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the current page first and is then used to close an open search. The base
        // view gets it only when neither handles it.
        CoachPage currentPage=mainPageHashMap.get(current);
        if (currentPage!=null && currentPage.onBackPressed()) return true;
        if (searchLayout.isSearchEnabled()){
            searchLayout.toggleSearchBar(AppFooter.FooterItem.CHATS.ordinal());
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Forwards only while page 2 is current; other pages are left as they are.
     */
    public void refresh() {
        if (current==2){
            try {
                mainPageHashMap.get(2).refresh();
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Forwards only while page 1 is current.
     */
    public void setService(boolean flag){
        if (current==1){
            try {
                mainPageHashMap.get(1).setService(flag);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    public void setAlert(AppFooter.FooterItem type, boolean flag) {
        footer.setAlert(type,flag);
    }

    /**
     * Maps footer items to pages: PLANS to 2, CHATS to 1, COACH to 0. For COACH, the COACH alert
     * is first set from the user's unread message count and shown when that count is above zero.
     * Failures are caught and printed, so a missing page or user is only logged.
     */
    public void recheckUser(AppFooter.FooterItem type) {
        try {
            switch (type){
                case PLANS:
                    mainPageHashMap.get(2).recheckUser();
                    break;
                case CHATS:
                    mainPageHashMap.get(1).recheckUser();
                    break;
                case COACH:
                    setAlert(AppFooter.FooterItem.COACH,context.user.getDoctor().getUnreadMessages()>0);
                    mainPageHashMap.get(0).recheckUser();
                    break;
                default:
                    break;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
