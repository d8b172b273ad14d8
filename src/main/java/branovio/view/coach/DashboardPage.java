/*
 * Builds the coach's home screen and keeps its activity state in sync with the server. The screen
 * has a patterned header, a profile card with a centred avatar overlapping it, a row of four
 * shortcut sections and an availability switch. Every value shown comes from the doctor object in
 * the activity's cached user. Flipping the switch sends only the new availability to the server.
 * On success the cached user is updated and saved, and the footer's plans item is rechecked. On
 * failure the switch is set back to the stored value without starting another request. recheckUser
 * shows or hides the unread-message dot on the first section.
 */
package branovio.view.coach;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import branovio.R;
import branovio.activity.AboutActivity;
import branovio.activity.DashboardActivity;
import branovio.activity.MessageActivity;
import branovio.activity.TrainerActivity;
import branovio.activity.TransactionActivity;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Doctor;
import branovio.model.Handshake;

import de.hdodenhof.circleimageview.CircleImageView;

public class DashboardPage extends CoachPage
{

    /**
     * Keys that only select a branch in title(); each one builds a different text line inside the
     * card.
     */
    private static final int NAME = 6512928;
    private static final int BIO = 6512938;
    private static final int NEXT = 65129998;

    /**
     * Red dot on the messages section. It is created in section(0) and shown by recheckUser only
     * while the doctor has unread messages.
     */
    private View alert;

    /**
     * Kept so setSwitch can change the state later from the network callbacks.
     */
    private SwitchCompat statusSwitch;
    /**
     * Set only inside setSwitch, so that a state change made by the code does not reach
     * updateStatus and send a request.
     */
    private boolean silent;

    /**
     * Avatar diameter in pixels. Half of it is added to the card's top margin and to the name's
     * top margin, so the avatar sits half over the header and half over the card.
     */
    private int avatarSize = toPx(120.0f);


    /**
     * Children are added in drawing order: header, card, avatar, switch. With equal elevation a
     * later child draws over an earlier one, so the avatar stays on top of the card it overlaps.
     */
    public DashboardPage(DashboardActivity context)
    {
        super(context);
        setBackgroundResource(R.color.white);
        addView(header());
        addView(card());
        addView(avatar());
        addView(switchBox());

        // Runs after card() has built the sections, so alert already exists when its visibility is
        // set.
        recheckUser();
    }

    /**
     * Switch row anchored below the card through the card's id. The switch sits on the left and
     * its label on the right.
     */
    private View switchBox()
    {
        FrameLayout box = new FrameLayout(context);
        // placed below the card (id 65402633)
        box.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.BELOW, 65402633L}));

        SwitchCompat view = new SwitchCompat(context);
        statusSwitch = view;
        // Rotating by 180 flips both axes, and scaleY -1 flips the vertical axis back, so the net
        // effect is a horizontal mirror of the switch.
        view.setRotation(180);
        view.setScaleY(-1);
        view.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{medium + small, medium, medium, medium}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        // The initial state comes from the stored availability. This happens before the listener
        // is attached, so setting it sends no request.
        view.setChecked(((DashboardActivity) context).user.getDoctor().getDoctor_availability());
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                // Only a user's toggle reaches this branch; changes made through setSwitch are
                // skipped while silent is true.
                if (!silent)
                    updateStatus(checked);
            }
        });

        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, margin, medium}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        text.setMaxLines(1);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setText("تغییر وضعیت فعالیت");

        box.addView(view);
        box.addView(text);

        return box;
    }

    /**
     * Logo block at the header's top-left. It is one toolbar height tall and square, because the
     * image width is also toolbar_size.
     */
    private View logo()
    {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, toolbar_size, new int[]{medium, 0, 0, 0}, Gravity.TOP | Gravity.LEFT));
        if (isMaterial)
        {
            frameLayout.setElevation(tiny);
        }
        ImageView app_logo = new ImageView(context);
        app_logo.setLayoutParams(FrameParams.get(toolbar_size, FrameLayout.LayoutParams.MATCH_PARENT, new int[]{0, 0, 0, 0}, Gravity.CENTER));
        app_logo.setImageResource(R.mipmap.app_logo);
        frameLayout.addView(app_logo);
        return frameLayout;
    }


    /**
     * Sign-out button at the header's top-right. It opens a confirmation dialog, and only the
     * positive answer logs out.
     */
    private View btn()
    {
        AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.TOP | Gravity.RIGHT));
        button.setImageResource(R.drawable.ic_arrow_back_white);
        if (isMaterial)
        {
            button.setElevation(medium);
        }
        button.setImageResource(R.drawable.ic_sign_out);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                context.showAlertMessage("از حساب کاربری خود خارج می‌شوید؟", "   بله خارج می‌شوم   ", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog is dismissed before logout so it does not stay attached to
                        // the activity being left.
                        dialog.dismiss();
                        context.logout();
                    }
                });
            }
        });
        return button;

    }

    /**
     * Tall header, three toolbar heights. Its frame stacks the pattern, the sign-out button and
     * the logo, so the pattern lies behind the other two.
     */
    private View header()
    {
        AppToolbar appToolbar = new AppToolbar(context);
        if (isMaterial)
            appToolbar.setElevation(line);
        appToolbar.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, toolbar_size * 3));
        appToolbar.setBackgroundResource(R.color.colorPrimary);

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(ToolbarParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(pattern());
        frame.addView(btn());
        frame.addView(logo());
        appToolbar.addView(frame);

        return appToolbar;
    }

    /**
     * Background tile image drawn at 20% opacity so it stays faint behind the header controls.
     */
    private View pattern()
    {
        ImageView image = new ImageView(context);
        image.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.drawable.tile_pattern_v1);
        image.setAlpha(0.2f);
        return image;
    }

    /**
     * Profile card holding the name, bio, a profile link and the shortcut row. Tapping anywhere
     * outside the shortcuts opens the trainer screen.
     */
    private View card()
    {
        CardView cardView = new CardView(context);
        cardView.setRadius(small);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(tiny);
        // switchBox positions itself below this id, so the two values must stay equal.
        cardView.setId(65402633);
        // For example, with toolbar_size 56px and avatarSize 240px, the top margin is 56 + 120 =
        // 176px. The avatar, whose top is at 56px, then covers the card's first 120px.
        cardView.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, (int) (toolbar_size + avatarSize * 1.0f / 2), margin, medium}));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(title(NAME));
        linearLayout.addView(title(BIO));
        linearLayout.addView(title(NEXT));
        linearLayout.addView(sections());
        linearLayout.setBackgroundResource(context.selectableBackground());
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The doctor is stored in AppInstance before the redirect, so the trainer screen
                // has a coach to display. The avatar's click listener does the same.
                AppInstance.getInstance().setCoach(((DashboardActivity) context).user.getDoctor());
                ((DashboardActivity) context).redirect(TrainerActivity.class);
            }
        });

        cardView.addView(linearLayout);
        return cardView;
    }

    /**
     * Returns one text line styled for NAME, BIO or NEXT. Any other key gives an unstyled, empty
     * text view.
     */
    private View title(int type)
    {
        AppText text = new AppText(context);
        text.setEllipsize(TextUtils.TruncateAt.END);
        switch (type)
        {
            case NAME:
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(3);
                // The extra half-avatar of top margin pushes the name below the part of the avatar
                // that overlaps the card.
                text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, (int) (margin + (avatarSize * 1.0f / 2)), medium, 0}, Gravity.CENTER_HORIZONTAL));
                text.setTextColor(Color.BLACK);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                text.bold();
                text.setText((((DashboardActivity) context).user.getDoctor().getDoctor_name()));
                break;

            case BIO:
                text.setGravity(Gravity.RIGHT);
                text.setMaxLines(7);
                text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, medium, 0}, Gravity.CENTER_HORIZONTAL));
                text.setTextColor(Color.DKGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setText(((DashboardActivity) context).user.getDoctor().getDoctor_brief());
                break;

            case NEXT:
                text.setGravity(Gravity.LEFT);
                text.setTextColor(parseColor(R.color.secondary_blue));
                text.setMaxLines(1);
                text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, small, medium, big}, Gravity.CENTER_HORIZONTAL));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                text.setText("مشاهده پروفایل  ›");
                break;
        }

        return text;
    }

    /**
     * Avatar frame centred horizontally and starting one toolbar height down. It is therefore
     * level with the card's top margin minus half its own size.
     */
    private View avatar()
    {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(RelativeParams.get(avatarSize, avatarSize, new int[]{0, toolbar_size, 0, 0}, new long[]{RelativeLayout.CENTER_HORIZONTAL}));
        if (isMaterial)
        {
            layout.setElevation(medium);
            layout.setBackground(context.rippleBackground(R.color.colorAccent));
        }
        // The image loads only when the view is attached to a window, and it loads again on each
        // reattach.
        CircleImageView view = new CircleImageView(context)
        {

            @Override
            protected void onAttachedToWindow()
            {
                super.onAttachedToWindow();
                context.loadImage((((DashboardActivity) context).user.getDoctor().getDoctor_avatar()), this);
            }
        };

        // The circle is smaller than its frame by `medium`, and the `small` margin on each side
        // centres it. On Material this leaves room for the frame's ripple and elevation.
        view.setLayoutParams(FrameParams.get(avatarSize - medium, avatarSize - medium, new int[]{small, small, small, small}, Gravity.CENTER));
        view.setBorderWidth(tiny + line);
        view.setBorderColor(Color.WHITE);

        view.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial)
            view.setElevation(tiny);
        layout.addView(view);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppInstance.getInstance().setCoach(((DashboardActivity) context).user.getDoctor());
                ((DashboardActivity) context).redirect(TrainerActivity.class);

            }
        });
        return layout;
    }

    /**
     * Vertical divider, `line` pixels wide and as tall as the shortcut row.
     */
    private View line()
    {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(line, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /**
     * Four equal sections split by three dividers, 1.3 toolbar heights tall. The section indices 0
     * to 3 must match the cases in section, sectionText and sectionImage.
     */
    private View sections()
    {
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundResource(R.color.white);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, (int) (toolbar_size * 1.3f)));

        container.addView(section(0));
        container.addView(line());
        container.addView(section(1));
        container.addView(line());
        container.addView(section(2));
        container.addView(line());
        container.addView(section(3));

        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        return container;
    }

    /**
     * One weighted section with an icon above a label. Index 0 opens messages, 1 the about screen
     * in ABOUT mode, 2 a call to support and 3 transactions.
     */
    private View section(final int index)
    {
        FrameLayout container = new FrameLayout(context);
        // Width 0 with weight 1 gives each section an equal quarter of the row whatever its
        // content.
        container.setLayoutParams(LinearParams.get(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        LinearLayout subContainer = new LinearLayout(context);
        subContainer.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        subContainer.setOrientation(LinearLayout.VERTICAL);

        subContainer.addView(sectionImage(index));
        subContainer.addView(sectionText(index));

        // The subContainer gets its own ripple or selectable background, so the touch feedback
        // covers only the icon and label.
        if (isMaterial)
            subContainer.setBackground(wideRipple(parseColor(R.color.colorAccent)));
        else
            subContainer.setBackgroundResource(context.selectableBackground());

        subContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (index)
                {
                    case 0:
                        context.redirect(MessageActivity.class);
                        break;

                    case 1:
                        AppInstance.getInstance().setAboutType(AboutActivity.Type.ABOUT);
                        context.redirect(AboutActivity.class);
                        break;

                    case 2:
                        try
                        {
                            // The support number comes from the stored handshake. Any failure
                            // here, such as a missing handshake, is only printed, and the tap does
                            // nothing.
                            Handshake handshake = UserInstance.getHandshake(context);
                            context.intentCall(handshake.getSupport_number());
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                        break;

                    case 3:
                        context.redirect(TransactionActivity.class);
                        break;
                }
            }
        });
        container.addView(subContainer);
        // Only the messages section gets the dot. It starts hidden until recheckUser checks the
        // unread count.
        if (index == 0)
        {
            alert = new View(context);
            alert.setLayoutParams(FrameParams.get(medium, medium, new int[]{medium, medium, margin, medium}, Gravity.TOP | Gravity.RIGHT));
            if (isMaterial)
            {
                alert.setElevation(tiny);
            }
            alert.setBackgroundResource(R.drawable.shape_circle_red);
            alert.setVisibility(GONE);
            container.addView(alert);
        }

        return container;
    }

    /**
     * Label for the section index. An index outside 0 to 3 leaves the text empty.
     */
    private View sectionText(int index)
    {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{small, tiny, small, 0}, Gravity.CENTER_HORIZONTAL));
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setMaxLines(1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(parseColor(R.color.fontColor));
        switch (index)
        {
            case 0:
                text.setText("پیام ها");
                break;

            case 1:
                text.setText("درباره ما");
                break;

            case 2:
                text.setText("پشتیبانی");
                break;

            case 3:
                text.setText("آمار مالی");
                break;
        }

        return text;
    }

    /**
     * 30dp icon for the section index. An index outside 0 to 3 leaves the image empty.
     */
    private View sectionImage(int index)
    {
        int item_size = toPx(30.0f);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(item_size, item_size, new int[]{0, 0, 0, tiny}, Gravity.CENTER_HORIZONTAL));
        switch (index)
        {
            case 0:
                imageView.setImageResource(R.drawable.ic_messages_plan);
                break;

            case 1:
                imageView.setImageResource(R.drawable.ic_info);
                break;

            case 2:
                imageView.setImageResource(R.drawable.ic_support);
                break;

            case 3:
                imageView.setImageResource(R.drawable.ic_transaction);
                break;
        }

        return imageView;
    }

    @Override
    public void recheckUser()
    {
        super.recheckUser();
        try
        {
            // Any count above zero shows the dot, and zero hides it. A missing doctor or an alert
            // that is not built yet is caught and printed instead of crashing.
            if (((DashboardActivity) context).user.getDoctor().getUnreadMessages() > 0)
            {
                alert.setVisibility(VISIBLE);
            }
            else
            {
                alert.setVisibility(GONE);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Sets the switch while silent is true, so onCheckedChanged skips updateStatus. Without this,
     * restoring the old value after a failure would send another request.
     */
    private void setSwitch(boolean checked)
    {
        silent = true;
        statusSwitch.setChecked(checked);
        silent = false;
    }

    //---------------------Network-----------------------------------

    private void updateStatus(final boolean checked)
    {
        // Only availability is set on the outgoing Doctor, so the request carries just the new
        // status and not the full profile.
        Doctor longDoctor = new Doctor();
        longDoctor.setDoctor_availability(checked);
        context.oracle().setDoctorProfile(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String json)
            {
                setRefreshing(false);
                ((DashboardActivity) context).user.getDoctor().setDoctor_availability(checked);
                UserInstance.setUser(((DashboardActivity) context).user, context);
                ((DashboardActivity) context).doctorView.recheckUser(AppFooter.FooterItem.PLANS);
            }

            @Override
            public void onError(String error)
            {
                showError(this, error);
                setRefreshing(false);
                // For example, if the user turns the switch on and the request fails while the
                // stored availability is still false, the switch goes back to off with no new
                // request.
                setSwitch(((DashboardActivity) context).user.getDoctor().getDoctor_availability());
            }

            @Override
            public void onConnection()
            {
                showConnection(this);
                setRefreshing(false);
                setSwitch(((DashboardActivity) context).user.getDoctor().getDoctor_availability());
            }

            @Override
            public void onRetry()
            {
                // Retry sends the same requested value again rather than rereading the switch.
                updateStatus(checked);
            }
        }, longDoctor);
    }
}
