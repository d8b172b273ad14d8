package branovio.lib.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import branovio.R;
import branovio.activity.DashboardActivity;
import branovio.activity.MainActivity;
import branovio.activity.PlayerActivity;
import branovio.activity.SignActivity;
import branovio.lib.BaseActivity;
import branovio.lib.instance.GuideInstance;
import branovio.lib.model.Date;
import branovio.lib.ui.AppSliding;
import branovio.lib.ui.date.AppCalendar;
import branovio.lib.ui.date.AppDatePicker;
import branovio.lib.ui.date.DateCallBack;
import branovio.lib.ui.params.CoordinatorParams;
import branovio.view.drag.ChargeView;
import branovio.view.drag.DashboardView;
import branovio.view.drag.DragView;
import branovio.view.drag.FilterView;
import branovio.view.drag.HintView;
import branovio.view.drag.PackageView;
import branovio.view.drag.SubscribeView;

import java.util.HashMap;

/**
 * Base view class to handle view operations of activities. The main method is {@link #createViewObject}
 * that subclasses implement to return the view controller of the activity
 */
public abstract class ViewManager<T extends View> extends UtilityManager implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * This variable defined to mark created view controller because accessing by findViewById method
     */
    private static final int VIEW_ID = 400000001;

    /**
     * The view controller returned by {@link #createViewObject} or inflated from
     * {@link #createViewResource}
     */
    private View createdView;
    /**
     * Whether screen dimensions were already stored in preferences
     */
    private boolean hasDimen = false;
    /**
     * The exit snack shown by onBackPressed operation to close current activity
     */
    private Snackbar snack;
    /**
     * Global tray layout contain all children of this
     */
    public AppSliding sliding;
    private FrameLayout dragParent;
    public DragView dragChild;
    private AppDatePicker datePicker;
    private AppCalendar calendar;
    public float[] dimen;
    /**
     * Size of toolbar in pixel
     */
    public int toolbar_size;
    public int margin;
    public int big;
    public int medium;
    public int small;
    public int tiny;
    public int line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimen always returns two elements, so hasDimen depends only on whether a size was
        // stored before.
        dimen = getDimen();
        hasDimen = dimen != null && dimen.length == 2 && (dimen[0] + dimen[1] != 0);
        //Init with default values
        toolbar_size = toPx(60);
        margin = toPx(20);
        big = toPx(30);
        medium = toPx(10);
        small = toPx(5);
        tiny = toPx(3);
        line = toPx(1);
    }

    /**
     * Invoke when require create views dynamically. This should be run after {@link #onCreate} before
     * {@link #onStart}
     */
    public void setContentView() {
        setContentView(createContentView());
    }

    /**
     * Builds the root layout of the activity. Invoked by {@link #setContentView()}
     */
    private View createContentView() {
        this.system = new CoordinatorLayout(this);
        system.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        system.addView(createdView());
        // With stored dimensions, onAttached runs now, before createContentView returns and before
        // the layout is set as content. Views are not measured yet on this path; only dimen is
        // reliable.
        if (hasDimen)
            onAttached();
        else
            //this is main listener invoke after attaching createdView(of child activities) into system
            system.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Global layout can fire before measuring is done. Waiting for both sizes to
                    // be nonzero and then removing the listener runs onAttached once. The measured
                    // size overwrites the array from onCreate and is stored for later launches.
                    if (system.getMeasuredWidth() != 0 && system.getMeasuredHeight() != 0) {
                        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        dimen[0] = system.getMeasuredWidth();
                        dimen[1] = system.getMeasuredHeight();
                        setDimen(dimen);
                        onAttached();
                    }
                }
            });
        return system;
    }

    /**
     * To detach views added out of {@link #createContentView} layout
     */
    public final void removeOverlay(View view) {
        try {
            if (system != null && view != null)
                system.removeView(view);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * To attach other views out of {@link #createContentView} layout
     *
     * @param params layout params generator for view controller in CoordinateLayout
     * @see branovio.lib.ui.params.CoordinatorParams
     */
    public final void addOverlay(View view, ViewGroup.LayoutParams params) {
        // Requires setContentView() to have run first; before that, system is null.
        system.addView(view, params);
    }

    /**
     * Return main views contain: {@link #createdView} & drag views
     */
    private View createdView() {
        sliding = new AppSliding(this);
        sliding.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sliding.setBackgroundResource(R.color.transparent);
        // Source order: createViewObject, then createViewResource, then an empty View.
        createdView = createViewObject();
        if (createdView == null) {
            int layout = createViewResource();
            if (layout == 0)
                createdView = new View(this);
            else
                createdView = getViewFromResource(layout);
        }
        // The fixed id lets findViewById(VIEW_ID) reach the created view.
        createdView.setId(VIEW_ID);
        createdView.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The created view must be added before the drag container, because the sliding layout
        // takes its second child as the panel.
        sliding.addView(createdView);
        sliding.addView(drag());
        return sliding;
    }

    /**
     * This layout is container of all drag type view to match parent width
     */
    private View drag() {
        dragParent = new FrameLayout(this);
        SlidingUpPanelLayout.LayoutParams layoutParams = new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragParent.setLayoutParams(layoutParams);
        dragParent.setBackgroundColor(Color.WHITE);
        return dragParent;
    }

    /**
     * Close the soft keyboard of the given views inside the created view
     */
    public final void closeSoftKey(int... viewID) {
        if (createdView == null)
            return;
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // Ids are looked up only inside createdView, so views elsewhere, such as overlays, are
            // skipped silently. With no ids, nothing happens.
            for (int x : viewID) {
                View v = createdView.findViewById(x);
                if (v != null)
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    public final void closeSoftKey(View viewID) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (viewID != null && im != null)
            im.hideSoftInputFromWindow(viewID.getWindowToken(), 0);
    }

    /**
     * Open the soft keyboard for the given view
     */
    public final void openSoftKey(View viewID) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (viewID != null && im != null)
            im.showSoftInput(viewID, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Open the calendar to select by user (DateCallBack) when he wants& returns
     */
    public final void showCalendar(final DateCallBack listener) {
        showCalendar(listener, null);
    }

    /**
     * Open the calendar to select by user (DateCallBack) when he wants & returns
     */
    public final void showCalendar(final DateCallBack listener, HashMap<AppCalendar.CalendarSelectType, Date> limits) {
        // One calendar is created lazily and reused. A call while it is showing is ignored.
        if (calendar != null && calendar.isShowing())
            return;
        if (calendar == null)
            calendar = new AppCalendar(this, AppCalendar.CalenderViewType.DIALOG);
        calendar.show(listener, AppCalendar.CalendarSelectType.SELECTED, limits);
    }

    /**
     * Open the date picker to select by user (DateCallBack) when he wants & returns
     */
    public final void showDatePicker(final DateCallBack listener, String birthDate) {
        showDatePicker(listener, birthDate, false);
    }

    /**
     * Open the date picker to select by user (DateCallBack) when he wants & returns
     */
    public final void showDatePicker(final DateCallBack listener, String birthDate, boolean futureDay) {
        if (datePicker != null && datePicker.isShowing())
            return;
        if (datePicker == null)
            datePicker = new AppDatePicker(this);
        datePicker.show(listener, birthDate, futureDay);
    }

    /**
     * Closes open sliding, guide, pickers and created view handlers in turn before leaving the activity
     */
    @Override
    public void onBackPressed() {
        // Order: open panel, guide, date picker, calendar, created view handler, then the exit
        // snack or the default back. Each step that acts consumes the press.
        if (sliding != null && sliding.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // Stops the keyboard listener that showSliding added, before the panel closes.
            system.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            hideSliding();
            return;
        }
        //first hide guide
        if (GuideInstance.getInstance().dismiss(this))
            return;
        //second hide date pickers
        if (this.datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
            return;
        }
        if (this.calendar != null && calendar.isShowing()) {
            calendar.dismiss();
            return;
        }
        //third back created view if has a handler
        if (createdView != null && createdView instanceof BackPressed && ((BackPressed) createdView).onBackPressed())
            return;
        //Finally, on main screens show the exit snack, otherwise go back normally
        if (this instanceof MainActivity || this instanceof DashboardActivity ||
                this instanceof SignActivity) {
            // While the exit snack is shown, back does nothing. The dismiss callback clears snack
            // so a later press shows a new one.
            if (snack != null && snack.isShown())
                return;
            snack = showExitSnack();
            snack.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    snack = null;
                }
            });
        } else
            super.onBackPressed();
    }

    /**
     * Show sliding up to down view on current activity, It used in some activities.
     */
    public final void showSliding(final Type type) {
        // Each call registers this as a layout listener only once; onBackPressed removes it when
        // it closes an open panel.
        system.getViewTreeObserver().removeGlobalOnLayoutListener(ViewManager.this);
        system.getViewTreeObserver().addOnGlobalLayoutListener(ViewManager.this);
        dragParent.removeAllViews();
        //switch type
        switch (type) {
            // A Type without a case keeps the previous dragChild, so each new value needs a case
            // here.
            case FILTER_NEWS:
                dragChild = new FilterView((BaseActivity) this, FilterView.Mode.NEWS);
                break;
            case FILTER_PRODUCT:
                dragChild = new FilterView((BaseActivity) this, FilterView.Mode.PRODUCTS);
                break;
            case DASHBOARD:
                dragChild = new DashboardView((BaseActivity) this);
                break;
            case SIGN:
                dragChild = new HintView((BaseActivity) this);
                break;
            case CHARGE:
                dragChild = new ChargeView((BaseActivity) this);
                break;
            case SUBSCRIBE:
                dragChild = new SubscribeView((BaseActivity) this);
                break;
            case PACKAGE:
                dragChild = new PackageView((BaseActivity) this);
                break;
        }
        dragParent.addView(dragChild);
        sliding.invalidate();
        sliding.requestLayout();
        // The panel is collapsed first and expanded in a posted runnable, so the expansion starts
        // after the new child has been laid out.
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        //to handle movement
        if (this instanceof PlayerActivity)
            sliding.setTouchEnabled(false);
        else
            sliding.setTouchEnabled(true);
        //run
        post(new Runnable() {
            @Override
            public void run() {
                sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Only movable drag views get keyboard updates.
        if (dragChild != null && dragChild.isMovable()) {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            system.getWindowVisibleDisplayFrame(r);
            int screenHeight = system.getRootView().getHeight();
            // Keyboard height is the part of the root below the visible frame. Example: root 1920
            // and visible bottom 1100 give 820, above the 288 threshold, so onOpen(820) runs. A
            // 126 px navigation bar stays under the threshold and counts as closed.
            int keypadHeight = screenHeight - r.bottom;
            if (keypadHeight > (screenHeight * 0.15f)) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is open
                dragChild.onOpen(keypadHeight);
            } else {
                // keyboard is close
                dragChild.onClose();
            }
        }
    }

    /**
     * Hide views created sliding
     */
    public void hideSliding() {
        // In PlayerActivity the panel cannot be dragged, and closing it finishes the activity.
        if (this instanceof PlayerActivity)
            finish();
        else
            sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public int createViewResource() {
        // 0 means no layout resource. An empty View is used when createViewObject also returns
        // null.
        return 0;
    }

    /**
     * Requested by {@link #createdView()} method; return null to use {@link #createViewResource()}
     */
    public abstract T createViewObject();

    /**
     * This method call it all views attached on layout to accessible by getMeasuredWidth, getMeasuredHeight
     */
    public void onAttached() {
    }

    /**
     * Created views that implement {@link BackPressed} handle the back press themselves
     */
    public interface BackPressed {
        /**
         * Return true when the press was handled. False lets ViewManager go on to its exit snack
         * or the default back.
         */
        boolean onBackPressed();
    }

    /**
     * Sliding up to down view type selection
     */
    public enum Type {
        /**
         * Each value selects a drag view in showSliding.
         */
        FILTER_NEWS, FILTER_PRODUCT, SIGN, DASHBOARD, CHARGE, SUBSCRIBE, PACKAGE
    }

}
