/*
 * Builds, entirely in code, a doctor profile screen for TrainerActivity: a collapsing header with
 * a poster slider and a pinned toolbar, a scrolling body with name, rating, category chips, an
 * expandable description and subscription package cards, plus a floating start button. The
 * constructor builds the view tree and keeps references to the parts filled in later. fetch then
 * adds category chips, sets the description and decides whether the floating button shows, while
 * getPackages requests packages through context.oracle() and appends one card per package. Both
 * paths read context.doctor and treat a null availability as unavailable. Each package card's
 * click overlay is stored in selectors, which the floating button's handler can reuse.
 */
package branovio.view;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import branovio.Application;
import branovio.R;
import branovio.activity.AboutActivity;
import branovio.activity.ChatActivity;
import branovio.activity.TrainerActivity;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppSlider;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.CoordinatorParams;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.CoachCategory;
import branovio.model.Filter;
import branovio.model.SubscriptionPack;
import branovio.view.custom.MaterialRatingBar;
import branovio.view.drag.PackageView;

import java.util.ArrayList;
import java.util.Collections;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

public class TrainerView extends BaseView<TrainerActivity> {

    /**
     * Click overlays of the package cards, in the order the cards were added; the floating
     * button's handler clicks the first one when the doctor has no history, and the list is never
     * cleared.
     */
    private ArrayList<View> selectors = new ArrayList<>();

    /**
     * Horizontal row created empty by titles(); fetch fills it with one chip per category, so it
     * must already exist when fetch runs.
     */
    private LinearLayout layout;
    /**
     * Vertical container created empty by packages(); getPackages appends a header and the cards
     * to it and never removes them, so each successful response adds its own block.
     */
    private LinearLayout packages;

    /**
     * The description text view, captured in title(R.id.doctor_detail); fetch sets its text and
     * measures its lines.
     */
    private AppText detail;
    /**
     * The "more" link under the description, hidden until fetch finds the description long enough
     * to need it.
     */
    private AppText expand;

    /**
     * Floating start button group; it starts fully transparent and fetch either fades it in or
     * sets it GONE.
     */
    private LinearLayout fabBox;

    /**
     * Whether the description currently shows all lines; starts false and is flipped only by the
     * expand or description click handler.
     */
    private boolean expanded;

    private AppSlider slider;
    private CircleIndicator circleIndicator;

    /**
     * Creates the coordinator body and the floating box first, because fetch and the package
     * callback rely on the fields those builders assign.
     */
    public TrainerView(TrainerActivity context) {
        super(context);

        setBackgroundResource(R.color.white);

        addView(container());
        addView(start());

        // A null availability counts as unavailable, so packages are requested only when the flag
        // is exactly true.
        if (!(context.doctor.getDoctor_availability() != null && context.doctor.getDoctor_availability()))
            return;

        getPackages();
    }

    /**
     * Stacks the app bar header and the scrolling list inside one CoordinatorLayout so the list's
     * scrolling behaviour can drive the header's collapse.
     */
    private View container() {

        CoordinatorLayout container = new CoordinatorLayout(context);
        container.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        container.addView(header());
        container.addView(list());

        return container;
    }

    /**
     * Builds the rounded pill holding the start label and the floating action button, anchored at
     * the parent's bottom right; it stays invisible until fetch animates it.
     */
    private View start() {

        fabBox = new LinearLayout(context);
        fabBox.setOrientation(LinearLayout.HORIZONTAL);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(parseColor(R.color.fontColor));
        shape.setCornerRadius(big);
        fabBox.setBackgroundDrawable(shape);

        // Only the material branch adds elevation and uses the margin inset; otherwise the box is
        // inset by medium on all four sides.
        if (isMaterial) {
            fabBox.setElevation(small);
            fabBox.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, margin}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT}));
        } else
            fabBox.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT}));

        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        fab.setRippleColor(Color.WHITE);
        fab.setCompatElevation(tiny);
        fab.setSize(FloatingActionButton.SIZE_NORMAL);
        fab.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.fontColor)));
        fab.setImageResource(R.mipmap.app_logo);

        AppText text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        text.setMaxLines(1);
        // Trailing spaces in the label keep a gap between the text and the button that follows it
        // in the horizontal row.
        text.setText("شروع مشاوره با پزشک     ");

        fabBox.addView(text);
        fabBox.addView(fab);

        // Alpha 0 keeps the box laid out but invisible, so fetch can fade it to 1 without a layout
        // change.
        fabBox.setAlpha(0);

        return fabBox;
    }

    /**
     * Scrolling body; ScrollingViewBehavior lays it out below the AppBarLayout and passes its
     * scroll to the header so the header collapses first.
     */
    private View list() {

        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));
        scrollView.setSmoothScrollingEnabled(true);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The column is at least dimen[1] tall, so short content still leaves room to scroll the
        // header into its collapsed state.
        layout.setMinimumHeight((int) dimen[1]);
        // Children in display order: name and rating, category row, divider, description, expand
        // link, resume banner, package container and a bottom spacer. The empty parts are filled
        // later by fetch and getPackages.
        layout.addView(titleBar());
        layout.addView(titles());
        layout.addView(lineVertical());
        layout.addView(title(R.id.doctor_detail));
        layout.addView(expand());
        layout.addView(packageHeader(false));
        layout.addView(packages());
        layout.addView(space());

        scrollView.addView(layout);

        return scrollView;
    }

    /**
     * A full-width divider line tall with medium spacing above and below, separating the category
     * row from the description.
     */
    private View lineVertical() {

        View view = new View(context);
        view.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, line, new int[]{0, medium, 0, medium}));
        view.setBackgroundResource(R.color.lite);

        return view;
    }

    /**
     * Empty vertical container stored in the packages field; getPackages fills it after the
     * response arrives.
     */
    private View packages() {

        packages = new LinearLayout(context);
        packages.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        packages.setOrientation(LinearLayout.VERTICAL);

        return packages;
    }

    private View box() {

        CardView card = new CardView(context);
        card.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size + big, new int[]{margin, margin, margin, margin}));
        card.setRadius(medium);
        card.setCardElevation(tiny);
        card.setCardBackgroundColor(parseColor(R.color.colorPrimaryDark));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{toolbar_size, 0, medium, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        linearLayout.addView(WebHint(true));
        linearLayout.addView(WebHint(false));

        View selector = new View(context);
        selector.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isMaterial) selector.setElevation(margin);
        selector.setBackgroundResource(selectableBackground());
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppInstance.getInstance().setAboutType(AboutActivity.Type.RESUME);
                AppInstance.getInstance().setCoach(context.doctor);
                context.redirect(AboutActivity.class);
            }
        });

        card.addView(linearLayout);
        card.addView(listHint());
        card.addView(selector);

        return card;
    }

    private View WebHint(boolean isTitle) {

        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        text.setMaxLines(3);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        if (isTitle) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            text.setTextColor(Color.WHITE);
            text.setText("نمونه کارها");
            text.bold();
        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            text.setTextColor(Color.LTGRAY);
            text.setText("جهت مشاهده نمونه کارهای من وارد این بخش شوید");
        }

        return text;
    }

    private View listHint() {

        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{medium, small, small, small + tiny}, Gravity.LEFT | Gravity.BOTTOM));
        text.setTextColor(Color.LTGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        text.setMaxLines(3);
        text.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        text.setText("مشاهده");
        text.setCompoundDrawablePadding(0);
        text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_chevron_left_gray_small), null, null, null);

        return text;
    }

    /**
     * Blank space toolbar_size tall added after the package cards at the end of the scrolling
     * column.
     */
    private View space() {

        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));

        return space;
    }

    /**
     * header true gives the package list title on the primary colour with no click action; false
     * gives the resume banner on the accent colour that opens AboutActivity. In both, the text
     * after the first newline is shrunk to 11dp while the first line keeps 15dp.
     */
    private View packageHeader(boolean header) {

        AppText text = new AppText(context);
        if (isMaterial) text.setElevation(tiny);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.bold();
        String string;

        if (header) {
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, medium}));
            text.setBackgroundResource(R.color.colorPrimary);
            string = "پکیج های مشاوره " + context.doctor.getDoctor_name() + "\n" + "با انتخاب پکیح متناسب با نیاز خود مشاوره با پزشک را آغاز نمایید";
        } else {
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, medium, 0, 0}));
            text.setBackgroundResource(R.color.colorAccent);
            string = "نمونه کارهای " + context.doctor.getDoctor_name() + "\n" + "جهت مشاهده نمونه کارهای من وارد این بخش شوید";
        }

        SpannableString spannable = new SpannableString(string);
        // The span runs from the newline to the end of the string, so only the second line is
        // resized; the newline is always present because both strings are built with it.
        spannable.setSpan(new AbsoluteSizeSpan(11, true), string.indexOf("\n"), string.length(), 0);
        text.setText(spannable);
        text.setPadding(medium, medium, medium, medium);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The package list header shares this listener but ignores clicks, so only the
                // resume banner navigates.
                if (header) return;

                // Stores the about type and the doctor on the AppInstance singleton before
                // redirecting, so those values must be set before context.redirect is called.
                AppInstance.getInstance().setAboutType(AboutActivity.Type.RESUME);
                AppInstance.getInstance().setCoach(context.doctor);
                context.redirect(AboutActivity.class);
            }
        });

        return text;
    }

    /**
     * Builds the expand link hidden; fetch shows it and attaches the toggle only when the
     * description reaches five lines.
     */
    private View expand() {

        expand = new AppText(context);
        if (isMaterial) expand.setBackground(context.rippleWideBackground(parseColor(R.color.colorAccent)));
        expand.setTextColor(parseColor(R.color.secondary_blue));
        expand.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Height is fixed to big and width wraps the padded label, so the ripple background covers
        // just the link area.
        expand.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, big, new int[]{medium, 0, medium, 0}));
        expand.setGravity(Gravity.CENTER);
        expand.setMaxLines(1);
        expand.setText("     بیشتر ›     ");
        expand.setVisibility(View.GONE);

        return expand;
    }

    /**
     * Frame wrapping the name-and-rating column, with margin above and below.
     */
    private View titleBar() {

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, margin, 0, margin}));
        frameLayout.addView(rateLayout());

        return frameLayout;
    }

    /**
     * Creates the category row empty and stores it in layout; chips are added in fetch because the
     * categories are read there.
     */
    private View titles() {

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, medium, 0}, Gravity.RIGHT));

        return layout;
    }

    /**
     * Right-aligned column with the doctor name above the rating bar.
     */
    private View rateLayout() {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        linearLayout.addView(title(R.id.doctor_name));
        linearLayout.addView(rate());

        return linearLayout;
    }

    /**
     * Read-only five-star bar showing the doctor's rate; setIsIndicator(true) stops the user
     * changing it.
     */
    private View rate() {

        MaterialRatingBar bar = new MaterialRatingBar(context, true);
        bar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, small, 0, 0}, Gravity.RIGHT));
        bar.setNumStars(5);
        bar.setIsIndicator(true);
        bar.setRating(context.doctor.getDoctor_rate());

        return bar;
    }

    /**
     * The id is both assigned to the view and used to pick a style: category chips, the bold name
     * with its text set here, or the gray description that is stored in detail but left empty for
     * fetch. Any other id gets only the id and end ellipsis.
     */
    private TextView title(int id) {

        AppText text = new AppText(context);
        text.setId(id);
        text.setEllipsize(TextUtils.TruncateAt.END);

        switch (id) {

            case R.id.category:

                text.setGravity(Gravity.CENTER);
                text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, big, new int[]{0, 0, medium, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                // Chip text is white on the accent background that fetch applies; fetch also sets
                // each chip's size and text.
                text.setTextColorResource(R.color.white);
                text.setMaxLines(1);

                break;

            case R.id.doctor_name:

                text.setGravity(Gravity.RIGHT);
                text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
                text.setTextColor(Color.BLACK);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                text.bold();
                // The name may wrap up to six lines before it is cut with an ellipsis.
                text.setMaxLines(6);
                text.setText(context.doctor.getDoctor_name());

                break;

            case R.id.doctor_detail:

                text.setGravity(Gravity.RIGHT);
                text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // Five lines is the collapsed description height; the expand toggle in fetch
                // switches between this and 1000.
                text.setMaxLines(5);

                detail = text;

                break;

            default:
                break;
        }

        return text;
    }

    /**
     * App bar header 9/16 of dimen[0] tall; for example dimen[0] of 1080 gives (int) 607.5 = 607
     * pixels.
     */
    private View header() {

        AppBarLayout app = new AppBarLayout(context);
        app.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dimen[0] * 9.0F / 16.0F), new AppBarLayout.Behavior()));
        app.setBackgroundResource(R.color.colorPrimary);

        // The offset listener is registered but does nothing on any offset change.
        app.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });

        CollapsingToolbarLayout collapsing = new CollapsingToolbarLayout(context);

        collapsing.setContentScrimColor(parseColor(R.color.colorPrimary));
        collapsing.setScrimAnimationDuration(100);
        // The primary-colour scrim fades in over 100 ms once the visible header height drops below
        // two toolbar heights plus the status bar, e.g. 168 + 168 + 72 = 408 pixels.
        collapsing.setScrimVisibleHeightTrigger(toolbar_size + toolbar_size + context.getStatusBarSize());

        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // SCROLL lets the header move with the list and EXIT_UNTIL_COLLAPSED stops it at its
        // minimum height, so the pinned toolbar stays on screen.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsing.setLayoutParams(params);

        // Add order sets drawing order: the parallax poster first, then the pinned toolbar and
        // hint on top of it.
        collapsing.addView(headerContainer());
        collapsing.addView(toolbar());
        collapsing.addView(hint());

        app.addView(collapsing);

        return app;
    }

    /**
     * Pinned title text one toolbar tall, created GONE so it never shows over the header.
     */
    private View hint() {

        AppText text = new AppText(context);
        CollapsingToolbarLayout.LayoutParams collaps = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size);
        collaps.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        text.setLayoutParams(collaps);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setMaxLines(1);
        text.setText("انتخاب پزشک");
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setVisibility(View.GONE);

        return text;
    }

    /**
     * Poster area that moves with parallax while the header collapses.
     */
    private View headerContainer() {

        FrameLayout container = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams collaps = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        collaps.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        container.setLayoutParams(collaps);

        container.addView(image());


        return container;
    }

    /**
     * Poster slider with its page indicator overlaid at the bottom centre.
     */
    private View image() {

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        (slider = new AppSlider(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                ArrayList<String> array = new ArrayList<>();

                // Only a non-null poster is shown; with no poster the slider stays empty and the
                // indicator is never bound.
                if (TrainerView.this.context.doctor.getDoctor_poster() != null) {

                    String[] strings = {
                            TrainerView.this.context.doctor.getDoctor_poster()
                    };
                    Collections.addAll(array, strings);

                    // The list always holds exactly one poster at this point, so this check passes
                    // whenever a poster exists.
                    if (array.size() > 0) {
                        setData(array);
                        circleIndicator.setViewPager(slider);
                    }
                }
            }
        }).setBackgroundResource(R.color.colorPrimary);
        slider.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slider.setExpendable(false);
        slider.setAuto(true);

        // Slide clicks are received but ignored.
        slider.setListener(new AppSlider.Listener() {
            @Override
            public void onClick(int position) {
            }
        });

        circleIndicator = new CircleIndicator(context);
        if (isMaterial) circleIndicator.setElevation(tiny);
        circleIndicator.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, medium}, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        // Indicator dots are small by small with tiny spacing; selected and unselected dots use
        // different drawables, and the reverse animator is 0.
        circleIndicator.initialize(
                new Config.Builder()
                        .width(small)
                        .height(small)
                        .margin(tiny)
                        .animator(R.animator.scale_with_alpha)
                        .animatorReverse(0)
                        .drawable(R.drawable.shape_circle_previous)
                        .drawableUnselected(R.drawable.shape_circle_white)
                        .build()
        );

        container.addView(slider);
        container.addView(circleIndicator);

        return container;
    }

    /**
     * Transparent pinned toolbar whose back button sits on the right with a forward arrow icon.
     */
    private View toolbar() {

        AppToolbar appToolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams collaps = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size);
        collaps.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        // The top margin of the status bar height keeps the pinned toolbar below the status bar.
        collaps.topMargin = context.getStatusBarSize();
        appToolbar.setLayoutParams(collaps);
        appToolbar.setBackgroundColor(0);

        AppButton button = appToolbar.setBackButton(Gravity.RIGHT);
        // Rotation is reset to 0 so the arrow icon is drawn as it is in the resource.
        button.setRotation(0);
        button.setImageResource(R.drawable.ic_arrow_forward_white);

        return appToolbar;
    }

    /**
     * One package card 70dp tall: the title and brief, icon, price, a bottom line, and finally the
     * click overlay.
     */
    private View pack(final SubscriptionPack item) {

        CardView card = new CardView(context);
        card.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(70), new int[]{margin, small, margin, medium}));
        card.setRadius(medium);
        card.setCardBackgroundColor(Color.WHITE);
        card.setCardElevation(tiny);

        card.addView(textBox(item));
        card.addView(image(item));

        // any id other than the title and detail ones yields the price label
        card.addView(text(item, 651114));
        card.addView(line());
        // The overlay is added last so it draws over the other children and, as the topmost child,
        // gets touches on the whole card first.
        card.addView(selector(item));

        return card;
    }

    /**
     * A tiny-high primary-colour strip along the card's bottom edge.
     */
    private View line() {

        View view = new View(context);
        view.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, tiny, Gravity.BOTTOM));
        view.setBackgroundColor(context.parseColor(R.color.colorPrimary));

        return view;
    }

    /**
     * Full-card clickable overlay for one package, also appended to selectors so the floating
     * button can trigger the first card's click.
     */
    private View selector(final SubscriptionPack item) {

        final View selector = new View(context);
        if (isMaterial) selector.setElevation(tiny);
        selector.setBackgroundResource(context.selectableBackground());
        selector.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When Application.isTrainer() is true the overlay ignores the click.
                if (Application.isTrainer()) return;

                // With no stored user the sign panel opens instead of the package panel.
                if (UserInstance.isEmpty(context)) {
                    context.showSliding(ViewManager.Type.SIGN);
                } else {
                    context.showSliding(ViewManager.Type.PACKAGE);
                    // The PackageView is given the item only after showSliding, and only when the
                    // current dragChild is a PackageView; otherwise the panel opens without the
                    // item.
                    if (context.dragChild != null)
                        if (context.dragChild instanceof PackageView) {
                            ((PackageView) context.dragChild).init(item);
                        }
                }

            }
        });

        selectors.add(selector);

        return selector;
    }

    /**
     * Title and brief column; its right margin of medium + medium + 50dp equals the icon's right
     * margin, width and left margin in image(), so the text starts just left of the icon.
     */
    private View textBox(SubscriptionPack item) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, medium + medium + toPx(50), 0}, Gravity.CENTER_VERTICAL));

        linearLayout.addView(text(item, R.id.doctor_name));
        linearLayout.addView(text(item, R.id.doctor_detail));

        return linearLayout;
    }

    /**
     * depth selects which package field to render: the title, the brief, or any other value for
     * the price.
     */
    private View text(SubscriptionPack data, int depth) {

        AppText appText = new AppText(context);
        appText.setMaxLines(3);

        switch (depth) {

            case R.id.doctor_name /*Title*/:

                appText.setGravity(Gravity.RIGHT);
                appText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                appText.bold();
                appText.setTextColor(Color.BLACK);
                appText.setText(data.getPackage_name());

                break;

            case R.id.doctor_detail /*Detail*/:

                appText.setGravity(Gravity.RIGHT);
                appText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                appText.setTextColor(Color.GRAY);
                appText.setText(data.getPackage_brief());
                // Left padding of toolbar_size keeps the brief clear of the price label at the
                // card's left edge.
                appText.setPadding(toolbar_size, 0, 0, 0);

                break;

            default /*Price*/:

                appText.setGravity(Gravity.LEFT);
                appText.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                appText.bold();
                appText.setTextColor(Color.LTGRAY);

                // intValue() drops any fractional part before formatting, and the currency word
                // goes on a second line after the newline.
                String string = context.formatPrice(data.getPackage_sell_price().intValue()) + "\nتومان";
                SpannableString spannableString = new SpannableString(string);
                // Only the amount before the newline is enlarged to 15dp and darkened; the
                // currency line keeps the 12dp light gray set above.
                spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, string.indexOf("\n"), 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, string.indexOf("\n"), 0);

                appText.setText(spannableString);

                break;
        }

        return appText;
    }

    /**
     * Square 50dp package icon, centre-cropped, on the card's right with medium margins on both
     * sides; loading is delegated to context.loadImage.
     */
    private View image(SubscriptionPack data) {

        int size = toPx(50);
        ImageView circleImageView = new ImageView(context);
        circleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        circleImageView.setLayoutParams(FrameParams.get(size, size, new int[]{medium, 0, medium, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        context.loadImage(data.getPackage_icon(), circleImageView);

        return circleImageView;
    }

    /**
     * Requests the doctor's packages, filtering by the doctor id as parent, and appends a header
     * plus one card per package when the response has any.
     */
    public void getPackages() {

        Filter filter = Filter.full();
        filter.setParent_by(context.doctor.getDoctor_id());

        context.oracle().getPackages(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {

                // The response is parsed as a SubscriptionPack whose data array holds the
                // individual packages; an empty array adds nothing, not even the header.
                SubscriptionPack pack = GSON.fromJson(result, SubscriptionPack.class);
                if (pack.getData().length > 0) {

                    packages.addView(packageHeader(true));
                    for (SubscriptionPack item : pack.getData())
                        packages.addView(pack(item));
                }

                // The refreshing state is cleared one second after the views are added rather than
                // immediately.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            // Retry re-issues the whole request with a new filter; since failed calls add no
            // views, retrying does not duplicate cards.
            @Override
            public void onRetry() {
                getPackages();
            }
        }, filter);
    }

    /**
     * Fills the parts built empty in the constructor, so it depends on layout, fabBox, detail and
     * expand being set.
     */
    @Override
    public void fetch() {
        super.fetch();

        if (context.doctor.getCategories() != null)
            for (CoachCategory item : context.doctor.getCategories()) {
                TextView textView = title(R.id.category);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(margin);
                shape.setColor(parseColor(R.color.colorAccent));
                textView.setBackgroundDrawable(shape);
                // Chip text shrinks by 1.5dp per category: one category gives 13dp and three give
                // 14.5 - 4.5 = 10dp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.5f - context.doctor.getCategories().length * 1.5f);
                textView.setText("   " + item.getCategory_name() + "   ");
                layout.addView(textView);
            }

        // The history, when present, is linked back to the doctor before the start button can pass
        // it to AppInstance.
        if (context.doctor.getHistory() != null)
            context.doctor.getHistory().setDoctor(context.doctor);

        // Same availability test as the constructor, so the start button appears only in the case
        // where packages were requested.
        if (context.doctor.getDoctor_availability() != null && context.doctor.getDoctor_availability()) {
            fabBox.animate().setDuration(500).alpha(1);
            fabBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With a history the button opens the chat directly; otherwise it clicks the
                    // first package card's overlay, and with neither it does nothing.
                    if (context.doctor.getHistory() != null) {
                        AppInstance.getInstance().setHistory(context.doctor.getHistory());
                        context.redirect(ChatActivity.class);
                    } else if (selectors.size() > 0)
                        selectors.get(0).performClick();
                }
            });
        } else fabBox.setVisibility(View.GONE);

        detail.setText(context.doctor.getDoctor_description());

        // The line count reflects the new text only after the view is laid out, so the check is
        // deferred with post.
        post(new Runnable() {
            @Override
            public void run() {

                // Only a description reaching the five-line cap gets the toggle; shorter ones keep
                // the link hidden and stay non-clickable.
                if (detail.getLineCount() >= 5) {

                    OnClickListener point = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toggle fades the description out over 200 ms, switches state
                            // when the fade ends, then fades it back in, so the line-limit change
                            // happens while the text is invisible.
                            YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    if (!expanded) {
                                        expanded = true;
                                        expand.setVisibility(View.GONE);
                                        // Expanding raises the cap to 1000 lines and hides the
                                        // link; collapsing restores five lines and shows the link
                                        // again, while the text itself stays clickable.
                                        detail.setMaxLines(1000);
                                    } else {
                                        expanded = false;
                                        expand.setVisibility(View.VISIBLE);
                                        detail.setMaxLines(5);
                                    }
                                    YoYo.with(Techniques.FadeIn).duration(200).playOn(detail);
                                }
                            }).playOn(detail);
                        }
                    };

                    // The same listener is set on the description and the link, so either one
                    // toggles the shared expanded flag.
                    detail.setOnClickListener(point);
                    expand.setOnClickListener(point);

                    expand.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
