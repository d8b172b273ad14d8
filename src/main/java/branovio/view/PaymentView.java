/*
 * Builds a payment status screen in code: a toolbar whose title depends on the activity's payment
 * type, and below it a scrolling column holding a spinner over an image, a status line, the
 * payment description, a spacer and a hidden return button. The constructor builds every widget
 * and keeps references in fields. Later, setText switches the screen to its result state: it shows
 * the outcome image and text and reveals the button that leads back. On a successful store
 * purchase, setText also clears the basket and sets an activity result.
 */
package branovio.view;

import android.graphics.Color;
import android.text.TextUtils;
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

import androidx.core.widget.NestedScrollView;

import branovio.R;
import branovio.activity.PaymentActivity;
import branovio.instance.BasketInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;

public class PaymentView extends BaseView<PaymentActivity> {

    /**
     * Set as the toolbar's id in toolbar(), and list() places the scroll view below this same id,
     * so both uses must keep the same value.
     */
    private static final int TOOLBAR_ID = 99666201;

    private AppText    text;
    private AppText    detailText;
    private ImageView  imageView;
    private ProgressBar bar;
    private Button      button;

    public PaymentView(PaymentActivity context) {
        super(context);
        // The toolbar is built first; both builders run here, so every field is assigned before
        // setText can be called.
        addView(toolbar());
        addView(list());
    }

    private View list() {
        NestedScrollView layout = new NestedScrollView(context);
        layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                new long[]{RelativeLayout.BELOW, TOOLBAR_ID}));

        layout.setSmoothScrollingEnabled(true);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The column is at least dimen[1] minus toolbar_size tall, so it keeps that height even
        // when its content is shorter.
        linearLayout.setMinimumHeight((int) (dimen[1] - toolbar_size));

        // The order of these calls sets the top-to-bottom order: progress frame, hint,
        // description, spacer, button.
        linearLayout.addView(progressLayout());
        linearLayout.addView(hint());
        linearLayout.addView(detail());
        linearLayout.addView(spaceV());
        linearLayout.addView(function());

        layout.addView(linearLayout);

        return layout;
    }

    private View detail() {
        detailText = new AppText(context);
        detailText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, big, margin, medium}));
        detailText.setGravity(Gravity.RIGHT);
        detailText.setMaxLines(1000);
        // Long descriptions wrap across many lines and are cut with an ellipsis only past the line
        // cap.
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        detailText.setTextColor(Color.WHITE);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The description is read from the activity's payment once, at build time, and is not
        // refreshed afterwards.
        detailText.setText(context.payment.getPayment_description());
        return detailText;
    }

    private View function() {
        button = new Button(context);
        button.setTextColor(parseColor(R.color.fade_dark));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.button_white_outline_accent);
        button.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                toPx(50f),
                new int[]{margin, margin, margin, margin},
                Gravity.CENTER_HORIZONTAL));
        button.setTypeface(context.getTypeface());
        button.setText("بازگشت به صفحه اصلی");
        // INVISIBLE rather than GONE keeps the button's space reserved, so the layout does not
        // shift when setText reveals it.
        button.setVisibility(View.INVISIBLE);
        return button;
    }

    private View hint() {
        text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, margin, margin, margin}));
        text.setText("در حال انتقال به درگاه پرداخت");
        return text;
    }

    private View progressLayout() {
        // 80 dp converted to pixels and used for both sides, giving a square frame.
        int size = toPx(80f);

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(size,
                size,
                new int[]{0, margin, 0, 0},
                Gravity.CENTER_HORIZONTAL));

        // The image and the bar share the frame; the bar is added last, so it is drawn centered on
        // top. The image stays empty until setText sets it.
        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        bar = new ProgressBar(context);
        bar.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        layout.addView(imageView);
        layout.addView(bar);

        return layout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(TOOLBAR_ID);
        // Elevation is set to zero only when isMaterial is true.
        if (isMaterial)
            toolbar.setElevation(0);
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));

        int type = context.paymentType;

        // Types 0 to 3 each get a fixed title; any other value leaves the toolbar without a title
        // from this method.
        switch (type) {
            case 0:
                toolbar.setText("افزایش اعتبار", Gravity.CENTER);
                break;
            case 1:
                toolbar.setText("خرید اشتراک پزشک", Gravity.CENTER);
                break;
            case 2:
                toolbar.setText("خرید اشتراک", Gravity.CENTER);
                break;
            case 3:
                toolbar.setText("خرید از فروشگاه", Gravity.CENTER);
                break;
        }

        toolbar.setBackButton(Gravity.RIGHT);

        return toolbar;
    }

    /**
     * Switches from waiting to result: hides the description and the spinner, shows the button,
     * and picks the success or failure image from the flag.
     */
    public void setText(String text, boolean success) {
        try {
            detailText.setVisibility(View.INVISIBLE);
            button.setVisibility(View.VISIBLE);
            bar.setVisibility(View.INVISIBLE);

            this.text.setText(text);
            if (success)
                imageView.setImageResource(R.drawable.pay_success);
            else
                imageView.setImageResource(R.drawable.ic_close_red);
            this.text.setTextColor(Color.WHITE);
            // Clicking the button triggers the activity's own back handling, the same as pressing
            // back.
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    context.onBackPressed();
                }
            });
            // The basket is cleared and result 64 is set only on success with payment type 3; a
            // failure or any other type leaves the basket and the result untouched.
            if (success && context.paymentType == 3) { // clear basket
                BasketInstance.getInstance().clear(context);
                context.setResult(64);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
