/*
 * Builds a three-page questionnaire whose answers collect in a JsonObject that is handed to the
 * activity's sendRequest. The constructor adds a hidden layout holding a ViewPager, a back button,
 * a logo and a page progress strip, plus a centred spinner; fetch(true) later hides the spinner
 * and fades the layout in. Page 0 offers fixed main choices, and tapping one stores it and lets
 * checkState either advance the pager or send the answers. Every page selection runs fetchView,
 * which drops answers from that page onward and rebuilds pages 1 and 2 from the earlier choices.
 * setRefreshing locks the submit buttons and back navigation while a request is pending.
 */
package branovio.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import branovio.R;
import branovio.activity.CVActivity;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppProgress;
import branovio.lib.ui.lock.AppLockPager;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppEditText;
import branovio.lib.ui.text.AppText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CVView extends BaseView<CVActivity> {

    /**
     * Created in pager(); progress(), field() and checkState all read it, so it must exist before
     * any of them runs.
     */
    private AppLockPager pager;
    /**
     * The OPTION_ labels are both the page-0 button texts and the values stored under MAIN_QUIZ;
     * fetchView and checkState switch on these same strings, so editing one changes both what is
     * shown and how the flow routes.
     */
    private static final String OPTION_1 = "زخم";
    private static final String OPTION_2 = "استومی";
    private static final String OPTION_3 = "جای زخم ( اسکار)";
    private static final String OPTION_4 = "رد کردن سوالات";
    /**
     * The SUB_ labels are the choices offered on page 1 under OPTION_1; the picked one is stored
     * under SUB_QUIZ and matched in fetchView to select a form.
     */
    private static final String SUB_1 = "سوختگی";
    private static final String SUB_2 = "ناشی از سانحه";
    private static final String SUB_3 = "دیابتی";
    private static final String SUB_4 = "زخم بستر";
    private static final String SUB_5 = "زخم عروقی";
    private static final String SUB_6 = "سرطانی";
    /**
     * Form codes passed to populate to pick a question set; SUB_7 maps to FORM_8 and SUB_8 to
     * FORM_10, and no FORM_7 exists.
     */
    private static final int FORM_1 = 1;
    private static final int FORM_2 = 2;
    private static final int FORM_3 = 3;
    private static final int FORM_4 = 4;
    private static final int FORM_5 = 5;
    private static final int FORM_6 = 6;
    private static final String SUB_7 = "بعد از جراحی";
    private static final int FORM_8 = 8;
    private static final String SUB_8 = "نمیدانم";
    private static final int FORM_9 = 9;
    private static final int FORM_10 = 10;
    /**
     * MAIN_QUIZ and SUB_QUIZ are shown as titles above the choice lists and also serve as the
     * coachInfo keys under which the picked labels are stored.
     */
    private static final String MAIN_QUIZ = "مشکل چیست؟";
    private static final String SUB_QUIZ = "مشکل شما در کدام بخش زیر است؟";
    /**
     * Status bar height when isMaterial, otherwise 0; used as the top margin of the logo and back
     * button so they sit below the status bar.
     */
    private int status;
    private RelativeLayout parent;
    private ProgressBar bar;
    private AppProgress progress;
    /**
     * Submit buttons keyed by page position; rebuilding a page replaces its entry, so
     * setRefreshing toggles at most one button per page.
     */
    private HashMap<Integer,Button> buttonMap = new HashMap<>();

    /**
     * Vertical container of each page, recorded by create(), so that fetchView can clear and
     * refill a page without going through the adapter.
     */
    private HashMap<Integer, LinearLayout> pageViews = new HashMap<>();
    /**
     * Collected answers: picked labels under MAIN_QUIZ or SUB_QUIZ, and typed text under the
     * question text itself; the whole object is passed to sendRequest.
     */
    private JsonObject coachInfo = new JsonObject();


    public CVView(CVActivity context) {
        super(context);
        status = isMaterial ? context.getStatusBarSize() : 0;
        setBackgroundResource(R.color.colorPrimary);
        // The steps layout starts at alpha 0, and the spinner is added after it so it draws on top
        // until fetch(true) swaps them.
        addView(steps());
        addView(progressBar());

    }

    private View progressBar() {
        bar = new ProgressBar(context);
        bar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return bar;
    }

    private View steps() {
        parent = new RelativeLayout(context);
        parent.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The pager goes first because progress() reads its adapter count; the back button and
        // logo are added after it, so they draw over it.
        parent.addView(pager());
        parent.addView(back());
        parent.addView(logo());
        parent.addView(progress());
        parent.setAlpha(0);
        return parent;
    }

    private View progress() {
        progress = new AppProgress(context);
        progress.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, small,
                new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));

        ShapeDrawable mDrawablePink = new ShapeDrawable();
        mDrawablePink.getPaint().setStyle(Paint.Style.FILL);
        mDrawablePink.getPaint().setColor(context.parseColor(R.color.fade_white));
        ShapeDrawable mDrawableGreen = new ShapeDrawable();
        mDrawableGreen.getPaint().setStyle(Paint.Style.FILL);
        mDrawableGreen.getPaint().setColor(parseColor(R.color.white));
        // The white layer is clipped horizontally from the left by the progress level, so the
        // filled part grows left to right over the fade_white track.
        ClipDrawable mProgressGreen = new ClipDrawable(mDrawableGreen, Gravity.LEFT
                , ClipDrawable.HORIZONTAL);
        LayerDrawable pg = new LayerDrawable(new Drawable[]{mDrawablePink, mProgressGreen});
        progress.setProgressDrawable(pg);
        // Max equals the three adapter pages and starts at 1 for page 0; onPageSelected sets
        // position + 1, so page 2 gives 3 of 3, a full strip.
        progress.setMax(pager.getAdapter().getCount());
        progress.setProgress(1);
        return progress;
    }

    private View logo() {
        ImageView back = new ImageView(context);
        if (isMaterial)
            back.setElevation(medium);
        // This id anchors the pager's BELOW rule in pager(); both must change together.
        back.setId(99666201);
        back.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, status, 0, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL}));
        back.setImageResource(R.mipmap.web_hi_res_512);
        return back;
    }

    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new long[]{RelativeLayout.BELOW, 99666201L}));
        // A limit of 10 exceeds the three pages, so every page stays instantiated and the
        // containers in pageViews remain the attached ones.
        pager.setOffscreenPageLimit(10);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the selected page from the current answers before the strip is
                // advanced.
                fetchView(position);
                progress.setProgress(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Builds the page and records its container in pageViews; only page 0 gets content
                // at this point.
                View view = create(position);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(view, 0);
                return view;
            }


            @Override
            public int getCount() {
                // Also the progress max; checkState never advances past index 2, because OPTION_1
                // sends from page 2.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }

        });
        return pager;
    }


    /**
     * Top-right button (the layout is right to left, hence the forward arrow); a tap delegates to
     * the activity's back handling.
     */
    private View back() {
        AppButton back = new AppButton(context);
        back.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, status, 0, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        if (isMaterial)
            back.setElevation(medium);
        back.setImageResource(R.drawable.ic_arrow_forward_white);
        back.setScale(0.5f);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        return back;
    }


    /*==============================================================================================
    HANDLE VIEW FORMS
    ==============================================================================================*/

    private View create(int position) {
        NestedScrollView layout = new NestedScrollView(context);
        layout.setSmoothScrollingEnabled(true);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The minimum height is dimen[1] minus toolbar_size, so short pages still stretch across
        // the scroll area.
        container.setMinimumHeight((int) (dimen[1] - toolbar_size));
        // Only page 0 is filled here; pages 1 and 2 stay empty until fetchView fills them on
        // selection.
        if (position == 0) {
            container.addView(title(MAIN_QUIZ));
            container.addView(field(OPTION_1, R.color.fontColor, MAIN_QUIZ));
            container.addView(spaceV());
            container.addView(field(OPTION_2, R.color.white, MAIN_QUIZ));
            container.addView(spaceV());
            container.addView(field(OPTION_3, R.color.fontColor, MAIN_QUIZ));
            container.addView(spaceV());
            container.addView(field(OPTION_4, R.color.colorAccent, MAIN_QUIZ));
            container.addView(margin());
            container.addView(spaceV(7F));
        }
        layout.addView(container);
        pageViews.put(position, container);
        return layout;
    }

    private void fetchView(int position) {
        // Page 0 is built once in create() and kept. Pages 1 and 2 are rebuilt on every selection
        // from the current answers, so changing an earlier choice changes what follows.
        // Answers from this page onward are dropped, keeping only the choices that lead here.
        ArrayList<String> stale = new ArrayList<>();
        // Keys are collected first and removed after the loop, so the entry set is not modified
        // while it is being iterated. For example, going back from page 2 to page 1 removes
        // SUB_QUIZ and every typed answer, while moving forward to page 2 keeps SUB_QUIZ so the
        // form can be chosen.
        for (Map.Entry<String, JsonElement> entry : coachInfo.entrySet())
            if (!entry.getKey().equals(MAIN_QUIZ) && !(position == 2 && entry.getKey().equals(SUB_QUIZ)))
                stale.add(entry.getKey());
        for (String key : stale)
            coachInfo.remove(key);
        // Page 0 is never cleared, so its choice buttons and layout stay as created.
        if (position == 0) return;

        LinearLayout container = pageViews.get(position);
        // Clears the widgets left by a previous choice. Their stored values were removed from
        // coachInfo above.
        container.removeAllViews();
        // OPTION_4 has no case because checkState sends the answers from page 0 for it.
        if (position == 1) {
            switch (coachInfo.get(MAIN_QUIZ).getAsString()) {
                case OPTION_1:
                    container.addView(title(SUB_QUIZ));
                    container.addView(field(SUB_1, R.color.fontColor, SUB_QUIZ));
                    container.addView(field(SUB_2, R.color.white, SUB_QUIZ));
                    container.addView(field(SUB_3, R.color.fontColor, SUB_QUIZ));
                    container.addView(field(SUB_4, R.color.white, SUB_QUIZ));
                    container.addView(field(SUB_5, R.color.fontColor, SUB_QUIZ));
                    container.addView(field(SUB_6, R.color.white, SUB_QUIZ));
                    container.addView(field(SUB_7, R.color.fontColor, SUB_QUIZ));
                    container.addView(field(SUB_8, R.color.white, SUB_QUIZ));
                    container.addView(margin());
                    container.addView(spaceV());
                    break;
                // A pick here sends immediately, since checkState sends from page 1 for OPTION_2;
                // page 2 is therefore left empty.
                case OPTION_2:
                    container.addView(title(SUB_QUIZ));
                    container.addView(field("ایلوستومی", R.color.fontColor, SUB_QUIZ));
                    container.addView(field("کلستومی", R.color.white, SUB_QUIZ));
                    container.addView(field("یوروستومی", R.color.fontColor, SUB_QUIZ));
                    container.addView(field(SUB_8, R.color.white, SUB_QUIZ));
                    container.addView(margin());
                    container.addView(spaceV());
                    break;
                // The OPTION_3 form, together with its submit button, sits on page 1 and is sent
                // from there.
                case OPTION_3:
                    populate(FORM_9, container, position);
                    break;

            }

        } else if (position == 2) {

            // Only OPTION_1 builds a page-2 form; for OPTION_2 and OPTION_3 the page stays empty
            // because their answers are sent from page 1.
            String quiz = coachInfo.get(MAIN_QUIZ).getAsString();
            switch (quiz) {
                case OPTION_2:
                    break;
                case OPTION_1:
                    // SUB_1 to SUB_6 select FORM_1 to FORM_6, SUB_7 selects FORM_8 and SUB_8
                    // selects FORM_10; any other value leaves the page without widgets.
                    switch (coachInfo.get(SUB_QUIZ).getAsString()) {
                        case SUB_1:
                            populate(FORM_1, container, position);
                            break;
                        case SUB_2:
                            populate(FORM_2, container, position);
                            break;
                        case SUB_3:
                            populate(FORM_3, container, position);
                            break;
                        case SUB_4:
                            populate(FORM_4, container, position);
                            break;
                        case SUB_5:
                            populate(FORM_5, container, position);
                            break;
                        case SUB_6:
                            populate(FORM_6, container, position);
                            break;
                        case SUB_7:
                            populate(FORM_8, container, position);
                            break;
                        case SUB_8:
                            populate(FORM_10, container, position);
                            break;
                        default:
                            break;
                    }
                    break;
                case OPTION_3:

                    break;
                default:
                    break;

            }
        }
    }

    private View margin() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, margin));
        return space;
    }

    /**
     * Each question is a help label plus an input whose storage key is the same text. Forms reuse
     * some question texts, so they share keys, but fetchView clears them on every page change, so
     * no value carries over from another form. Every type, including an unknown one, ends with a
     * spacer and a submit button registered under the page position.
     */
    private void populate(int type, LinearLayout container, int position) {

        switch (type) {
            case FORM_1:
                container.addView(help("سوختگی شما بر اثر تماس با چه ماده ای بوده است؟"));
                container.addView(input("سوختگی شما بر اثر تماس با چه ماده ای بوده است؟"));

                container.addView(help("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));
                container.addView(input("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));

                container.addView(help("چه مدت از زمان سوختگی می گذرد؟"));
                container.addView(input("چه مدت از زمان سوختگی می گذرد؟", true));
                break;
            case FORM_2:
                container.addView(help("سانحه مربوطه بر اثر چه چیز بوده است؟"));
                container.addView(input("سانحه مربوطه بر اثر چه چیز بوده است؟"));

                container.addView(help("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));
                container.addView(input("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));

                container.addView(help("چه مدت از زمان ایجاد زخم می گذرد؟"));
                container.addView(input("چه مدت از زمان ایجاد زخم می گذرد؟", true));
                break;
            case FORM_3:
                container.addView(help("حدودا چند سال است که به دیابت مبتلا هستید؟نوع آنرا نام ببرید."));
                container.addView(input("حدودا چند سال است که به دیابت مبتلا هستید؟نوع آنرا نام ببرید."));

                container.addView(help("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));
                container.addView(input("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));

                container.addView(help("چه مدت از زمان ایجاد زخم می گذرد؟"));
                container.addView(input("چه مدت از زمان ایجاد زخم می گذرد؟", true));

                container.addView(help("میزان قند خون ناشتا و دو ساعت پس از غذا شما معمولا چقدر است؟"));
                container.addView(input("میزان قند خون ناشتا و دو ساعت پس از غذا شما معمولا چقدر است؟"));
                break;
            case FORM_4:
                container.addView(help("علت بیماری زمینه ای که سبب شده است روی تخت یا ویلچر بمانید چیست؟"));
                container.addView(input("علت بیماری زمینه ای که سبب شده است روی تخت یا ویلچر بمانید چیست؟"));

                container.addView(help("وزن حدودی شما چقدر است؟"));
                container.addView(input("وزن حدودی شما چقدر است؟", true));

                container.addView(help("آیا از تشک مواج یا بادی استفاده می کنید؟"));
                container.addView(input("آیا از تشک مواج یا بادی استفاده می کنید؟", true));
                break;
            case FORM_5:

                container.addView(help("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));
                container.addView(input("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));

                container.addView(help("آیا مبتلا به فشار خون یا دیابت هستید؟"));
                container.addView(input("آیا مبتلا به فشار خون یا دیابت هستید؟", true));
                break;
            case FORM_6:
                container.addView(help("نوع سرطان شما چیست ؟ چند سال است که مبتلا هستید؟"));
                container.addView(input("نوع سرطان شما چیست ؟ چند سال است که مبتلا هستید؟"));

                container.addView(help("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));
                container.addView(input("آیا قبلا اقدام به خود درمانی کرده اید؟  از چه موادی استفاده کرده اید؟"));

                container.addView(help("آیا بدخیمی نواحی دیگری از بدن را درگیر کرده است؟"));
                container.addView(input("آیا بدخیمی نواحی دیگری از بدن را درگیر کرده است؟"));
                break;
            case FORM_8:
                container.addView(help("آیا شغل شما به گونه ای است که طولانی مدت ایستاده کار کنید؟"));
                container.addView(input("آیا شغل شما به گونه ای است که طولانی مدت ایستاده کار کنید؟"));

                container.addView(help("آیا مبتلا به فشار خون یا دیابت هستید؟"));
                container.addView(input("آیا مبتلا به فشار خون یا دیابت هستید؟"));

                container.addView(help("آیا تا به حال تجربه واریسی شدن رگ ها را داشته اید؟"));
                container.addView(input("آیا تا به حال تجربه واریسی شدن رگ ها را داشته اید؟"));
                break;
            case FORM_9:
                container.addView(help("جای زخم مورد نظر بر اثر چه نوع زخمی ایجاد شده است؟"));
                container.addView(input("جای زخم مورد نظر بر اثر چه نوع زخمی ایجاد شده است؟"));

                container.addView(help("چند سال از ایجاد جای زخم(اسکار) می گذرد؟"));
                container.addView(input("چند سال از ایجاد جای زخم(اسکار) می گذرد؟", true));
                break;
            case FORM_10:
                container.addView(help("چه چیزی راجع به زخم خود میدانید؟"));
                container.addView(input("چه چیزی راجع به زخم خود میدانید؟"));
                break;
            default:
                break;
        }
        container.addView(spaceV());
        container.addView(button(position));
    }

    /**
     * With no size flag the input is the large multi-line kind.
     */
    private View input(String hit) {
        return input(hit, false);
    }

    /**
     * The answer box: a white rounded frame around a transparent edit text, laid out right to
     * left.
     */
    private View input(String hit, boolean isSmall) {
        FrameLayout bg = new FrameLayout(context);
        bg.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                new int[]{margin, small, margin, small}));
        GradientDrawable stroke = new GradientDrawable();
        stroke.setCornerRadius(medium);
        stroke.setColor(Color.WHITE);
        bg.setBackgroundDrawable(stroke);

        AppEditText input = new AppEditText(context);
        input.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new int[]{0, 0, 0, 0}));
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        input.setMaxLines(1);
        input.setSingleLine();
        input.setHintTextColor(Color.GRAY);
        input.setTextColor(Color.BLACK);
        input.setBackgroundResource(R.color.transparent);
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // This replaces the size 12 set above, so an empty field starts at 11 dip, the same size
        // the watcher uses for empty text.
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // Large inputs get a frame 2.3 times toolbar_size tall, up to five lines and text from the
        // top; small ones stay one line, vertically centred.
        if (!isSmall) {
            input.setSingleLine(false);
            bg.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, (int) (toolbar_size * 2.3f),
                    new int[]{margin, small, margin, small}));
            input.setGravity(Gravity.TOP | Gravity.RIGHT);
            input.setMaxLines(5);
            input.setHint("شرح دهید...");
            input.setPadding(margin, medium, margin, medium);
        } else {
            input.setHint("بنویسید...");
            input.setPadding(margin, 0, margin, 0);
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text returns the field to its regular 11 dip hint look; any text switches
                // it to 13 dip bold.
                if (editable.length() == 0) {
                    input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    input.setTypeface(context.getTypeface());
                    if (!isSmall)
                        input.setGravity(Gravity.TOP | Gravity.RIGHT);
                    else
                        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                } else {
                    input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    input.setTypeface(context.getTypeface(), Typeface.BOLD);
                    if (!isSmall)
                        input.setGravity(Gravity.TOP | Gravity.RIGHT);
                    else
                        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
                // Every edit stores the full text under the question key; clearing the field
                // leaves an empty string rather than removing the key.
                coachInfo.addProperty(hit, editable.toString());
            }
        });
        bg.addView(input);
        return bg;
    }

    private View field(String label, int color, String key) {
        FrameLayout shadow = new FrameLayout(context);
        // Choice buttons built while page 0 is current are toolbar_size * 1.5 tall; those built
        // for later pages get big + margin.
        shadow.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, pager.getCurrentItem() == 0 ?
                (int) (toolbar_size * 1.5f) : big + margin, new int[]{margin, small, margin, small}));
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(medium);

        AppText btn = new AppText(context);
        btn.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new int[]{0, 0, 0, 0}));
        btn.setGravity(Gravity.CENTER);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setMaxLines(5);
        btn.bold();
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Dark grey text on white backgrounds and white text on coloured ones keep the label
        // readable.
        if (color == R.color.white)
            btn.setTextColor(Color.DKGRAY);
        else
            btn.setTextColor(Color.WHITE);

        if (isMaterial) {
            btn.setBackground(wideRipple(R.color.launch_color));
        } else {
            btn.setBackgroundResource(context.selectableBackground());
        }
        gd.setColor(parseColor(color));
        btn.setPadding(margin, 0, margin, 0);
        SpannableString ss = new SpannableString(label);
        // Text from the first line break onward is drawn at 12 dip, smaller than the 16 dip label
        // above it.
        if (label.contains("\n"))
            ss.setSpan(new AbsoluteSizeSpan(12, true), label.indexOf("\n"), label.length(), 0);

        btn.setText(ss);
        shadow.setBackgroundDrawable(gd);

        shadow.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites any earlier pick for this key, then lets checkState decide whether to
                // advance or send.
                coachInfo.addProperty(key, label);
                checkState();
            }
        });
        return shadow;
    }

    private View button(int id) {
        Button btn = new Button(context);
        // A full-width confirm button 55 dp tall that runs the same checkState routing as the
        // choice buttons.
        btn.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(55F),
                new int[]{margin, margin, margin, margin}));
        btn.setTypeface(context.getTypeface(), Typeface.BOLD);
        btn.setMaxLines(1);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn.setBackgroundResource(R.drawable.button_primary_outline_white);
        btn.setText("تایید و ادامه");
        btn.setPadding(0, 0, 0, 0);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkState();
            }
        });
        // Keyed by page, so a page rebuilt by fetchView replaces its old button here.
        buttonMap.put(id, btn);
        return btn;
    }

    /**
     * Question label above each input: right-aligned, bold, cut to three lines with an ellipsis.
     */
    private View help(String msg) {
        AppText help = new AppText(context);
        help.setMaxLines(3);
        help.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, medium, margin, small}));
        help.setEllipsize(TextUtils.TruncateAt.END);
        help.setGravity(Gravity.RIGHT);
        help.setTextColor(Color.WHITE);
        help.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        help.bold();
        help.setText(msg);
        return help;
    }

    /**
     * Page heading of toolbar height, centred and cut to two lines.
     */
    private View title(String msg) {
        AppText title = new AppText(context);
        title.setMaxLines(2);
        title.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        title.setText(msg);
        title.bold();
        return title;
    }

    /*==============================================================================================
    HANDLE STATES
    ==============================================================================================*/

    @Override
    public boolean onBackPressed() {
        // While a request is pending, back is consumed with no effect; otherwise it steps back one
        // page, which triggers fetchView and drops the later answers.
        if(isRequesting) return true;
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            return true;
        } else {
            return super.onBackPressed();
        }
    }


    /**
     * Set only through setRefreshing, and read by onBackPressed.
     */
    private boolean isRequesting;
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        isRequesting = refreshing;
        // Buttons follow the refreshing state, so no second submit can start while one is pending;
        // failures are only printed.
        try{
            for(Button button : buttonMap.values())
                if(button != null)
                    button.setEnabled(!refreshing);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    /**
     * True reveals the questionnaire by hiding the spinner and fading the layout in over 500 ms;
     * false sends the current answers.
     */
    public void fetch(boolean packed) {
        if (packed) {
            bar.setVisibility(View.GONE);
            parent.animate().setDuration(500).alpha(1F);
        } else {
            context.sendRequest(coachInfo);
        }
    }

    /**
     * Routes by the main choice. Under OPTION_1, page 0 goes to page 1, page 1 goes to page 2, and
     * page 2 sends. OPTION_2 and OPTION_3 advance from page 0 and send from page 1. OPTION_4 sends
     * straight from page 0. MAIN_QUIZ is always present here, because the page-0 pick sets it and
     * fetchView never removes it.
     */
    private void checkState(){
        switch (coachInfo.get(MAIN_QUIZ).getAsString()) {
            case OPTION_1:
                if (pager.getCurrentItem() > 1)
                    context.sendRequest(coachInfo);
                else
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            case OPTION_3:
            case OPTION_2:
                if (pager.getCurrentItem() > 0)
                    context.sendRequest(coachInfo);
                else
                    pager.setCurrentItem(pager.getCurrentItem() + 1);

                break;
            case OPTION_4:
                context.sendRequest(coachInfo);
                break;
        }
    }
}
