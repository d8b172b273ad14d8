/*
 * Builds a four-page intro pager with a white bottom bar holding a left and a right floating
 * button and a circle page indicator. The constructor builds the bar first, then the pager, then
 * calls fetch, which attaches the adapter and binds the indicator to the pager. Page changes
 * recolor the right button and hide the left one on the last page. The right button steps forward
 * or, on the last page, ends the tutorial, and the left button ends it from any page. Ending marks
 * the user as introduced, returns RESULT_OK and closes the activity, while back steps to the
 * previous page.
 */
package branovio.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import branovio.R;
import branovio.activity.IntroActivity;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

public class IntroView extends BaseView<IntroActivity> {

    /**
     * Number of intro pages; the last index, MAX - 1 = 3, drives every last-page check in the
     * listener, click handler and adapter.
     */
    public static final int MAX = 4;

    private ViewPager pager;
    private CircleIndicator circleIndicator;
    /**
     * Both buttons are assigned inside fab() while the bar is built, so they exist before any
     * page-change callback reads them.
     */
    private FloatingActionButton skip;
    private FloatingActionButton next;

    public IntroView(IntroActivity context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // The bar must be added first because the pager's layout rule positions it relative to the
        // bar's id.
        addView(functionBar());
        addView(pager());
        // Runs last because it dereferences both pager and circleIndicator, which the two calls
        // above create.
        fetch();
    }

    private View pager() {
        pager = new ViewPager(context);
        // placed above the function bar
        pager.setLayoutParams(RelativeParams.get(-1, -1, new long[] {2L, functionBar}));
        // A limit of 5 exceeds the three neighbours any of four pages can have, so every page
        // stays instantiated once created and none is destroyed while swiping.
        pager.setOffscreenPageLimit(MAX + 1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int i, float v, int i2) { }

            // For position 3 the right button is tinted colorPrimary and the left hidden; for 0 to
            // 2 it is colorAccent and the left shown, matching the initial colors set in fab().
            public void onPageSelected(int position) {
                if (next != null)
                    next.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(position != MAX - 1 ? R.color.colorAccent : R.color.colorPrimary)));
                if (skip != null) {
                    if (position == MAX - 1)
                        skip.hide();
                    else
                        skip.show();
                }
            }

            public void onPageScrollStateChanged(int i) { }
        });
        return pager;
    }

    /**
     * Each page is a full-size frame with a vertical column, centered vertically, holding the
     * image above the title.
     */
    private View create(int position) {

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));

        LinearLayout linearLayout = new LinearLayout(context);
        if (isMaterial)
            linearLayout.setElevation(medium);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(-1, -2, Gravity.CENTER_VERTICAL));

        linearLayout.addView(imageView(position));
        linearLayout.addView(title(position));

        frameLayout.addView(linearLayout);

        return frameLayout;
    }

    private View title(int position) {

        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(-1, -2, new int[] {big, margin, big, 0}));
        tv.setMaxLines(10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(parseColor(R.color.fontColor));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.bold();

        // Text size stays 15 except page 0, which is raised to 18; any other position leaves the
        // text empty.
        switch (position) {
            case 0:
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                tv.setText("روی خوش زندگی با مرهم");
                break;
            case 1:
                tv.setText("دریافت مشاوره تخصصی با پزشکان و مشاوران");
                break;
            case 2:
                tv.setText(
                        "درمانگران تخصصی در کنار پزشکان متخصص\n" +
                                "(مشاوره درمان تخصصی با متدهای روز دنیا)");
                break;
            case 3:
                tv.setText(
                        "محاسبه گرهای سلامت\n" +
                                "با پاسخ به چندسوال در وبسایت\u200c به راحتی میزان ریسک ابتلا به بیماری های مختلف را محاسبه کنید");
                break;
            default:
                break;
        }

        return tv;
    }

    private View imageView(int position) {
        // Side is two thirds of dimen[0], truncated by the int cast, e.g. 1080 gives 720;
        // positions outside 0 to 3 set no image.
        int size = (int) (dimen[0] * 2.0F / 3.0F);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(size, size, new int[] {margin, margin, margin, margin},1));
        switch (position) {
            case 0:
                imageView.setImageResource(R.mipmap.web_hi_res_512);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.intro_2);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.intro_3);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.intro_4);
                break;
        }
        return imageView;
    }

    /**
     * Id given to the bottom bar so the pager's layout rule can reference it.
     */
    private int functionBar = 65402633;

    private View functionBar() {

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(functionBar);
        // aligned to the parent's bottom
        frameLayout.setLayoutParams(RelativeParams.get(-1,-2,new long[] {12L}));
        if (isMaterial)
            frameLayout.setElevation(medium);
        frameLayout.setBackgroundColor(Color.WHITE);

        frameLayout.addView(fab(Gravity.RIGHT));
        frameLayout.addView(fab(Gravity.LEFT));
        frameLayout.addView(indicator());

        return frameLayout;
    }

    /**
     * RIGHT builds the next button (accent, forward arrow) and LEFT builds the skip button
     * (primary, send icon); only these two gravities are passed.
     */
    private View fab(final int gravitiy) {

        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setRippleColor(Color.BLACK);
        fab.setCompatElevation(tiny);

        if (isMaterial)
            fab.setLayoutParams(FrameParams.get(-2, -2, new int[] {margin, margin, margin, margin}, Gravity.CENTER_VERTICAL | gravitiy));
        else
            fab.setLayoutParams(FrameParams.get(-2, -2, new int[] {medium, medium, medium, medium}, Gravity.CENTER_VERTICAL | gravitiy));

        fab.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(gravitiy == Gravity.RIGHT ? R.color.colorAccent : R.color.colorPrimary)));
        fab.setImageResource(gravitiy == Gravity.RIGHT ? R.drawable.ic_arrow_forward_white : R.drawable.ic_send);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first else belongs to the inner last-page check and the second to the
                // gravity check, so the left button always finishes.
                if (gravitiy == Gravity.RIGHT)
                    if (pager.getCurrentItem() == MAX - 1)
                        finishTutorial();
                    else
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                else
                    finishTutorial();
            }
        });

        // Stored so the page-change listener can recolor and hide the buttons later.
        if (gravitiy == Gravity.LEFT)
            skip = fab;
        else
            next = fab;

        return fab;
    }

    private View indicator() {
        circleIndicator = new CircleIndicator(context);
        circleIndicator.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER));
        // Selected and unselected dots share one drawable, so only the scale_with_alpha animator
        // distinguishes the current page.
        circleIndicator.initialize(new Config.Builder()
                .width(small)
                .height(small)
                .margin(small)
                .animator(R.animator.scale_with_alpha)
                .animatorReverse(0)
                .drawableUnselected(R.drawable.shape_circle_accent)
                .drawable(R.drawable.shape_circle_accent)
                .build());
        return circleIndicator;
    }

    @Override
    public void fetch() {
        super.fetch();
        // Replaces any earlier adapter each time fetch runs; pages are built lazily through
        // create().
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MAX;
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = create(position);
                // Inserted at index 0; the view itself is returned as the page key, which
                // isViewFromObject and destroyItem rely on.
                container.addView(v,0);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View)object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Identity check works because instantiateItem returns the page view as its own
                // key.
                return o == view;
            }
        });
        // Bound after the adapter is set so the indicator can read the four-page count from the
        // pager.
        circleIndicator.setViewPager(pager);
    }

    private void finishTutorial() {
        // The flag is stored before finishing so it is already saved when the calling activity
        // receives RESULT_OK.
        UserInstance.setIntroduced(context);
        context.setResult(Activity.RESULT_OK);
        context.finish();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back by stepping one page left; only on page 0 does the base class decide.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            return true;
        }
        return super.onBackPressed();
    }
}
