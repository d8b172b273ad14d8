/*
 * Base class for the app's screens. The final onCreate stores context and runs the subclass's
 * onCreate(). It then registers four local broadcast receivers (exit, push, basket, update), which
 * onDestroy unregisters, and checks push registration. logout clears the preferences store but
 * keeps the saved screen dimensions, then either reattaches the launch activity or broadcasts EXIT
 * so other open BaseActivity screens close. The oracle methods build ApiAttributes proxies through
 * Binder whose calls go to Rest.connect, and formatDate rewrites year-month-day strings as Persian
 * calendar dates.
 */
package branovio.lib;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import branovio.Api;
import branovio.Application;
import branovio.R;
import branovio.instance.UserInstance;
import branovio.lib.activity.ViewManager;
import branovio.lib.fcm.MessagingService;
import branovio.lib.model.FirebaseToken;
import branovio.lib.oracle.Binder;
import branovio.lib.oracle.Rest;
import branovio.lib.oracle.interfaces.ApiAttributes;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.dialog.DialogCompiler;
import branovio.lib.util.PersianCalendar;
import branovio.model.Doctor;
import branovio.model.Product;
import branovio.model.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.annotation.Annotation;
import java.util.Calendar;
import java.util.HashMap;

public abstract class BaseActivity extends ViewManager {

    /**
     * Shares the application's Gson instance, so subclasses serialize with the same configuration.
     */
    public final static Gson GSON = Application.GSON;
    public static final String EXIT = "BaseActivity.EXIT";
    public static final String PUSH = "BaseActivity.PUSH";
    public static final String BASKET = "BaseActivity.BASKET";
    public static final String UPDATE = "BaseActivity.UPDATE";
    /**
     * Result code set by the exit receiver; for request code 2033 the launch activity treats it
     * like RESULT_OK and calls onAttached instead of finishing.
     */
    public static final int RESULT_EXIT = 28289371;
    /**
     * Assigned to this in onCreate before the subclass's onCreate() runs; checkForPushRegistration
     * and getDefaultAvatar read it.
     */
    public BaseActivity context;

    /**
     * False until the first onPause, then flips with each onPause/onResume pair.
     */
    public boolean isPaused;

    /**
     * Set by either finish or onDestroy and never reset, so it stays true once the screen starts
     * closing.
     */
    public boolean isClosed;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
                new IntentFilter(EXIT));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter(PUSH));
        LocalBroadcastManager.getInstance(this).registerReceiver(basketReceiver,
                new IntentFilter(BASKET));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter(UPDATE));
        checkForPushRegistration();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation in this activity passes through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void finish() {
        isClosed = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isClosed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(basketReceiver);
        super.onDestroy();
    }

    /**
     * The launch activity ignores EXIT; every other screen reports RESULT_EXIT to its caller and
     * finishes, which unwinds the back stack down to the launch activity.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLaunchActivity())
                return;
            BaseActivity.this.setResult(RESULT_EXIT);
            finish();
        }
    };

    /**
     * Push, basket and update broadcasts only forward to the overridable hooks below, which do
     * nothing unless a subclass overrides them.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessage();
        }
    };

    private BroadcastReceiver basketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBasket();
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUser();
        }
    };

    public void updateMessage() {
        // if you want to override that implement in child of this class
    }

    public void updateBasket() {
        // if you want to override that implement in child of this class
    }

    public void updateUser() {
        // if you want to override that implement in child of this class
    }

    public final void show(Dialog dialog) {
        DialogCompiler.show(dialog, this);
    }

    public final void logout() {
        logout(this);
    }

    /**
     * Dimensions are read before the clear and written back only when exactly two values were
     * stored. If the caller is the launch activity it reruns onAttached directly; otherwise the
     * EXIT broadcast closes all non-launch screens.
     */
    public static void logout(Context context) {
        float[] dimen = getDimen(context);
        db(context).edit()
                .clear()
                .apply();
        if (dimen != null && dimen.length == 2)
            setDimen(context, dimen);
        UserInstance.setIntroduced(context);
        if (context instanceof BaseActivity && ((BaseActivity) context).isLaunchActivity()) {
            ((BaseActivity) context).onAttached();
        } else
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EXIT));
    }

    /**
     * Binder creates an implementation of the interface T; each call on it hands the result
     * callback, the method annotations and the parameter map to Rest.connect.
     */
    public static <T extends ApiAttributes> T oracle(Context context,
                                                     Class<T> result) {
        return Binder.createInstance(result, context, new Binder.BindComplete() {
            @Override
            public void onCall(ResultInterface resultInterface,
                               Rest connection, Annotation[] annotations,
                               HashMap<Binder.BinderObject, Annotation[]> params) {
                connection.connect(resultInterface, annotations, params);
            }
        });
    }

    public final <T extends ApiAttributes> T oracle(Class<T> result) {
        return oracle(this, result);
    }

    public final Api oracle() {

        return oracle(this, Api.class);
    }

    /**
     * With no stored token it only calls MessagingService.check. A token with an update is sent
     * only when a user is stored, through the doctor profile endpoint for trainers or the user
     * profile endpoint otherwise. A token without an update does nothing, and topic subscription
     * is attempted only inside the update branch.
     */
    private void checkForPushRegistration() {
        FirebaseToken token = UserInstance.getPushToken(context);
        if (token == null) {
            MessagingService.check(context);
            return;
        } else if (token.hasUpdate() && !UserInstance.isEmpty(context)) {
            ResultInterface o = new ResultInterface() {
                @Override
                public void onBefore() {
                }

                @Override
                public void onConnection() {
                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onResult(String result) {
                    // Copies the new token into the old one only on success; errors are ignored,
                    // so the stored token keeps its pending update and a later onCreate sends it
                    // again.
                    token.setOldToken(token.getNewToken());
                    UserInstance.setPushToken(context, token);
                }

                @Override
                public void onRetry() {
                }
            };
            if (Application.isTrainer()) {
                Doctor doctor = new Doctor();
                doctor.setDoctor_pushId(token.getNewToken());
                oracle().setDoctorProfile(o, doctor);
            } else {
                User user = new User();
                user.setUser_pushId(token.getNewToken());
                oracle().setProfile(o, user);
            }
            // Subscribes to "all" plus either "trainer" or "customer", chosen by the same role
            // check as the profile call.
            if (!UserInstance.isSubscribed(context)) {
                final Task<Void> allTopic = FirebaseMessaging.getInstance()
                        .subscribeToTopic("all");

                final Task<Void> roleTopic;
                if (Application.isTrainer())
                    roleTopic = FirebaseMessaging.getInstance()
                            .subscribeToTopic("trainer");
                else
                    roleTopic = FirebaseMessaging.getInstance()
                            .subscribeToTopic("customer");

                Tasks.whenAll(allTopic, roleTopic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The subscribe flag is set only when both the general and the
                                // role topic succeed, so a failed topic is tried again on later
                                // runs.
                                if (task.isSuccessful())
                                    UserInstance.subscribe(context);
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isLaunchActivity())
            if (requestCode == 2033) {
                if (resultCode != RESULT_EXIT && resultCode != RESULT_OK)
                    finish();
                else
                    onAttached();
            }
    }

    /**
     * Female only when a stored user has a profile whose isMale is false; a missing user or
     * profile gives the male avatar.
     */
    public int getDefaultAvatar() {
        User user = UserInstance.getUser(context);
        if (user != null && user.getUser_profile() != null && !user.getUser_profile().isMale())
            return R.mipmap.avatar_female;
        else
            return R.mipmap.avatar_male;
    }

    /**
     * Same rule as the no-argument version, applied to the given user instead of the stored one.
     */
    public int getDefaultAvatar(User user) {
        if (user != null && user.getUser_profile() != null && !user.getUser_profile().isMale())
            return R.mipmap.avatar_female;
        else
            return R.mipmap.avatar_male;
    }

    public abstract void onCreate();

    /**
     * "2020-03-05 10:30" is split on the space, the date part is converted and " 10:30" is
     * appended. Any Throwable, such as a null input, fewer than three date parts or a non-numeric
     * part, returns the input unchanged.
     */
    public final String formatDate(String date) {
        try {
            String converted;
            if (date.contains(" ")) {
                String[] times = date.split(" ");
                converted = convert(times[0]) + " " + times[1];
            } else
                converted = convert(date);
            return converted;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The separator is tried in the order '/', '-', '_', and the first three parts are read as
     * year, month and day; with no separator it returns null. Month is reduced by one because
     * Calendar months start at zero, then the Persian year, month and day are each passed through
     * formatTime and joined with '-'.
     */
    private String convert(String date) {
        String[] t;
        if (date.contains("/"))
            t = date.split("/");
        else if (date.contains("-"))
            t = date.split("-");
        else if (date.contains("_"))
            t = date.split("_");
        else
            return null;
        int y = compile(t[0]);
        int m = compile(t[1]);
        int d = compile(t[2]);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(y, m - 1, d);
        PersianCalendar persianCalendar = new PersianCalendar(calendar);
        return formatTime(persianCalendar.getYear()) + "-" + formatTime(persianCalendar.getMonth()) + "-" + formatTime(persianCalendar.getDay());
    }

    /**
     * Strips at most one leading zero before parsing: "05" gives 5 and "00" gives 0; a non-numeric
     * part throws NumberFormatException, which formatDate catches.
     */
    private int compile(String t) {
        if (t.startsWith("0"))
            t = t.substring(1);
        return Integer.parseInt(t);
    }

    /**
     * Empty hook; screens that list products override it.
     */
    public void listFunction(Product product) {
    }
}
