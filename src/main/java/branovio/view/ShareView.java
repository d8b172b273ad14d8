/*
 * Builds the invite screen in code: a tall toolbar header with the app logo, a two-line message
 * and a back button, then a three-column RecyclerView grid fed by AppAdaptor below that header,
 * then a card with three invite statistics. The statistics come from the User read once in the
 * constructor, so they show that snapshot and are not refreshed while the view exists. The grid is
 * positioned by the header's id 99666201, so the header must keep that id.
 */
package branovio.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import branovio.R;
import branovio.activity.ShareActivity;
import branovio.adaptor.AppAdaptor;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppText;
import branovio.model.User;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;

public class ShareView extends BaseView<ShareActivity> {

    /**
     * User snapshot that sectionText reads for the wallet amount and the two invite counts.
     */
    private User user;

    public ShareView(final ShareActivity context) {
        super(context);

        user = UserInstance.getUser(context);

        setBackgroundResource(R.color.white);

        // Children are added header, grid, card, so the card is drawn after the grid; user is
        // already loaded by the time card() builds its texts.
        addView(header());
        addView(grid());
        addView(card());
    }

    private View card() {

        CardView view = new CardView(context);
        view.setRadius(small);
        view.setCardBackgroundColor(-1);
        view.setCardElevation(tiny);
        view.setId(65402633);
        // No alignment rule is given, so the card is placed by its margins alone rather than
        // relative to the header or the grid.
        view.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, (toolbar_size * 3), margin, medium}));

        LinearLayout layout = new LinearLayout(context);
        // Fixed row height of two toolbar sizes; sections 0, 1 and 2 alternate with two dividers
        // inside it in index order.
        layout.setLayoutParams(FrameParams.get(-1, toolbar_size * 2, new int[]{0, 0, 0, 0}));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(section(0));
        layout.addView(line());
        layout.addView(section(1));
        layout.addView(line());
        layout.addView(section(2));
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        view.addView(layout);
        return view;
    }

    private View section(final int i) {

        FrameLayout layout = new FrameLayout(context);
        // Width 0 with weight 1 gives each of the three sections an equal share of the row,
        // whatever the length of its text.
        layout.setLayoutParams(LinearParams.get(0, -1, 1f, Gravity.CENTER));
        // Material builds use a ripple tinted with the accent color; other builds fall back to the
        // activity's selectable background drawable.
        if (isMaterial)
            layout.setBackground(wideRipple(parseColor(R.color.colorAccent)));
        else
            layout.setBackgroundResource(context.selectableBackground());
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout child = new LinearLayout(context);
        child.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER));
        child.setOrientation(LinearLayout.VERTICAL);
        // Each section stacks a bold value line above a small caption line for the same index.
        child.addView(sectionText(i, true));
        child.addView(sectionText(i, false));

        layout.addView(child);
        return layout;
    }

    /**
     * Returns one single-line, end-ellipsized text for stat index i: the value when isTitle is
     * true, otherwise its fixed caption. An index outside 0 to 2 matches no case and leaves the
     * text empty.
     */
    private View sectionText(final int i, boolean isTitle) {

        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(-2, -2, 1));
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);

        if (isTitle) {

            text.bold();
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            text.setTextColor(context.parseColor(R.color.fontColor));

            switch (i) {
                case 0:
                    // Index 0 shows the invite wallet amount, then a space and a unit word.
                    String price = context.formatPrice(user.getUser_invite_wallet().intValue()) + " تومان";
                    Spannable spannable = new SpannableString(price);
                    // All three spans run from the first space to the end. They shrink the unit to
                    // 10dip, gray it and apply the context typeface, while the amount keeps the
                    // 17dip bold style. This covers only the unit as long as the formatted amount
                    // itself contains no space.
                    spannable.setSpan(new AbsoluteSizeSpan(10, true), price.indexOf(" "), price.length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.GRAY), price.indexOf(" "), price.length(), 0);
                    spannable.setSpan(new CalligraphyTypefaceSpan(context.getTypeface()), price.indexOf(" "), price.length(), 0);
                    text.setText(spannable);
                    break;

                case 1:
                    // Indexes 1 and 2 show plain formatted counts with no unit suffix.
                    text.setText(context.formatPrice(user.getUser_purchased_invites().intValue()));
                    break;

                case 2:
                    text.setText(context.formatPrice(user.getUser_invites().intValue()));
                    break;
            }

        } else {

            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            text.setTextColor(Color.DKGRAY);

            switch (i) {
                case 0:
                    text.setText("اعتبار کسب شده");
                    break;

                case 1:
                    text.setText("دعوت موثر");
                    break;

                case 2:
                    text.setText("تعداد دعوت");
                    break;
            }
        }

        return text;
    }

    private View line() {

        View view = new View(context);
        // Light-gray divider of width line, as tall as the row, placed between two sections.
        view.setLayoutParams(LinearParams.get(line, -1, new int[]{0, big, 0, big}));
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    private View grid() {

        RecyclerView view = new RecyclerView(context);
        view.setBackgroundResource(R.color.white);
        // BELOW 99666201 anchors the grid under the header toolbar, which sets that id; if
        // header() changes the id, this rule must change with it.
        view.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 99666201}));
        // Three equal columns. AppAdaptor receives only the context, so the grid's items come from
        // the adapter itself and not from this view.
        view.setLayoutManager(new GridLayoutManager(context, 3));
        view.setHasFixedSize(true);
        view.setAdapter(new AppAdaptor(context));
        return view;
    }

    private View header() {

        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);

        if (isMaterial)
            toolbar.setElevation(line);

        // The header is four toolbar sizes tall, leaving room for the 80dp logo and the two-line
        // message that logoLayer stacks.
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size * 4));

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(ToolbarParams.get(-1, -1));
        layout.addView(logoLayer());

        toolbar.addView(layout);
        return toolbar;
    }

    private View pattern() {

        ImageView view = new ImageView(context);
        view.setLayoutParams(FrameParams.get(-1, -1));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundResource(R.drawable.tile_pattern_v1);
        return view;
    }

    private View logoLayer() {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(FrameParams.get(-1, -1));

        if (isMaterial)
            layout.setElevation(medium);

        LinearLayout child = new LinearLayout(context);
        child.setOrientation(LinearLayout.VERTICAL);
        child.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, 0, 0, 0}, Gravity.CENTER_HORIZONTAL));

        int logo = toPx(80f);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(logo, logo, new int[]{0, 0, 0, small}, Gravity.CENTER_HORIZONTAL));
        imageView.setImageResource(R.mipmap.app_logo);

        AppText text = new AppText(context);
        text.setTextColor(-1);
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, margin, 0, 0}));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        // The message is capped at two lines, matching its single embedded line break.
        text.setMaxLines(2);
        text.setText("با ارسال کد معرفی به دوستان و همکاران خود،\nاعتبار رایگان دریافت کنید.");

        child.addView(imageView);
        child.addView(text);
        layout.addView(child);
        // The back button is added after the centered column, so in this FrameLayout it sits on
        // top of it, pinned to the top-right corner.
        layout.addView(backButton());
        return layout;
    }

    private View backButton() {

        AppButton button = new AppButton(context);

        if (isMaterial)
            button.setElevation(margin);

        // Square button one toolbar size wide at the top-right; the back-arrow icon is drawn at
        // half scale and rotated 180 degrees so it points the other way.
        button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, Gravity.RIGHT | Gravity.TOP));
        button.setImageResource(R.drawable.ic_arrow_back_white);
        button.setScale(0.5f);
        button.setRotation(180f);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, so the button behaves like the system
                // back key.
                context.onBackPressed();
            }
        });

        return button;
    }
}
