/*
 * Builds a sliding panel for adding credit to the user's wallet: a header with a back link and a
 * title, a numeric amount field, a row showing the current balance, and a submit button. A click
 * on the button reads the amount and, if it is positive, sends a create-payment request. A
 * successful reply is parsed, given a description and type, stored in the AppInstance singleton,
 * and then PaymentActivity is opened. setRefreshing dims the button to half alpha while a request
 * is running, and the click handler acts only at full alpha, so a second tap during a request is
 * ignored.
 */
package branovio.view.drag;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import branovio.R;
import branovio.activity.PaymentActivity;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppEditText;
import branovio.lib.ui.text.AppText;
import branovio.model.Payment;
import branovio.model.PaymentItem;
import branovio.model.User;

public class ChargeView extends DragView {

    /**
     * Read once in the constructor; both the balance text and the payment description take their
     * wallet value from this object.
     */
    private User RUser;

    /**
     * Set by the button's click handler just before sendRequest, so a retry through onRetry
     * resends the last amount that passed the positive check.
     */
    private double price;

    private AppEditText edt;

    /**
     * Assigned only when function() runs inside layout(), so setRefreshing depends on the
     * constructor having built the layout first.
     */
    private Button btn;

    public ChargeView(BaseActivity _context) {
        super(_context);
        RUser = UserInstance.getUser(_context);



        // Runs after RUser is assigned because priceTv reads RUser's wallet while the layout is
        // being built.
        addView(layout());

    }

    private View layout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.color.transparent);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));

        layout.addView(container());

        return layout;
    }

    private View container() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));

        // The order of these calls is the on-screen order from top to bottom: header, amount
        // field, balance row, button.
        container.addView(layer());
        container.addView(input());
        container.addView(priceFrame());
        container.addView(function());

        return container;
    }

    private View input() {
        edt = new AppEditText(context);
        edt.setMaxLines(1);
        edt.setGravity(Gravity.CENTER);
        edt.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size, new int[]{margin, medium, margin, medium}));
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        edt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        edt.bold();
        edt.setHint("مبلغ شارژ حساب (به تومان)");

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After the field is filtered on each edit, the text size changes with the
                // content: 12dip while it is empty, so the hint stays small, and 17dip once there
                // is input.
                edt.filterNumber(s);

                if (s.length() == 0)
                    edt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                else
                    edt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            }
        });

        return edt;
    }

    private View priceFrame() {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));
        // Both texts share one FrameLayout and are vertically centred, one pinned left and one
        // pinned right, so they sit on the same row.
        layout.addView(priceTv(Gravity.LEFT));
        layout.addView(priceTv(Gravity.RIGHT));

        return layout;
    }

    // The right-hand text is the label, the left-hand one the current wallet balance
    private View priceTv(int gravity) {
        AppText tv = new AppText(context);
        tv.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}, Gravity.CENTER_VERTICAL | gravity));
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);

        if (gravity == Gravity.RIGHT) {

            tv.setTextColor(Color.GRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            tv.setText("اعتبار فعلی شما");

        } else {
            tv.setTextColor(parseColor(R.color.fontColor));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            tv.bold();

            // intValue drops any fractional part before formatting, so a wallet of 12500.7 is
            // shown as 12500.
            String text = context.formatPrice(RUser.getUser_wallet().intValue()) + " تومان";

            Spannable span = new SpannableString(text);
            // The span runs from the first space to the end of the string. With the suffix
            // appended, the unit word is drawn at 11dp while the amount keeps the 16dip size.
            span.setSpan(new AbsoluteSizeSpan(11, true), text.indexOf(" "), text.length(), 0);
            tv.setText(span);

        }

        return tv;
    }

    private View layer() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, margin, 0}));
        layout.addView(clear());
        layout.addView(text());

        return layout;
    }

    private View function() {
        btn = new Button(context);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn.setGravity(Gravity.CENTER);
        btn.setBackgroundResource(R.drawable.button_primary);
        // The button is a fixed 50dp tall, converted to pixels, with an equal margin on all four
        // sides.
        btn.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50f), new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        btn.setTypeface(context.getTypeface());
        btn.setText("افزایش اعتبار");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha doubles as the busy flag: it is 1f only while setRefreshing(false) is in
                // effect.
                if (btn.getAlpha() == 1f) {

                    // Any result that is not above zero does not send a request; the field shows
                    // an error and takes focus instead.
                    price = edt.translate();

                    if (price > 0) {
                        sendRequest();

                    } else {
                        edt.setError("مبلغ وارد شده معتبر نیست");
                        edt.requestFocus();
                    }
                }
            }
        });

        return btn;
    }

    private View clear() {
        AppClickableText tv = new AppClickableText(context, true);
        tv.setLayoutParams(FrameParams.get(WRAP_CONTENT, big, new int[]{0, 0, 0, 0}));
        tv.setTextColor(Color.parseColor("#CCCCCC"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        tv.setIcon(margin, R.drawable.ic_chevron_left_gray);
        tv.setText("بازگشت");
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back link only closes the sliding panel and sends no request.
                context.hideSliding();
            }
        });

        return tv;
    }

    private View text() {
        AppText tv = new AppText(context);
        tv.setMaxLines(1);
        tv.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER | Gravity.RIGHT));
        tv.bold();
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        tv.setText("افزایش اعتبار مرهم");

        return tv;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);

        // This alpha value is what the click handler checks, so the button stays disabled until
        // one of the callbacks clears refreshing.
        btn.setAlpha(refreshing ? 0.5f : 1f);
    }

    private void sendRequest() {

        // A new Payment is built on each call, including calls from onRetry, from the current
        // price and type 0.
        Payment input = new Payment();
        input.setPayment_amount(price);
        input.setPayment_type(0);

        context.oracle().createPayment(new ResultInterface() {
            @Override
            public void onBefore() {
                // Before the request, the keyboard is closed and the panel enters refreshing,
                // which blocks further clicks.
                context.closeSoftKey(edt);
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {

                // The raw JSON reply is turned into a PaymentItem with the shared GSON instance
                // from BaseView.
                PaymentItem resultItem = BaseView.GSON.fromJson(result, PaymentItem.class);

                // A null body or null data ends here with nothing shown and refreshing cleared.
                if (resultItem != null && resultItem.getData() != null) {
                    // The description combines the requested price, formatted as a double, and the
                    // wallet balance, truncated to an int as in the balance row.
                    resultItem.getData().setPayment_description("افزایش اعتبار به مبلغ: "+"  "+context.formatPrice(price) + " تومان"+"\n\n"+"اعتبار فعلی شما: "+"  "+context.formatPrice(RUser.getUser_wallet().intValue()) + " تومان");
                    // The request's type is copied onto the returned data, so the stored payment
                    // carries the same type 0 as the one sent.
                    resultItem.getData().setPayment_type(input.getPayment_type());

                    // The payment is passed to PaymentActivity through the AppInstance singleton;
                    // redirect itself carries no data.
                    AppInstance.getInstance().setPayment(resultItem.getData());
                    AppInstance.getInstance().setPaymentType(0);

                    ((BaseActivity) context).redirect(PaymentActivity.class);
                    // Refreshing is cleared and the panel is closed only after the redirect is
                    // made.
                    setRefreshing(false);
                    context.hideSliding();

                } else {
                    setRefreshing(false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The callback object itself is passed to showError along with the message, and
                // refreshing is then cleared so the button works again.
                showError(this, errorMessage);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                // A connection failure is reported the same way and also re-enables the button.
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry runs the whole request again, including onBefore, using the price saved
                // by the last click.
                sendRequest();
            }
        }, input);
    }
}
