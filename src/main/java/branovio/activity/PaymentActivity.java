/*
 * Runs one payment flow. It reads the pending payment and its type from the shared AppInstance and
 * leaves at once when either is missing, when the app runs as trainer, or when no user is stored.
 * Otherwise it tracks an event for the type and hands the payment URL to intentBrowse. The outcome
 * comes back later through onNewIntent as a deep link. Success, or a payment with no URL, shows a
 * success text and then reloads the profile so listeners get the new user through a local
 * broadcast.
 */
package branovio.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.Application;
import branovio.instance.AppInstance;
import branovio.instance.TrackerInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Payment;
import branovio.model.User;
import branovio.view.PaymentView;

public class PaymentActivity extends BaseActivity {

    public PaymentView paymentView;

    public Payment payment;

    /**
     * Payment kind from AppInstance: 0, 1, 2 and 3 select the charge, coach, subscribe and shop
     * tracking events, and any other value is tracked with nothing; 0 also selects its own success
     * text in showSuccess.
     */
    public Integer paymentType;

    @Override
    public void onCreate() {
        this.paymentType = AppInstance.getInstance().getPaymentType();
        if (
            this.paymentType == null ||
            Application.isTrainer() ||
            UserInstance.isEmpty(this.context)
        ) {
            finish();
            return;
        }
        this.payment = AppInstance.getInstance().getPayment();
        if (this.payment == null) {
            finish();
            return;
        }
        setContentView();
        // A null URL means there is no external step, so the success path runs at once; otherwise
        // the matching event is tracked before the URL is opened.
        if (this.payment.getPayment_url() != null) {
            switch (this.paymentType) {
                default:
                    break;
                case 3:
                    TrackerInstance.track(TrackerInstance.TrackType.PAYMENT_SHOP);
                    break;
                case 2:
                    TrackerInstance.track(TrackerInstance.TrackType.PAYMENT_SUBSCRIBE);
                    break;
                case 1:
                    TrackerInstance.track(TrackerInstance.TrackType.PAYMENT_COACH);
                    break;
                case 0:
                    TrackerInstance.track(TrackerInstance.TrackType.PAYMENT_CHARGE);
                    break;
            }
            intentBrowse(this.payment.getPayment_url());
        } else {
            showSuccess();
        }
    }

    @Override
    public View createViewObject() {
        this.paymentView = new PaymentView(this);
        return paymentView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent == null) return;

        try {
            Uri data = intent.getData();

            // Only links with this scheme are handled, and any parsing error is printed and
            // ignored. Host "success" counts as paid; any other host shows the failure text with
            // false. The paymentView check skips the result when no view was built because
            // onCreate finished early.
            if(data != null && data.getScheme() != null && data.getScheme().equals("marham")) {
                if(this.paymentView != null) {
                    if(data.getHost() != null && data.getHost().equals("success")) {
                        showSuccess();
                    } else {
                        this.paymentView.setText("متاسفانه پرداخت شما موفقیت آمیز نبود.", false);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSuccess() {
        // Type 0 gets its own text, and every other type, unknown ones included, gets the general
        // one; the text is set before fetchUser so it stays visible while the profile reloads.
        if(this.paymentType != 0) {
            this.paymentView.setText("پرداخت شما موفقیت آمیز بود.", true);
        } else {
            this.paymentView.setText("اعتبار شما با موفقیت افزایش یافت.", true);
        }
        fetchUser();
    }

    private void fetchUser() {
        oracle().getProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                paymentView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                paymentView.setRefreshing(false);

                User model = GSON.fromJson(result, User.class);
                // A body that does not parse, or one without data, goes to onError with a null
                // message instead of storing an empty user.
                if(model == null || model.getData() == null) {
                    onError(null);
                    return;
                }

                UserInstance.setUser(model.getData(), PaymentActivity.this.context);

                // The user is stored before BaseActivity.UPDATE is sent, so listeners reacting to
                // the broadcast find the new profile already saved.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(PaymentActivity.this.context);
                localBroadcastManager.sendBroadcast(new Intent("BaseActivity.UPDATE"));
            }

            @Override
            public void onError(String message) {
                paymentView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                paymentView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // Retry sends a fresh profile request through the same callbacks.
                fetchUser();
            }
        });
    }
}
