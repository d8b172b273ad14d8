/*
 * Builds the profile tab of the main screen in code: a coloured header with a logo, a card whose
 * top edge runs through a circular avatar, and logout and basket buttons. The constructor creates
 * every view first and only then calls getSocials and recheckUser. Both of those write into fields
 * that the builders assign. recheckUser switches the card between a login prompt and the account
 * content, based on MainActivity.user. Picking an avatar shows it at once, uploads the file, then
 * saves the returned path through setAvatar, with spinKitView spinning over the avatar while the
 * requests run.
 */
package branovio.view.main;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import branovio.R;
import branovio.activity.AboutActivity;
import branovio.activity.BasketActivity;
import branovio.activity.EditProfileActivity;
import branovio.activity.MainActivity;
import branovio.activity.MessageActivity;
import branovio.activity.ShareActivity;
import branovio.activity.SignActivity;
import branovio.activity.TransactionActivity;
import branovio.instance.AppInstance;
import branovio.instance.BasketInstance;
import branovio.instance.TrackerInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppText;
import branovio.lib.util.ImageTool;
import branovio.model.Handshake;
import branovio.model.Social;
import branovio.model.Upload;
import branovio.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

public class ProfilePage extends MainPage {

    private static final int ORDER = 6529;
    private static final int ABOUT = 65248;
    private static final int SUPPORT = 652966;
    private static final int PLAN = 65298;
    private static final int SHARE = 652498;

    /**
     * Distinct keys for the three title views. title() switches on them to style each view and
     * stores the view in textHashMap under the same key, so recheckUser can fill it later.
     */
    private static final int NAME = 6512928;
    private static final int PRICE = 6512198;
    private static final int BIO = 6512938;

    /**
     * Pixel size of the avatar frame. The card's top margin and the NAME title's top margin are
     * both derived from half of it.
     */
    private int avatarSize = toPx(120);

    // Title views keyed by NAME, BIO and PRICE
    private HashMap<Integer,AppText> textHashMap = new HashMap<>();
    /**
     * layout holds the account content and is visible only while a user is logged in. socials is
     * the row that getSocials fills with icons.
     */
    private LinearLayout layout,socials;
    private LinearLayout loginBox;
    private ImageView add;
    private CircleImageView image;
    /**
     * Red unread-message dot. It is assigned only when section(0, true) is built.
     */
    private View alert;
    private AppButton exitBtn;
    private AppButton basketBtn;
    private AppText label;
    private SpinKitView spinKitView;

    public ProfilePage(MainActivity context) {
        super(context);
        setBackgroundResource(R.color.white);

        // Later children draw over earlier ones, so the avatar and the two buttons sit above the
        // card and the header.
        addView(header());
        addView(logo());
        addView(card());
        addView(avatar());
        addView(btn(true));
        addView(btn(false));

        // These calls must come after the builders above. Results from getSocials are appended to
        // socials. recheckUser dereferences add, exitBtn, layout, loginBox, image and label, which
        // are all created by card(), avatar() and btn(true).
        getSocials();
        recheckUser();
    }

    /**
     * Builds one of the two square, toolbar-sized buttons. exit=true gives the logout button at
     * the parent's right edge; exit=false gives the basket button at the left edge.
     */
    private View btn(boolean exit){
        AppButton btn = new AppButton(context);
        btn.setLayoutParams(RelativeParams.get(toolbar_size,toolbar_size,new long[]{exit?RelativeLayout.ALIGN_PARENT_RIGHT:RelativeLayout.ALIGN_PARENT_LEFT}));
        btn.setImageResource(R.drawable.ic_arrow_back_white);
        if (isMaterial) btn.setElevation(medium);
        btn.setImageResource(exit?R.drawable.ic_sign_out:R.mipmap.ic_basket);
        if (exit){
            // Stays hidden until recheckUser finds a logged-in user.
            btn.setVisibility(View.GONE);
            exitBtn = btn;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout runs only after the user confirms in the dialog. The dialog is
                    // dismissed before context.logout() is called.
                    context.showAlertMessage("از حساب کاربری خود خارج می\u200cشوید؟",
                            "   بله خارج می\u200cشوم   ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    context.logout();
                                }
                            });
                }
            });
        }else {
            // Kept in a field so updateBasket can set its counter.
            basketBtn = btn;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).redirect(BasketActivity.class);
                }
            });
        }
        return btn;
    }

    /**
     * The frame is avatarSize square, centred horizontally and pushed down by toolbar_size -
     * medium. Inside it sit the image (inset by small on each side), the camera badge at
     * bottom-right and the spinner, stacked in that order so each later view draws on top.
     */
    private View avatar(){
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(RelativeParams.get(avatarSize,avatarSize,new int[]{0,toolbar_size - medium,0,0},new long[]{RelativeLayout.CENTER_HORIZONTAL}));
        if (isMaterial){
            frame.setElevation(medium);
            frame.setBackground(context.rippleBackground(R.color.colorAccent));
        }

        image = new CircleImageView(context);
        image.setLayoutParams(FrameParams.get(avatarSize - medium,avatarSize-medium,new int[]{small,small,small,small},Gravity.CENTER));
        if (isMaterial) image.setElevation(tiny);
        image.setBackgroundResource(R.drawable.shape_circle_white);
        image.setBorderWidth(tiny + line);
        image.setBorderColor(Color.WHITE);

        add = new ImageView(context);
        add.setBackgroundResource(R.drawable.shape_circle_white);
        add.setLayoutParams(FrameParams.get(big,big,new int[]{small,small,small,small},Gravity.BOTTOM|Gravity.RIGHT));
        add.setPadding(tiny,tiny,tiny,tiny);
        add.setImageResource(R.drawable.ic_camera);
        if (isMaterial) add.setElevation(small);
        // Shown by recheckUser only while a user is logged in.
        add.setVisibility(View.GONE);

        spinKitView = new SpinKitView(context);
        spinKitView.setColor(Color.WHITE);
        spinKitView.setLayoutParams(FrameParams.get(-2,-2,Gravity.CENTER));
        spinKitView.setIndeterminateDrawable(new ThreeBounce());
        // Toggled only through setRefreshing, so it covers the avatar during any request that
        // calls it.
        spinKitView.setVisibility(GONE);
        if (isMaterial) spinKitView.setElevation(medium);

        frame.addView(image);
        frame.addView(add);
        frame.addView(spinKitView);

        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing while logged out. Otherwise the picked file appears in image
                // straight away and uploadFile sends it. The server copy becomes the profile
                // avatar only after setAvatar succeeds.
                if (((MainActivity) context).user == null) return;
                ImageTool.pickImage(context, new ImageTool.ImageCallBack() {
                    @Override
                    public void onResult(String path) {
                        context.loadImageFile(path,image);
                        uploadFile(path);
                    }
                });
            }
        });

        return frame;
    }

    private View card(){
        CardView card = new CardView(context);
        card.setRadius(small);
        card.setCardElevation(tiny);
        card.setId(65402633);
        card.setCardBackgroundColor(-1);
        // The top margin is avatarSize/2 + toolbar_size - medium, while the avatar frame's top
        // margin is toolbar_size - medium. That puts the card's top edge through the avatar's
        // centre. For example, with avatarSize 120, toolbar_size 56 and medium 8, the avatar spans
        // 48 to 168 and the card starts at 108.
        card.setLayoutParams(RelativeParams.get(-1,-1,new int[]{0,(int) ((avatarSize)*1f/2) + toolbar_size - medium,0,0}));

        // Account content, from top to bottom: name, bio and wallet titles, the account section
        // row, a horizontal divider, the general section row, then the social icons.
        layout = new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(-1,-1));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(title(NAME));
        layout.addView(title(BIO));
        layout.addView(title(PRICE));
        layout.addView(spaceV(2));
        layout.addView(sections(true));
        layout.addView(line(false));
        layout.addView(sections(false));
        layout.addView(spaceV(2));
        layout.addView(socials());
        layout.addView(spaceV(1));
        layout.setBackgroundResource(context.selectableBackground());
        // A tap on the account content opens the profile editor, but only for a logged-in user.
        // Taps on the section rows stop at those rows' own listeners and never reach here.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivity) context).user == null) return;
                ((MainActivity) context).redirect(EditProfileActivity.class);
            }
        });
        // Starts INVISIBLE rather than GONE, so it keeps its measured space. recheckUser flips it
        // in step with loginBox.
        layout.setVisibility(INVISIBLE);

        // Login prompt centred in the card. It is the counterpart of layout: recheckUser always
        // shows one and hides the other.
        loginBox = new LinearLayout(context);
        loginBox.setLayoutParams(FrameParams.get(-1,-2,Gravity.CENTER));
        loginBox.setOrientation(LinearLayout.VERTICAL);

        AppText appText = new AppText(context);
        appText.setTextColor(Color.DKGRAY);
        appText.setLayoutParams(LinearParams.get(-1,-2,new int[]{0,margin + medium,0,medium},Gravity.CENTER));
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        appText.setMaxLines(2);
        appText.bold();
        appText.setShadowLayer(line,line,line,Color.LTGRAY);
        appText.setGravity(Gravity.CENTER);
        appText.setText("برای استفاده از امکانات مرهم وارد\nحساب کاربری خود شوید.");

        Button btn = new Button(context);
        btn.setGravity(Gravity.CENTER);
        btn.setAllCaps(false);
        btn.setLayoutParams(LinearParams.get(toPx(180),toPx(40),new int[]{margin,medium,margin,medium},Gravity.CENTER_HORIZONTAL));
        btn.setTypeface(context.getTypeface(), Typeface.BOLD);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        btn.setTextColor(Color.BLACK);
        btn.setBackgroundResource(R.drawable.button_accent);
        btn.setText("ورود / ثبت نام");
        btn.setPadding(0,0,0,0);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).redirect(SignActivity.class);
            }
        });

        // One-line label pinned to the card's top-right, with a date icon on its right.
        // recheckUser fills it with the remaining subscription count or hides it.
        label = new AppText(context);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.RIGHT);
        label.setMaxLines(1);
        label.setLayoutParams(FrameParams.get(-2,-2,new int[]{medium,medium,medium,0},Gravity.TOP|Gravity.RIGHT));
        label.setTextColor(Color.GRAY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
        label.setCompoundDrawablePadding(small);
        Drawable d = context.getResources().getDrawable(R.drawable.ic_date);
        label.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);

        loginBox.addView(appText);
        loginBox.addView(btn);

        card.addView(layout);
        card.addView(loginBox);
        card.addView(label);

        return card;
    }

    /**
     * Starts as an empty, centred horizontal row. getSocials appends one icon per item returned.
     */
    private View socials(){
        socials = new LinearLayout(context);
        socials.setLayoutParams(LinearParams.get(-2,-2,Gravity.CENTER));
        socials.setOrientation(LinearLayout.HORIZONTAL);
        return socials;
    }

    /**
     * The NAME top margin of small + avatarSize/2 keeps the name clear of the lower half of the
     * avatar, which overlaps the card. Any key other than the three gets only the base style here,
     * but is still stored in textHashMap.
     */
    private View title(int id){
        AppText appText = new AppText(context);
        appText.setGravity(Gravity.CENTER);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setTextColor(parseColor(R.color.colorPrimary));
        appText.setMaxLines(3);
        switch (id){
            case NAME:
                appText.setLayoutParams(LinearParams.get(-2,-2,new int[]{medium,(int)(small + avatarSize * 1f / 2),medium,0},Gravity.CENTER_HORIZONTAL));
                appText.setTextColor(Color.BLACK);
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                appText.bold();
                appText.setCompoundDrawablePadding(small);
                Drawable d = getResources().getDrawable(R.drawable.ic_edit_profile);
                appText.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);
                break;
            case BIO:
                appText.setLayoutParams(LinearParams.get(-2,-2,new int[]{medium,0,medium,medium},Gravity.CENTER_HORIZONTAL));
                appText.setTextColor(Color.DKGRAY);
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                // Placeholder only. recheckUser replaces it with the user's bio or hides the view.
                appText.setText("بیوگرافی مختصری درباره من");
                break;
            case PRICE:
                appText.setLayoutParams(LinearParams.get(-2,-2,new int[]{medium,0,medium,margin},Gravity.CENTER_HORIZONTAL));
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
                appText.setTextColor(Color.GRAY);
                break;
        }

        textHashMap.put(id,appText);
        return appText;
    }

    /**
     * One row of three sections split by vertical dividers, 1.3 × toolbar_size tall. user=true
     * builds messages, transactions and charge; user=false builds support, about and share.
     */
    private View sections(boolean user){
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.color.white);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(-1,(int) (toolbar_size*1.3f)));
        layout.addView(section(0,user));
        layout.addView(line(true));
        layout.addView(section(1,user));
        layout.addView(line(true));
        layout.addView(section(2,user));
        // Swallows clicks so they don't reach the card behind
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return layout;
    }

    /**
     * Each section is an icon above a label, centred vertically in a frame. The frame's width 0
     * and weight 1 split the row into three equal parts.
     */
    private View section(final int index,final boolean user){
        FrameLayout baseFrame = new FrameLayout(context);
        baseFrame.setLayoutParams(LinearParams.get(0,-1,1f));

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(-1,-2,Gravity.CENTER_VERTICAL));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(sectionImage(index,user));
        layout.addView(sectionText(index,user));

        if (isMaterial){
            layout.setBackground(wideRipple(parseColor(R.color.colorAccent)));
        }else {
            layout.setBackgroundResource(context.selectableBackground());
        }

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every section in both rows ignores taps while no user is logged in.
                if (((MainActivity) context).user == null) return;
                if (user){
                    switch (index){
                        case 0:
                            ((MainActivity) context).redirect(MessageActivity.class);
                            break;
                        case 1:
                            ((MainActivity) context).redirect(TransactionActivity.class);
                            break;
                        case 2:
                            // The third account section opens the CHARGE sliding panel inside the
                            // activity instead of starting a new screen.
                            context.showSliding(ViewManager.Type.CHARGE);
                            break;
                    }
                }else {
                    // The handshake is read from UserInstance once per tap. Any throwable from
                    // that read or from the chosen action is printed and the tap is dropped. The
                    // support call has its own inner catch.
                    try {
                        final Handshake handshake = UserInstance.getHandshake(context);
                        switch (index){
                            case 0:
                                try {
                                    context.intentCall(handshake.getSupport_number());
                                } catch (Throwable ignore) {
                                    ignore.printStackTrace();
                                }
                                break;
                            case 1:
                                // The about type is stored on the shared AppInstance before the
                                // redirect.
                                AppInstance.getInstance().setAboutType(AboutActivity.Type.ABOUT);
                                ((MainActivity) context).redirect(AboutActivity.class);
                                break;
                            case 2:
                                // The share is tracked first. Then a null user shares the
                                // handshake text through intentShare, and any other user opens
                                // ShareActivity.
                                TrackerInstance.track(TrackerInstance.TrackType.SHARE);
                                if (((MainActivity) context).user == null)
                                    context.intentShare(handshake.getShare_text());
                                else
                                    ((MainActivity) context).redirect(ShareActivity.class);
                                break;
                        }
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        });

        baseFrame.addView(layout);

        // Unread messages indicator on the messages section
        if (index == 0 && user) {
            // Added after layout so the dot draws above the section, at its top-right. refresh
            // sets its visibility.
            alert = new View(context);
            alert.setLayoutParams(FrameParams.get(medium,medium,new int[]{medium,medium,margin,medium},Gravity.TOP|Gravity.RIGHT));
            if (isMaterial) alert.setElevation(tiny);
            alert.setBackgroundResource(R.drawable.shape_circle_red);
            alert.setVisibility(GONE);
            baseFrame.addView(alert);
        }

        return baseFrame;
    }

    /**
     * Label for a section, chosen by row and index. Any index outside 0–2 leaves the text unset.
     */
    private View sectionText(int index,boolean user){
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(-2,-2,new int[]{small,tiny,small,0},Gravity.CENTER_HORIZONTAL));
        appText.setGravity(Gravity.CENTER_HORIZONTAL);
        appText.setMaxLines(1);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setTextColor(parseColor(R.color.fontColor));
        if (user){
            switch (index){
                case 0:
                    appText.setText("پیام ها");
                    break;

                case 1:
                    appText.setText("تراکنش ها");
                    break;

                case 2:
                    appText.setText("افزایش اعتبار");
                    break;
            }
        }else {
            switch (index){
                case 0:
                    appText.setText("تماس با پشتیبانی");
                    break;

                case 1:
                    appText.setText("درباره ما");
                    break;

                case 2:
                    appText.setText("اشتراک گذاری");
                    break;
            }
        }
        return appText;
    }

    /**
     * The icon takes 30dp of layout but is scaled to 80%, so it draws at about 24dp, centred in
     * that space.
     */
    private View sectionImage(int index,boolean user){
        int size = toPx(30);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(size,size,new int[]{0,0,0,tiny},Gravity.CENTER_HORIZONTAL));
        imageView.setScaleX(.8f);
        imageView.setScaleY(.8f);
        if (user){
            switch (index){
                case 0:
                    imageView.setImageResource(R.drawable.ic_message);
                    break;

                case 1:
                    imageView.setImageResource(R.drawable.ic_transaction);
                    break;

                case 2:
                    imageView.setImageResource(R.drawable.ic_purse);
                    break;
            }
        }else {
            switch (index){
                case 0:
                    imageView.setImageResource(R.drawable.ic_support);
                    break;

                case 1:
                    imageView.setImageResource(R.drawable.ic_question);
                    break;

                case 2:
                    imageView.setImageResource(R.drawable.ic_share_primary);
                    break;
            }
        }
        return imageView;
    }

    /**
     * Divider that is line pixels thick and fills the other dimension. It is light gray at half
     * alpha.
     */
    private View line(boolean vertical){
        View view = new View(context);
        if (vertical)
            view.setLayoutParams(LinearParams.get(line,-1));
        else view.setLayoutParams(LinearParams.get(-1,line));
        view.setBackgroundColor(Color.LTGRAY);
        view.setAlpha(.5f);
        return view;
    }

    /**
     * Primary-coloured header, three toolbar heights tall. The logo, the avatar and the top of the
     * card are drawn over it.
     */
    private View header(){
        AppToolbar appToolbar = new AppToolbar(context);
        if (isMaterial) appToolbar.setElevation(line);
        appToolbar.setLayoutParams(RelativeParams.get(-1,3*toolbar_size));

        appToolbar.setBackgroundResource(R.color.colorPrimary);

        return appToolbar;
    }

    /**
     * Square logo of toolbar_size - medium, centred horizontally at the top.
     */
    private View logo(){
        ImageView image = new ImageView(context);
        if (isMaterial) image.setElevation(tiny);
        image.setLayoutParams(RelativeParams.get(toolbar_size - medium,toolbar_size - medium,new int[]{0,0,0,0},new long[]{RelativeLayout.CENTER_HORIZONTAL}));
        image.setImageResource(R.mipmap.web_hi_res_512);
        return image;
    }

    /**
     * Builds a full-size view under ToolbarParams, with the tile pattern drawable as its
     * background.
     */
    private View pattern(){
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(ToolbarParams.get(-1,-1));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.tile_pattern_v1);
        return imageView;
    }

    @Override
    public void updateBasket() {
        super.updateBasket();
        if (basketBtn != null)
            basketBtn.setCounter(BasketInstance.getInstance().getAll());
    }

    @Override
    public void recheckUser() {
        super.recheckUser();
        if (((MainActivity) context).user == null){
            add.setVisibility(GONE);
            exitBtn.setVisibility(GONE);
            layout.setVisibility(INVISIBLE);
            loginBox.setVisibility(VISIBLE);
            image.setImageResource(R.mipmap.avatar_male);
            label.setVisibility(GONE);
        }else {
            add.setVisibility(VISIBLE);
            exitBtn.setVisibility(VISIBLE);
            layout.setVisibility(VISIBLE);
            loginBox.setVisibility(GONE);
            if (((MainActivity) context).user.getRemainSubscription() > 0){
                String s = ((MainActivity) context).user.getRemainSubscription() + " روز باقیمانده";
                SpannableString content = new SpannableString(s);
                // Only the text before the first space is enlarged to 13dip. A remaining count of
                // 15 gives "15" followed by the suffix, and the span covers just "15".
                content.setSpan(new AbsoluteSizeSpan(13, true), 0, s.indexOf(" "), 0);
                label.setText(content);
                label.setVisibility(VISIBLE);
            }else
                label.setVisibility(GONE);

            // The amount is wrapped in double spaces. Both spans run from the first double space,
            // which ends the fixed prefix, up to where the suffix's double space begins. So the
            // amount and its leading spaces get 17dip and fontColor.
            String s = "میزان اعتبار  " + context.formatPrice(((MainActivity) context).user.getUser_wallet().intValue()) + "  تومان";
            SpannableString content = new SpannableString(s);
            content.setSpan(new AbsoluteSizeSpan(17, true), s.indexOf("  "), s.indexOf("  تومان"), 0);
            content.setSpan(new ForegroundColorSpan(parseColor(R.color.fontColor)), s.indexOf("  "), s.indexOf("  تومان"), 0);
            textHashMap.get(PRICE).setText(content);
            textHashMap.get(NAME).setText(((MainActivity) context).user.getUsername());
            // The bio line shows only for a non-null profile with a non-null, non-empty bio.
            // Otherwise it is GONE and takes no space in the card.
            if (((MainActivity) context).user.getUser_profile() != null &&
                    ((MainActivity) context).user.getUser_profile().getBio() != null &&
                    ((MainActivity) context).user.getUser_profile().getBio().length() > 0){
                textHashMap.get(BIO).setText(((MainActivity) context).user.getUser_profile().getBio());
                textHashMap.get(BIO).setVisibility(VISIBLE);
            }else
                textHashMap.get(BIO).setVisibility(GONE);
            context.loadImage(((MainActivity) context).user.getUser_avatar(),image,context.getDefaultAvatar());
        }
    }

    /**
     * One circular icon per Social, loaded from its avatar. A tap opens its URL through
     * intentBrowse, and a long press toasts its title.
     */
    private View socialItem(final Social social){
        CircleImageView image = new CircleImageView(context);
        image.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial) image.setElevation(tiny);
        image.setLayoutParams(LinearParams.get(big,big,new int[]{small,small,small,small}));
        context.loadImage(social.getSocial_avatar(),image);
        image.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                context.toast(social.getSocial_title() + "");
                // Returning false leaves the long press unconsumed, so Android still performs the
                // click on release and the URL opens after the toast.
                return false;
            }
        });
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                context.intentBrowse(social.getSocial_url());
            }
        });
        return image;
    }

    /**
     * Sends the picked file under the key "file". When the result parses to an Upload with data,
     * the spinner is left on and setAvatar takes over with that data as the new avatar path. Error
     * and connection callbacks pass this listener on, so onRetry resends the same path.
     */
    private void uploadFile(final String path){
        HashMap<String,Object> map = new HashMap<>();
        map.put("file",new File(path));
        context.oracle().uploadFile(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Upload upload = BaseView.GSON.fromJson(result,Upload.class);
                // Gson yields null for an empty result. A missing Upload or missing data only
                // stops the spinner; the local preview stays in image.
                if (upload == null || upload.getData() == null) {
                    setRefreshing(false);
                    return;
                }
                setAvatar(upload.getData());
            }

            @Override
            public void onError(String error) {
                showError(this,error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                uploadFile(path);
            }
        },map);
    }

    /**
     * Saves only the avatar by sending a fresh User with just user_avatar set. On success, the
     * in-memory MainActivity.user takes the new path and is stored through UserInstance.setUser. A
     * retry repeats only this step and does not upload again.
     */
    private void setAvatar(final String path){
        User user = new User();
        user.setUser_avatar(path);
        context.oracle().setProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                setRefreshing(false);
                ((MainActivity) context).user.setUser_avatar(path);
                UserInstance.setUser(((MainActivity) context).user,context);
            }

            @Override
            public void onError(String error) {
                showError(this,error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                setAvatar(path);
            }
        },user);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        spinKitView.setVisibility(refreshing?VISIBLE:GONE);
    }

    @Override
    public void refresh() {
        super.refresh();
        try {
            if (((MainActivity) context).user != null)
                alert.setVisibility(((MainActivity) context).user.getUnreadMessages() > 0?VISIBLE:GONE);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Runs once, from the constructor. Each item in the returned data becomes an icon in socials;
     * null data adds nothing. onRetry, triggered from an error or connection prompt, requests the
     * list again.
     */
    private void getSocials(){
        context.oracle().getSocials(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Social social = BaseView.GSON.fromJson(result,Social.class);
                if (social.getData() != null)
                for (Social s : social.getData()){
                    socials.addView(socialItem(s));
                }
                // The spinner stays visible for another 1000 ms after the icons are added, then
                // setRefreshing(false) hides it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                },1000);
            }

            @Override
            public void onError(String error) {
                setRefreshing(false);
                showError(this,error);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getSocials();
            }
        });
    }
}
