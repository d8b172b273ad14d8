/*
 * Shows a coach's profile for a chosen subscription package and handles buying it. It needs the
 * package and coach from AppInstance and the user from UserInstance, and it finishes at once if
 * any of them is missing. On start it reloads the coach by id and passes a flag to the view.
 * sendRequest creates a payment for the package, with the questionnaire answers merged into the
 * package's payment detail. A response with a payment URL leads to PaymentActivity; any other
 * successful response reloads the profile, and when that reload works the purchase is announced by
 * local broadcast and the activity closes with RESULT_OK.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import branovio.R;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Doctor;
import branovio.model.DoctorItem;
import branovio.model.Payment;
import branovio.model.PaymentItem;
import branovio.model.SubscriptionPack;
import branovio.model.User;
import branovio.view.CVView;

public class CVActivity extends BaseActivity {
    /**
     * Used both as the broadcast action and as the extra key under which the coach travels as
     * JSON.
     */
    public static final String PURCHASED = "CVActivity.PURCHASED";
    /**
     * Replaced by the server copy in getDoctor, so the later payment description and the PURCHASED
     * broadcasts use that reloaded data.
     */
    private Doctor coach;
    private User user;
    private SubscriptionPack pack;
    private CVView cvView;

    @Override
    public void onCreate() {
        pack = AppInstance.getInstance().getPackage();
        coach = AppInstance.getInstance().getCoach();
        user = UserInstance.getUser(context);
        if (coach == null || user == null || pack == null) {
            finish();
            return;
        }
        // Full-screen mode and the transparent status color are set before the content view is
        // built.
        setFullScreenStatus();
        setStatusColorResource(R.color.transparent);
        setContentView();
        // getDoctor's reload computes the lifestyle flag: the questionnaire, or the payment at once.
        getDoctor();
    }

    @Override
    public View createViewObject() {
        return cvView = new CVView(this);
    }

    private void getDoctor() {
        // The request object carries only the coach's id.
        Doctor doctor = new Doctor();
        doctor.setDoctor_id(coach.getDoctor_id());
        oracle().getCoach(new ResultInterface() {
            @Override
            public void onBefore() {
                cvView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                DoctorItem item = BaseActivity.GSON.fromJson(response, DoctorItem.class);
                // An unparsable or empty body goes through onError with a null message, so
                // refreshing stops and showError runs as for a server error.
                if (item == null || item.getData() == null) {
                    onError(null);
                    return;
                }
                coach = item.getData();
                // True only when the coach has exactly one category and that category's id equals
                // the fixed id; a coach with two categories, one of them matching, gives false.
                boolean is_lifestyle = coach.getCategories() != null && coach.getCategories().length == 1 && coach.getCategories()[0].getCategory_id().equals("74d9d2cb-ff16-4883-9aeb-afcb78df59b9");
                cvView.setRefreshing(false);
                cvView.fetch(is_lifestyle);
            }

            @Override
            public void onError(String message) {
                cvView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                cvView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getDoctor();
            }
        }, doctor);
    }

    public void sendRequest(final JsonObject coachInfo) {
        // With an empty user, the sign-in sliding view opens and no request is sent.
        if (UserInstance.isEmpty(context)) {
            context.showSliding(ViewManager.Type.SIGN);
            return;
        }
        final Payment request = new Payment();
        request.setPayment_type(1);
        request.setSubPackage_id(pack.getPackage_id());
        // The questionnaire's answers go with the patient's request text.
        for (String key : coachInfo.keySet())
            pack.getPayment_detail().add(key, coachInfo.get(key));
        // The answers were written into the package's own detail object, which is then set on the
        // request. A retry adds the same keys again, and JsonObject.add replaces a key's earlier
        // value.
        request.setPayment_detail(pack.getPayment_detail());
        oracle().createPayment(new ResultInterface() {
            @Override
            public void onBefore() {
                cvView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                PaymentItem item = BaseActivity.GSON.fromJson(response, PaymentItem.class);
                // Only a response carrying a payment URL goes to the payment screen; a response
                // without one leads to getProfile, which then reports the purchase as done.
                if (item != null && item.getData() != null && item.getData().getPayment_url() != null) {
                    // The wallet value is passed through intValue before formatPrice, so any
                    // fractional part is dropped from the displayed balance.
                    item.getData().setPayment_description("خرید اشتراک پزشک: " + " " + coach.getDoctor_name() + "\n\nاعتبار فعلی شما: " + "  " + context.formatPrice(user.getUser_wallet().intValue()) + " تومان");
                    item.getData().setPayment_type(request.getPayment_type());
                    AppInstance.getInstance().setPayment(item.getData());
                    AppInstance.getInstance().setPaymentType(1);
                    context.redirect(PaymentActivity.class);
                    // Refreshing is cleared only after the redirect has been issued.
                    cvView.setRefreshing(false);
                } else
                    getProfile();
            }

            @Override
            public void onError(String message) {
                cvView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                cvView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                sendRequest(coachInfo);
            }
        }, request);
    }


    private void getProfile() {
        // Fetches the profile after a purchase that returned no payment URL.
        ResultInterface callback = new ResultInterface() {
            @Override
            public void onBefore() {
                cvView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                cvView.setRefreshing(false);
                User user = BaseActivity.GSON.fromJson(response, User.class);
                if (user != null && user.getData() != null) {
                    // The refreshed user is saved before the broadcasts, so receivers that read
                    // UserInstance see the new state.
                    UserInstance.setUser(user.getData(), context);
                    Intent intent = new Intent(PURCHASED);
                    intent.putExtra(PURCHASED, GSON.toJson(coach));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    context.toast("اشتراک پزشک با موفقیت و از طریق اعتبار خریداری شد");
                    // The general update broadcast follows the PURCHASED broadcast carrying the
                    // coach.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                    // RESULT_OK tells the calling activity that the purchase finished here.
                    setResult(RESULT_OK);
                    finish();
                } else onError(null);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                cvView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                cvView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getProfile();
            }
        };
        oracle().getProfile(callback);
    }


    /**
     * When the refreshed user has a coach, the purchase is announced and the activity closes, but
     * without setting RESULT_OK as getProfile does.
     */
    @Override
    public void updateUser() {
        super.updateUser();
        User user = UserInstance.getUser(context);
        if (user != null && user.getHasCoach()) {
            Intent intent = new Intent(PURCHASED);
            intent.putExtra(PURCHASED, GSON.toJson(coach));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            finish();
        }
    }
}
