/*
 * Builds the profile editing screen in code as a view owned by EditProfileActivity. It stacks a
 * toolbar header, a scrolling card of labelled fields overlapped by a round avatar, and a back
 * button. Each field's AppEditText is kept in editTextMap under its integer constant, and its text
 * watcher writes edits straight into the shared user and profile objects, so the activity's
 * updateProfile, reached from the save button, sees the current values. Fields get their values in
 * onAttachedToWindow, after the watchers are attached, so that first fill also passes through the
 * watchers.
 */
package branovio.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatRadioButton;

import branovio.R;
import branovio.activity.EditProfileActivity;
import branovio.instance.UserInstance;
import branovio.lib.BaseApplication;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.date.DateCallBack;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppEditText;
import branovio.lib.ui.text.AppText;
import branovio.model.Profile;
import branovio.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class EditProfileView extends BaseView<EditProfileActivity> {

    /**
     * These constants are the keys of editTextMap, the case labels of every switch below and,
     * through setId, the view ids of the edit texts, so they must stay distinct.
     */
    private static final int BIO = 1798184;
    private static final int EMAIL = 1796685;
    private static final int BIRTH = 1798183;
    private static final int PHONE = 1798182;
    private static final int SEX = 1798185;
    private static final int NAME = 1798180;

    /**
     * Filled by inputText with one entry per field. The sex listener and the date callback look up
     * SEX and BIRTH here, which works because field builds its edit text before the radio group or
     * the click layer that uses it.
     */
    private HashMap<Integer, AppEditText> editTextMap = new HashMap<>();
    /**
     * Holds the two sex options, true for the "مرد" button and false for the "زن" button, so each
     * can reach and uncheck the other.
     */
    private HashMap<Boolean, RadioButton> radioMap = new HashMap<>();

    /**
     * Watchers for the name field and the profile fields write into this object and its profile
     * while the user types.
     */
    public User user;
    private Profile profile;

    /**
     * The bio length counter. It is assigned only when the BIO field is built, and only the BIO
     * watcher touches it.
     */
    private AppText remain;

    //construct ui and logic
    public EditProfileView(final EditProfileActivity activity) {
        super(activity);

        //easy access to user and profile
        this.user = UserInstance.getUser(activity);

        // The profile may be missing, so a null here is replaced below.
        this.profile = user.getUser_profile();

        //fall back to an empty profile
        if (profile == null) {
            profile = new Profile();
        }

        // Setting the profile back on the user ensures that a freshly created profile is the one
        // reached through the user, since the watchers edit this same instance.
        user.setUser_profile(profile);

        setBackgroundResource(R.color.white); //set background of view
        addView(header()); //header of activity
        addView(list()); //list and scroll of activity
        addView(backButton()); //back and exit button of activity
    }

    //save button of activity
    private View saveButton() {

        FrameLayout layout = new FrameLayout(context);
        if (isMaterial) layout.setElevation(big);
        // A full width bar 50dp high with a medium top margin, which separates it from the last
        // field.
        layout.setLayoutParams(LinearParams.get(-1, toPx(50), new int[]{0, medium, 0, 0}, 12));
        layout.setBackgroundResource(R.color.colorPrimary);

        AppText text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(FrameParams.get(-1, -1));
        // Material devices get a ripple in the pressed primary color, and older ones get the
        // theme's selectable background.
        if (isMaterial) text.setBackground(wideRipple(parseColor(R.color.colorPrimaryPressed)));
        else text.setBackgroundResource(context.selectableBackground());
        text.bold();
        text.setText("ثبت ویرایش");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save action does no collecting here, because the watchers have already
                // copied every editable field into user and profile.
                context.updateProfile();
            }
        });

        layout.addView(text);

        return layout;

    }

    //list of profile
    private View list() {

        // The scroll view wraps a frame so the card and the avatar can overlap, and the avatar is
        // added second so it draws over the card.
        ScrollView view = new ScrollView(context);
        if (isMaterial) view.setElevation(margin);
        view.setLayoutParams(RelativeParams.get(-1, -2));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));

        //layout
        frameLayout.addView(layout());

        //avatar
        frameLayout.addView(avatar());

        //add frame
        view.addView(frameLayout);

        return view;
    }

    //layout
    private View layout() {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL); //set vertical orientation of layout
        // The card's top margin is margin plus 50dp, while the 110dp avatar starts at margin. The
        // avatar's lower 60dp therefore overlaps the card.
        layout.setLayoutParams(FrameParams.get(-1, -2, new int[]{margin, margin + toPx(50), margin, big})); //set params

        //background of layout
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);//set color white
        drawable.setCornerRadius(medium);//set corner radius
        layout.setBackgroundDrawable(drawable);//set background of layout
        if (isMaterial) layout.setElevation(tiny);//set cardView elevation for Material designed environments

        // This title has a 70dp top margin, so its top lands at margin plus 120dp. That clears the
        // avatar's bottom edge at margin plus 110dp.
        layout.addView(hint("ویرایش پروفایل"));

        // The order of these calls sets the on-screen order, and each call also registers its edit
        // text in editTextMap.
        layout.addView(field(NAME));
        layout.addView(field(BIRTH));
        layout.addView(field(EMAIL));
        layout.addView(field(BIO));
        layout.addView(field(SEX));
        layout.addView(field(PHONE));

        layout.addView(saveButton());

        return layout;
    }

    //field of profile
    private View field(final int id) {
        // idea of field is something like bellow :
        //
        // * > name of field ( gravity end )
        // * |----------------|
        //     |              |
        //     | data of field|
        //     |              |
        //     |   ( center)  |
        //     |              |
        //     |----------------|
        //field of profile
        LinearLayout field = new LinearLayout(context); //create linear layout
        field.setOrientation(LinearLayout.VERTICAL); //set vertical orientation of layout

        FrameLayout frameLayout = new FrameLayout(context);

        // The bio box is 85dp tall to fit up to three lines, and every other box is 45dp.
        if (id == BIO) {
            field.setLayoutParams(LinearParams.get(-1, -2));
            frameLayout.setLayoutParams(LinearParams.get(-1, toPx(85), new int[]{medium, small, medium, small}));
        } else {
            field.setLayoutParams(LinearParams.get(-1, -2));
            frameLayout.setLayoutParams(LinearParams.get(-1, toPx(45), new int[]{medium, small, medium, small}));
        }

        if (isMaterial) frameLayout.setElevation(line);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(line, Color.GRAY);
        gradientDrawable.setCornerRadius(small);
        frameLayout.setBackgroundDrawable(gradientDrawable);

        // The edit text goes in first, so any overlay added next (the radio group, the date click
        // layer or the counter) sits above it in the frame.
        frameLayout.addView(inputText(id));

        if (id == SEX) {
            frameLayout.addView(sexLayout());
        } else if (id == BIRTH) {
            // The click layer matches the box size, so every tap on the birth field opens the date
            // picker instead of reaching the disabled edit text.
            frameLayout.addView(click());
        } else if (id == BIO) {
            frameLayout.addView(remain());
        }

        // The label is added to the column before the box, so it shows above it.
        switch (id) {

            case EMAIL:
                field.addView(hint("پست الکترونیکی", id));
                break;

            case BIRTH:
                field.addView(hint("تاریخ تولد", id));
                break;

            case SEX:
                field.addView(hint("جنسیت", id));
                break;

            case NAME:
                field.addView(hint("نام و نام خانوادگی", id));
                break;

            case BIO:
                field.addView(hint("بیو", id));
                break;

            case PHONE:
                field.addView(hint("شماره همراه", id));
                break;

        }

        field.addView(frameLayout);

        return field;

    }

    //sexType layout
    private View sexLayout() {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(FrameParams.get(-2, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        layout.addView(sexOption(true));
        layout.addView(sexOption(false));

        return layout;
    }

    /**
     * A value of true builds the "مرد" option and false builds the "زن" option. The listener below
     * keeps the pair exclusive without a RadioGroup.
     */
    private View sexOption(final boolean flag) {

        AppCompatRadioButton view = new AppCompatRadioButton(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                // Exactly one of the two buttons is checked on attach, chosen by profile.isMale.
                // Checking it runs the listener, which sets the sex and fills the SEX text.
                if (profile.isMale() && flag) {
                    setChecked(true);
                } else if (!profile.isMale() && !flag) {
                    setChecked(true);
                }

            }
        };

        view.setTypeface(context.getTypeface());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(medium, 0, medium, 0);
        view.setLayoutParams(params);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setMaxLines(1);
        view.setSupportButtonTintList(ColorStateList.valueOf(parseColor(R.color.colorAccent)));
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        view.setText(flag ? "مرد" : "زن");

        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    if (flag) {
                        profile.setSex("مرد");
                    } else {
                        profile.setSex("زن");
                    }

                    // Both options are stored in radioMap before either can be checked, so this
                    // lookup finds the opposite button. Unchecking it by hand is what makes the
                    // pair behave as one choice.
                    radioMap.get(!flag).setChecked(false);

                    // The SEX edit text is disabled and its watcher has no SEX case, so this is
                    // where the shown text follows the choice. The profile itself is changed only
                    // through setSex above.
                    editTextMap.get(SEX).setText(profile.getSex());

                }

            }
        });

        radioMap.put(flag, view);

        return view;
    }

    //counter
    private View remain() {

        remain = new AppText(context);
        // Placed at the bottom-left corner of the bio box with a medium inset.
        remain.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, 0, 0, medium}, Gravity.LEFT| Gravity.BOTTOM));
        remain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        remain.setTextColor(Color.LTGRAY);
        remain.setMaxLines(1);
        // This placeholder is replaced as soon as the bio text is first set on attach.
        remain.setText("0/120");

        return remain;
    }

    //click button
    private View click() {

        FrameLayout frameLayout = new FrameLayout(context);
        if (isMaterial) frameLayout.setElevation(tiny);
        frameLayout.setLayoutParams(FrameParams.get(-1, -1));
        frameLayout.setBackgroundResource(context.selectableBackground());
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picked date's three parts are joined with slashes, so a day of {1, 2, 3}
                // becomes "1/2/3". Setting that text runs the BIRTH watcher, which stores it as
                // the profile birthday.
                context.showDatePicker(new DateCallBack() {
                    @Override
                    public void onResult(int[] day, int[] time, BaseApplication.Language language) {

                        editTextMap.get(BIRTH).setText(day[0] + "/" + day[1] + "/" + day[2]);

                    }
                }, "انتخاب تاریخ تولد");

            }
        });

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(margin, margin, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        imageView.setImageResource(R.drawable.ic_birthdate);
        frameLayout.addView(imageView);

        return frameLayout;
    }

    //editText
    private View inputText(final int id) {
        // Values are loaded on attach instead of at construction. Any exception from a getter is
        // printed and leaves the field as it was.
        AppEditText editText = new AppEditText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                try {

                    switch (id) {

                        case EMAIL:
                            setText(profile.getEmail());
                            break;

                        case BIRTH:
                            setText(profile.getBirthday());
                            break;

                        case SEX:
                            setText(profile.isMale() ? "مرد" : "زن");
                            break;

                        case NAME:
                            setText(user.getUsername());
                            break;

                        case PHONE:
                            setText(user.getPhone());
                            break;

                        case BIO:
                            setText(profile.getBio());
                            break;

                    }

                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        };

        editText.setId(id);
        editText.setLayoutParams(FrameParams.get(-1, -1));
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.color.transparent);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(" ");

        // Bio is the only multi-line field, with up to three lines, top alignment and a smaller
        // text size. Every other field is a single line centered vertically.
        if (id != BIO) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setPadding(medium, 0, medium, 0);
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            editText.setGravity(Gravity.RIGHT|Gravity.TOP);
            editText.setMaxLines(3);
            editText.setPadding(medium, medium, medium, medium);
            // Caps bio at 120 characters, the same limit the counter shows.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (id == BIO) {
                    // Shows the current length over the cap, so 45 typed characters read "45/120".
                    remain.setText(String.valueOf(s.length()) + "/" + "120");
                }

                // SEX and PHONE have no case, so the phone is never written back, and sex changes
                // only through the radio listener.
                switch (id) {

                    case NAME:
                        user.setUsername(String.valueOf(s.toString()));
                        break;

                    case EMAIL:
                        profile.setEmail(String.valueOf(s.toString()));
                        break;

                    case BIO:
                        profile.setBio(String.valueOf(s.toString()));
                        break;

                    case BIRTH:
                        profile.setBirthday(String.valueOf(s.toString()));
                        break;

                }

            }
        });

        // Birth can be changed only through the date picker, and sex only through the radio
        // buttons. Phone is display only. Email is left-aligned, unlike the right-aligned fields.
        if (id == BIRTH) {
            editText.setGravity(Gravity.CENTER);
            editText.disable();
            editText.bold();
        } else if (id == SEX || id == PHONE) {
            editText.setTextColor(Color.DKGRAY);
            editText.disable();
            editText.bold();
        } else if (id == EMAIL) {
            editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }

        // Each id is built once by layout, so no entry is overwritten.
        editTextMap.put(id, editText);

        return editText;
    }

    //hint of field
    private View hint(String txt) {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, toPx(70), medium, 0}));
        appText.setGravity(Gravity.CENTER);
        appText.setTextColor(Color.GRAY);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appText.setMaxLines(10);
        appText.bold();
        appText.setText(txt);
        return appText;
    }

    /**
     * The per-field label. The SEX label gets a small end margin where the others get a medium
     * one.
     */
    private View hint(String txt, int id) {
        AppText appText = new AppText(context);
        appText.setGravity(Gravity.RIGHT);
        appText.setTextColor(Color.GRAY);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        appText.setMaxLines(1);
        appText.setEllipsize(TextUtils.TruncateAt.END);

        if (id == SEX) {
            appText.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, small, small}));
        } else {
            appText.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, medium, small}));
        }

        appText.setText(txt);

        return appText;
    }

    //avatar of profile
    private View avatar() {

        int size = toPx(110); //set avatar size

        CircleImageView imageView = new CircleImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                // Loads the user's avatar on attach, with the default avatar passed as the
                // fallback.
                context.loadImage(user.getUser_avatar(), this, context.getDefaultAvatar());

            }
        };

        imageView.setLayoutParams(FrameParams.get(size, size, new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        // The white border separates the avatar from the card and the header behind it.
        imageView.setBorderWidth(tiny + line);
        imageView.setBorderColor(parseColor(R.color.white));
        // Shows the default avatar until loadImage replaces it.
        imageView.setImageResource(context.getDefaultAvatar());
        if (isMaterial) imageView.setElevation(small);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return imageView;
    }

    //back button of view
    private View backButton() {
        AppButton back = new AppButton(context);
        if (isMaterial) back.setElevation(margin);
        // A square the size of the toolbar, pinned to the parent's top right corner.
        back.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0,0,0,0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        back.setImageResource(R.drawable.ic_arrow_back_white);
        // The icon is drawn at half size and turned 180 degrees.
        back.setScale(0.50f);
        back.setRotation(180f);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through the activity without saving. Edits already written into user
                // and profile by the watchers remain in those objects.
                context.onBackPressed();
            }
        });
        return back;
    }

    //header of activity
    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        if (isMaterial) toolbar.setElevation(line);
        // The header is three times the toolbar height.
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size * 3));
        return toolbar;
    }

    //pattern of background
    private View pattern() {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(ToolbarParams.get(-1, -1));
        // Center crop fills the whole area with the pattern, cropping any overflow.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.tile_pattern_v1);
        return imageView;
    }

}
