/*
 * Builds a sign-in screen as a four-page pager of forms (register, phone login, SMS code check and
 * username/password login), laid over a toolbar-coloured background with a logo and a back button.
 * Each page's inputs write their text into shared string fields through text watchers, and its
 * main button checks those fields in isValid before passing them to the activity. Pages change
 * only through changePage, which clears every input and, for the code page, starts a one-second
 * countdown that this view runs as its own Runnable on a Handler. setRefreshing and onBackPressed
 * use the isRequesting flag so that a pending request dims the current page's main button and
 * consumes back presses.
 */
package branovio.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import branovio.Application;
import branovio.R;
import branovio.activity.SignActivity;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.lock.AppLockPager;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppEditText;
import branovio.lib.ui.text.AppText;
import branovio.model.Auth;

import java.util.HashMap;

public class SignView extends BaseView<SignActivity> implements Runnable {
    /**
     * These five constants do two jobs: each is set as an input's view id and used as that input's
     * key in the per-page map. They must stay distinct, because the text watcher and isValid pick
     * a field by matching them.
     */
    private final static int PHONE = 531468;
    private final static int VERIFY = 539468;
    private final static int NAME = 534068;
    private final static int USER = 53406689;
    private final static int PASS = 5340678;
    /**
     * Chooses which page the code page returns to (register or login) on its secondary button and
     * on back, and is passed to resendSms. The activity sets it, since nothing in this view
     * assigns it.
     */
    public boolean isRegister;
    /**
     * Updated only from onPageSelected, so it follows the pager's visible page. isValid and
     * setRefreshing use it to pick the fields and button to act on.
     */
    private Page currentPage = Page.REGISTER;
    private AppText title;
    private AppLockPager pager;
    /**
     * Maps each page to its inputs keyed by the id constants. PHONE appears under both REGISTER
     * and LOGIN, so the page key is what tells those two fields apart.
     */
    private HashMap<Page, HashMap<Integer, AppEditText>> mapHashMap = new HashMap<>();
    /**
     * Holds only each page's main (top) button, because button() stores a button only when isTop
     * is true. setRefreshing therefore never dims the secondary buttons.
     */
    private HashMap<Page, Button> buttonHashMap = new HashMap<>();
    private HashMap<Boolean, TextView> tvMap = new HashMap<>();
    /**
     * Carries the resend countdown by posting this view's run; changePage removes pending posts
     * before switching page.
     */
    private Handler handler = new Handler();
    /**
     * Assigned when the code page's secondary button is built. run() relies on that page already
     * existing.
     */
    private Button resendButton;

    /**
     * Input values are shared across pages and kept current by the watchers. The phone value holds
     * whichever phone field changed last, and changePage resets all of them to empty text through
     * the clearing it does.
     */
    private String phoneNumber;
    private String smsCode;
    private String name;
    private String username;
    private String password;

    /**
     * Seconds left before resend is offered. changePage sets it to 60 and run() lowers it once per
     * tick.
     */
    private int counter;
    /**
     * Mirrors the refreshing state set through setRefreshing, so onBackPressed can swallow back
     * presses while a request is pending.
     */
    private boolean isRequesting;

    /**
     * Child order sets the stacking order. background() must also run before pager(), because
     * pager() may call changePage for trainers, and onPageSelected then writes to title, which
     * background() assigns.
     */
    public SignView(SignActivity activity) {
        super(activity);
        setBackgroundResource(R.color.white);
        addView(background());
        addView(pattern());
        addView(logo());
        addView(pager());
        addView(backButton());
    }

    /**
     * Constant order matters: changePage uses ordinal() as the pager index and getPage maps
     * indices back, so both need REGISTER=0, LOGIN=1, VERIFY=2, AUTH=3.
     */
    public enum Page {
        REGISTER, LOGIN, VERIFY, AUTH
    }

    /**
     * Maps a pager index to its page; any index from 3 up gives AUTH.
     */
    private Page getPage(int position) {
        switch (position) {
            case 0:
                return Page.REGISTER;
            case 1:
                return Page.LOGIN;
            case 2:
                return Page.VERIFY;
            default:
                return Page.AUTH;
        }
    }

    private View logo() {
        ImageView view = new ImageView(context);
        if (isMaterial) view.setElevation(small);
        view.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{margin, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
        view.setImageResource(R.mipmap.app_logo);
        return view;
    }

    private View pattern() {
        ImageView view = new ImageView(context);
        if (isMaterial) view.setElevation(tiny);
        view.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundResource(R.drawable.tile_pattern_v1);
        view.setAlpha(0.2f);
        return view;
    }

    /**
     * The arrow is an ordinary back icon turned 180 degrees. A tap goes through the activity's
     * back handling, which reaches onBackPressed below, and trainers never see this button.
     */
    private View backButton() {
        AppButton button = new AppButton(context);
        if (isMaterial) button.setElevation(margin);
        button.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        button.setImageResource(R.drawable.ic_arrow_back_white);
        button.setScale(0.5f);
        button.setRotation(180);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
        if (Application.isTrainer())
            button.setVisibility(View.GONE);
        return button;
    }

    /**
     * Creates the pager, keeps its page titles in step with the selected page, and builds page
     * views on demand through the adapter.
     */
    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, 0, 0, 0}));
        // A limit of 5 is more than the four pages, so ViewPager keeps every page created once
        // laid out. That keeps all inputs registered in mapHashMap, which changePage, the click
        // handler and helper walk.
        pager.setOffscreenPageLimit(5);
        if (isMaterial) pager.setElevation(medium);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The page switch is recorded before the title changes, so later validation runs
                // against the page the user is actually on.
                currentPage = getPage(i);
                switch (currentPage) {
                    default:
                    case REGISTER:
                        title.setText("");
                        break;
                    case LOGIN:
                        title.setText("ورود");
                        break;
                    case VERIFY:
                        title.setText("تایید کد");
                        break;
                    case AUTH:
                        title.setText("ورود");
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Each page view is built fresh by create(), so the input and button maps are filled as a
        // side effect whenever the pager instantiates a page.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View layout = create(getPage(position));
                // The view itself is returned as the page key, which is why isViewFromObject
                // compares by identity.
                container.addView(layout, 0);
                return layout;
            }

            @Override
            public int getCount() {
                // The page count comes from the enum size, currently 4, so adding a Page constant
                // adds a page without touching the adapter.
                return Page.values().length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }
        });

        // Trainers start on the username/password page. This runs before any page view exists, so
        // the clearing loop in changePage finds no inputs yet.
        if (Application.isTrainer())
            changePage(Page.AUTH);


        return pager;
    }

    /**
     * Each page is a bottom-aligned scroll area holding a frame where the form card and the round
     * avatar overlap.
     */
    private View create(Page page) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(context);
        if (isMaterial) scrollView.setElevation(margin);
        // The scroll view wraps its content and sits on the parent's bottom edge, so short forms
        // rest at the bottom and tall ones scroll.
        scrollView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(layout(page));
        container.addView(avatar(page));
        scrollView.addView(container);

        layout.addView(scrollView);

        return layout;
    }

    /**
     * Chooses the round picture shown above each form. REGISTER and AUTH share the same image, and
     * unmatched pages fall through to it.
     */
    private View avatar(Page page) {
        int size = toPx(100f);
        ImageView view = new ImageView(context);
        view.setLayoutParams(FrameParams.get(size, size, new int[]{margin, margin, margin, margin}, 1));
        if (isMaterial) view.setElevation(small);
        switch (page) {
            default:
            case REGISTER:
                view.setImageResource(R.mipmap.sign_pass);
                break;
            case LOGIN:
                view.setImageResource(R.mipmap.sign_enter);
                break;
            case VERIFY:
                view.setImageResource(R.mipmap.sign_verify);
                break;

            case AUTH:
                view.setImageResource(R.mipmap.sign_pass);
                break;
        }
        view.setPadding(big, big, big, big);
        view.setBackgroundResource(R.drawable.shape_oval_white_outline_gray);
        return view;
    }

    /**
     * Fills the white card with a hint, the page's inputs and its buttons. AUTH has no secondary
     * button, so it has no entry beyond the main one.
     */
    private View layout(Page page) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The card is pushed down by margin plus 50dp, half of the 100dp avatar, so the avatar
        // drawn in the same frame overlaps the card's top edge.
        layout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, margin + toPx(50f), 0, 0}));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        layout.setBackgroundDrawable(gradientDrawable);
        if (isMaterial) layout.setElevation(tiny);
        switch (page) {
            default:
            case REGISTER:
                layout.addView(hint("جهت ثبت نام، اطلاعات خود را کامل کنید"));
                layout.addView(input(NAME, page));
                layout.addView(input(PHONE, page));
                layout.addView(button(true, page));
                layout.addView(button(false, page));
                break;
            case LOGIN:
                layout.addView(hint("شماره موبایل خود را وارد کنید"));
                layout.addView(input(PHONE, page));
                layout.addView(button(true, page));
                layout.addView(button(false, page));
                break;
            case VERIFY:
                layout.addView(hint("کد ارسالی به شماره همراه خود را وارد کنید"));
                layout.addView(input(VERIFY, page));
                layout.addView(button(true, page));
                layout.addView(button(false, page));
                break;

            case AUTH:
                layout.addView(hint("برای ورود، نام کاربری و رمز خود را وارد کنید"));
                layout.addView(input(USER, page));
                layout.addView(input(PASS, page));
                layout.addView(button(true, page));
                break;
        }
        // Trailing gap so the last button does not touch the card's bottom.
        layout.addView(space());
        return layout;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big));
        return space;
    }

    /**
     * isTop picks the filled main button or the outlined secondary one, and position picks its
     * label and action. The code page's secondary button starts with no label, because run() later
     * fills it with countdown or resend text.
     */
    private View button(final boolean isTop, final Page position) {
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        if (isTop) {
            button.setLayoutParams(LinearParams.get(toPx(180f), toPx(40f), new int[]{margin, margin, margin, medium}, Gravity.CENTER_HORIZONTAL));
            button.setTypeface(context.getTypeface(), Typeface.BOLD);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.button_accent);
            // Only main buttons are stored, so setRefreshing can dim exactly the action that sent
            // a request.
            buttonHashMap.put(position, button);
        } else {
            button.setLayoutParams(LinearParams.get(toPx(180f), toPx(40f), new int[]{margin, medium, margin, margin}, Gravity.CENTER_HORIZONTAL));
            button.setTypeface(context.getTypeface());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            button.setTextColor(Color.DKGRAY);
            button.setBackgroundResource(R.drawable.button_white_outline_accent);
        }
        switch (position) {
            default:
            case REGISTER:
                if (isTop) button.setText("ثبت نام");
                else button.setText("حساب کاربری دارم");
                break;
            case LOGIN:
                if (isTop) button.setText("ورود به حساب کاربری");
                else button.setText("حساب کاربری ندارم");
                break;
            case VERIFY:
                if (isTop) button.setText("نهایی سازی");
                else {
                    button.setText("");
                    resendButton = button;
                }
                break;
            case AUTH:
                button.setText("ورود به حساب کاربری");
                break;
        }
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every registered input on every page is told to close the soft keyboard before
                // acting. Errors here are only printed, so a failure cannot block the action.
                try {
                    for (Page p : mapHashMap.keySet()) {
                        for (int i : mapHashMap.get(p).keySet()) {
                            AppEditText editText = mapHashMap.get(p).get(i);
                            if (editText != null)
                                context.closeSoftKey(editText);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Main buttons validate and then call the activity with the shared field values.
                // Secondary buttons only switch pages: register and login link to each other, and
                // the code page goes back by isRegister.
                switch (position) {
                    case REGISTER:
                        if (isTop) {
                            if (isValid())
                                context.register(phoneNumber, name);
                        } else
                            changePage(Page.LOGIN);

                        break;
                    case LOGIN:
                        if (isTop) {
                            if (isValid())
                                context.login(phoneNumber);
                        } else
                            changePage(Page.REGISTER);
                        break;
                    case VERIFY:
                        if (isTop) {
                            if (isValid())
                                context.verify(smsCode);
                        } else {
                            if (isRegister)
                                changePage(Page.REGISTER);
                            else
                                changePage(Page.LOGIN);
                        }

                        break;

                    case AUTH:
                        if (isValid())
                            context.loginCoach(username,password);
                        break;
                }
            }
        });
        return button;
    }

    /**
     * Centres hint text and adds an 80dp top margin above it.
     */
    private View hint(String s) {
        AppText textView = new AppText(context);
        if (s.equals("جنسیت")) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, medium, margin, small}));
        } else {
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, toPx(80f), margin, big}));
        }
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        textView.setMaxLines(10);
        textView.setText(s);
        textView.bold();
        return textView;
    }

    /**
     * The toolbar is the coloured block behind the upper part of the screen. The title it returns
     * is kept even though it is hidden.
     */
    private View background() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        if (isMaterial) toolbar.setElevation(line);
        // The height is four sixths of dimen[1]; for example, 1200 gives 800 pixels.
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((4f * (float) dimen[1]) / 6f)));
        title = toolbar.setText("ورود", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The title stays hidden, though onPageSelected still updates its text on every page
        // change.
        title.setVisibility(View.GONE);
        return toolbar;
    }

    /**
     * Builds one input for the given id, styles it by kind, copies its text into the matching
     * field on every edit, and registers it under its page.
     */
    private View input(final int id, final Page page) {
        final AppEditText editText = new AppEditText(context);
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
        editText.setId(id);
        editText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(50f), new int[]{margin, 0, margin, margin}));
        editText.setMaxLines(1);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        editText.setHintTextColor(Color.GRAY);
        editText.setTextColor(Color.BLACK);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setSingleLine();
        switch (id) {
            case PASS:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(context.getTypeface());
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("رمز عبور");
                break;
            case USER:
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("نام کاربری");
                break;
            case PHONE:
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("شماره موبایل");
                // The length filter caps phone input at 11 characters, the exact length isValid
                // demands, so a valid number fills the field.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
            case VERIFY:
                editText.setGravity(Gravity.CENTER);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("__   __   __   __");
                // The code field takes at most 4 digits, and isValid rejects fewer, so only a
                // 4-character code passes.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                break;
            case NAME:
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("نام و نام خانوادگی");
                break;
        }

        editText.setPadding(medium, 0, medium, 0);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text switches to bold 16dp, with username and password aligned left,
                // names right, and numbers centred. Emptying the field restores the 13dp
                // placeholder style.
                if (s.length() > 0) {
                    editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    if (id == USER || id == PASS)
                        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    else if (id == NAME)
                        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    else
                        editText.setGravity(Gravity.CENTER);

                } else {
                    editText.setTypeface(context.getTypeface());
                    if (id == VERIFY)
                        editText.setGravity(Gravity.CENTER);
                    else
                        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
                }
                // This is the only place the input strings are written. Text set by code (clearing
                // in changePage, the code in helper) also passes through here.
                switch (id) {
                    case PHONE:
                        phoneNumber = s.toString();
                        break;
                    case NAME:
                        name = s.toString();
                        break;
                    case VERIFY:
                        smsCode = s.toString();
                        break;
                    case USER:
                        username = s.toString();
                        break;
                    case PASS:
                        password = s.toString();
                        break;
                }
            }
        });


        // Reuses the page's map if present, so a page with two inputs gets both under one entry.
        // The same id on one page would replace the earlier field.
        HashMap<Integer, AppEditText> map = mapHashMap.get(page);
        if (map == null)
            map = new HashMap<>();

        map.put(id, editText);
        mapHashMap.put(page, map);

        return editText;
    }

    /**
     * Checks the current page's stored values. On failure it puts an error on one field, focuses
     * it and returns false; any page not matched returns false.
     */
    private boolean isValid() {
        switch (currentPage) {
            case REGISTER:

                // A phone is valid only with 11 characters beginning with "09"; for example,
                // 0912xxxxxxx passes, and 912xxxxxxxx fails.
                if (phoneNumber == null
                        || phoneNumber.length() != 11
                        || !phoneNumber.startsWith("09")) {

                    // When the phone is bad, a name shorter than 4 characters is reported first.
                    // Only with a good name does the phone field get the error, so one error shows
                    // at a time.
                    if (name == null
                            || name.length() < 4) {
                        mapHashMap.get(currentPage).get(NAME)
                                .setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                        mapHashMap.get(currentPage).get(NAME).requestFocus();
                        return false;
                    } else {

                        mapHashMap.get(currentPage).get(PHONE)
                                .setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                        mapHashMap.get(currentPage).get(PHONE).requestFocus();
                        return false;
                    }
                }

                // Reached with a valid phone, so this catches a short or missing name on its own.
                if (name == null
                        || name.length() < 4) {
                    mapHashMap.get(currentPage).get(NAME)
                            .setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                    mapHashMap.get(currentPage).get(NAME).requestFocus();
                    return false;
                }
                return true;
            case LOGIN:
                if (phoneNumber == null
                        || phoneNumber.length() != 11
                        || !phoneNumber.startsWith("09")) {
                    mapHashMap.get(currentPage).get(PHONE)
                            .setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                    mapHashMap.get(currentPage).get(PHONE).requestFocus();
                    return false;
                }
                return true;
            case VERIFY:
                // Any code shorter than 4 fails, and the length filter stops longer codes, so
                // exactly 4 digits pass.
                if (smsCode == null
                        || smsCode.length() < 4) {
                    mapHashMap.get(currentPage).get(VERIFY)
                            .setError("کد تایید صحیح نیست");
                    mapHashMap.get(currentPage).get(VERIFY).requestFocus();
                    return false;
                }
                return true;
            case AUTH:
                // Either field being null or empty fails. With a username present, the error goes
                // to the password field; otherwise it goes to the username field.
                if (username == null
                        || username.length() < 1
                        || password == null
                        || password.length() < 1) {
                    // a filled-in username means the password is what is missing
                    if (username != null
                            && username.length() >= 1){
                        mapHashMap.get(currentPage).get(PASS)
                                .setError("رمز ورود صحیح نیست");
                        mapHashMap.get(currentPage).get(PASS).requestFocus();
                        return false;
                    }else{
                        mapHashMap.get(currentPage).get(USER)
                                .setError("نام کاربری صحیح نیست");
                        mapHashMap.get(currentPage).get(USER).requestFocus();
                        return false;
                    }

                }
                return true;
        }
        return false;
    }

    /**
     * Returning true consumes the back press. While a request is pending it is always consumed,
     * and the code and login pages step back one page, while other pages defer to the base view.
     */
    @Override
    public boolean onBackPressed() {
        if (isRequesting) return true;
        // The code page returns to whichever form sent the code, as chosen by isRegister.
        if (currentPage == Page.VERIFY) {
            changePage(isRegister ? Page.REGISTER : Page.LOGIN);
            return true;
        }
        if (currentPage == Page.LOGIN) {
            changePage(Page.REGISTER);
            return true;
        }
        return super.onBackPressed();
    }

    // fills the verification field with the code returned by the server
    public void helper(Auth auth) {
        // Any exception, such as the code page not yet being built, is caught and printed, so a
        // missing page leaves the screen unchanged.
        try {
            for (int i : mapHashMap.get(Page.VERIFY).keySet()) {
                AppEditText editText = mapHashMap.get(Page.VERIFY).get(i);
                if (editText != null) {
                    context.closeSoftKey(editText);
                    // Setting the text fires the watcher, so smsCode also takes the returned value
                    // and the main button can submit it without typing.
                    editText.setText(auth.getData().getCaptcha());
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The single path for moving between pages: it stops the countdown, clears every input, moves
     * the pager and, for the code page, restarts the countdown.
     */
    public void changePage(Page page) {
        try {
            // Removes any pending tick first, so leaving or re-entering the code page never leaves
            // two countdowns running.
            handler.removeCallbacks(this);
            for (Page p : mapHashMap.keySet()) {
                for (int i : mapHashMap.get(p).keySet()) {
                    AppEditText editText = mapHashMap.get(p).get(i);
                    if (editText != null) {
                        context.closeSoftKey(editText);
                        // Clearing fires each watcher with empty text, so the shared fields reset
                        // to "" and values from the previous page cannot pass validation on the
                        // next one.
                        editText.setText("");

                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Relies on enum order matching pager indices, as getPage maps them.
        pager.setCurrentItem(page.ordinal());

        // Posting runs the first tick right away: 60 becomes 59 and shows at once, so resend
        // appears about 60 seconds later.
        if (page == Page.VERIFY) {
            counter = 60;
            handler.post(this);
        }
    }

    /**
     * Keeps isRequesting in step with the base refreshing state, then dims and disables the
     * current page's main button. A page with no stored button throws, and that is caught and
     * printed.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        isRequesting = refreshing;
        try {

            // Half opacity marks the button as busy while it is disabled.
            buttonHashMap.get(currentPage).setAlpha(refreshing ? 0.5f : 1);
            buttonHashMap.get(currentPage).setEnabled(!refreshing);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // counts down once a second until the code can be sent again
    @Override
    public void run() {
        // Stops ticking once the activity is closed, since nothing reposts after this return.
        if (((SignActivity) context).isClosed) return;
        // At zero, the button goes back to full opacity and a tap asks the activity to resend the
        // code for the register or login flow. No further tick is posted, so the countdown ends
        // here.
        if (counter <= 0) {
            resendButton.setAlpha(1);
            resendButton.setText("ارسال مجدد کد تایید");
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.resendSms(isRegister);
                }
            });
            return;
        }
        // Decrements, then reposts one second later, so the label shows the remaining seconds: 59,
        // 58, and so on down to 0, then one more tick enables resend.
        counter--;
        handler.postDelayed(this, 1000);
        resendButton.setAlpha(0.5f);
        resendButton.setText(counter + " ثانیه تا ارسال مجدد");
        // An empty listener replaces any resend action set earlier, so taps during a new countdown
        // do nothing.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

}
