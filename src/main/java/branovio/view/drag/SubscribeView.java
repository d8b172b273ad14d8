/*
 * Builds a draggable sheet offering the monthly subscription, laid out entirely in the constructor
 * from the Handshake read from UserInstance: a header with a back control, the subscription
 * message beside the app icon, the price row and a buy button. Pressing the button while it is not
 * dimmed calls sendRequest, which asks the oracle to create a payment of type 2. A returned
 * payment URL leads to PaymentActivity; otherwise getProfile reloads the user and broadcasts the
 * update. setRefreshing dims the button around each request, and the error and connection
 * callbacks undim it again.
 */
package branovio.view.drag;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.R;
import branovio.activity.PaymentActivity;
import branovio.activity.PlayerActivity;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;
import branovio.model.Handshake;
import branovio.model.Payment;
import branovio.model.PaymentItem;
import branovio.model.User;

public class SubscribeView extends DragView {

    private Button button;
    /**
     * Read once in the constructor before layout() runs, because the message and price views are
     * filled from it while they are built.
     */
    private Handshake handshake;

    public SubscribeView(BaseActivity activity) {
        super(activity);
        handshake = UserInstance.getHandshake(activity);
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
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));
        layout.addView(layer());
        layout.addView(frame());
        layout.addView(priceFrame());
        // Unlike PackageView, every row is built here at construction, so button exists before
        // setRefreshing can be called.
        layout.addView(function());
        return layout;
    }


    private View priceFrame() {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));
        frame.addView(priceTv(Gravity.LEFT));
        frame.addView(priceTv(Gravity.RIGHT));
        return frame;
    }

    private View priceTv(int gravity) {
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}, gravity | Gravity.CENTER_VERTICAL));
        text.setMaxLines(1);
        text.setGravity(Gravity.CENTER);
        if (gravity == Gravity.RIGHT) {
            text.setTextColor(Color.GRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            text.setText("قیمت اشتراک ماهانه");
        } else {
            text.setTextColor(parseColor(R.color.colorAccent));
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text.bold();
            // The handshake price is passed straight to formatPrice, and the currency word is
            // appended after a space for the span below.
            String html = context.formatPrice(handshake.getSubscription_sell_price()) + " تومان";
            SpannableString ss = new SpannableString(html);
            // The span shrinks everything from the first space, normally just the currency word. A
            // formatted price of "9,900" puts the span start at index 5.
            ss.setSpan(new AbsoluteSizeSpan(11, true), html.indexOf(" "), html.length(), 0);
            text.setText(ss);
        }
        return text;
    }


    private View frame() {
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.HORIZONTAL);
        frame.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, margin}));
        frame.addView(subText());
        frame.addView(subImage());
        return frame;
    }

    private View subText() {
        AppText text = new AppText(context);
        // Zero width with weight 1 lets the message take all width left beside the fixed 70dp
        // icon; at most 7 lines are shown, ending in an ellipsis.
        text.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f));
        text.setMaxLines(7);
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setText(handshake.getSubscription_message());
        return text;
    }

    private View subImage() {
        int size = toPx(70);
        ImageView image = new ImageView(context);
        image.setLayoutParams(LinearParams.get(size, size, new int[]{medium, 0, 0, 0}));
        image.setImageResource(R.mipmap.web_hi_res_512);
        return image;
    }

    private View layer() {
        FrameLayout layer = new FrameLayout(context);
        layer.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, margin, 0}));
        layer.addView(clear());
        layer.addView(text());
        return layer;
    }

    private View function() {
        button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.button_accent);
        button.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{margin, margin, margin, margin}, 1));
        button.setTypeface(context.getTypeface());
        button.setText("خرید اشتراک مرهم");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // a dimmed button means a request is in progress
                if (button.getAlpha() == 1) {
                    sendRequest();
                }
            }
        });
        return button;
    }

    private View clear() {
        AppClickableText clear = new AppClickableText(context, true);
        clear.setLayoutParams(FrameParams.get(WRAP_CONTENT, big, new int[]{0, 0, 0, 0}));
        clear.setTextColor(Color.parseColor("#CCCCCC"));
        clear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        clear.setIcon(margin, R.drawable.ic_chevron_left_gray);
        clear.setText("بازگشت");
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside PlayerActivity the back control finishes the whole activity; elsewhere it
                // only hides the sliding panel.
                if (context instanceof PlayerActivity) {
                    context.finish();
                } else {
                    context.hideSliding();
                }
            }
        });
        return clear;
    }

    private View text() {
        AppText text = new AppText(context);
        text.setMaxLines(1);
        text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        text.bold();
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setText("اشتراک ماهیانه مرهم");
        return text;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        button.setAlpha(refreshing ? 0.5f : 1.0f);
    }

    private void sendRequest() {
        final Payment request = new Payment();
        // Type 2 marks the subscription. It is copied onto the response and also set as the
        // AppInstance payment type before PaymentActivity opens.
        request.setPayment_type(2);
        context.oracle().createPayment(new ResultInterface() {

            @Override
            public void onBefore() {
                // Dims the button before the call, so repeated taps are ignored until a callback
                // undims it.
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // The user is read when the result arrives, so the description shows the wallet
                // balance as stored at that moment.
                User user = UserInstance.getUser(context);
                PaymentItem response = BaseView.GSON.fromJson(result, PaymentItem.class);
                // An unparsable body or a missing data object is handled as an error with a null
                // message, which also undims the button.
                if (response == null || response.getData() == null) {
                    onError(null);
                } else {
                    // no payment url means the subscription was paid from the wallet
                    if (response.getData().getPayment_url() != null) {
                        // Builds the description shown on the payment screen from a title line, a
                        // blank line and the current wallet amount formatted in toman.
                        response.getData().setPayment_description("خرید اشتراک ماهیانه مرهم\n\nاعتبار فعلی شما:   " + context.formatPrice(user.getUser_wallet().intValue()) + " تومان");
                        response.getData().setPayment_type(request.getPayment_type());
                        AppInstance.getInstance().setPayment(response.getData());
                        AppInstance.getInstance().setPaymentType(2);
                        ((BaseActivity) context).redirect(PaymentActivity.class);
                        // The button is undimmed only after the redirect has been requested. In
                        // the wallet branch it stays dimmed until getProfile finishes.
                        setRefreshing(false);
                    } else {
                        getProfile();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Passes this callback to showError, so the error display can refer back to it;
                // onRetry then repeats the same request.
                showError(this, error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry builds a fresh payment request instead of reusing the old one.
                sendRequest();
            }

        }, request);
    }

    private void getProfile() {
        ResultInterface callback = new ResultInterface() {

            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // Undims the button first, so the parse-failure path below undims it twice, which
                // has no further effect.
                setRefreshing(false);
                User response = BaseView.GSON.fromJson(result, User.class);
                if (response == null || response.getData() == null) {
                    onError(null);
                } else {
                    // The refreshed user replaces the stored one. The local broadcast then tells
                    // listeners registered for "BaseActivity.UPDATE" to reload, and a toast
                    // confirms the wallet purchase.
                    UserInstance.setUser(response.getData(), context);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                    context.toast("اشتراک مرهم با موفقیت و از طریق اعتبار خریداری شد");
                }
            }

            @Override
            public void onError(String error) {
                showError(this, error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retrying reloads only the profile; the payment that was already created is not
                // sent again.
                getProfile();
            }

        };
        context.oracle().getProfile(callback);
    }

}
