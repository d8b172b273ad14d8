/*
 * Signs a user in by phone and SMS code, or a coach by user name and password. register or login
 * sends the phone, saves it and switches the view to its VERIFY page. verify then sends the code
 * with that saved phone, and loadUser stores the profile, broadcasts UPDATE, tracks the event and
 * returns RESULT_OK. The coach path hashes the password with MD5, and getCoach stores the coach
 * profile wrapped in a User. register or login must run before verify or resendSms, since both
 * read the saved phone.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.instance.TrackerInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Auth;
import branovio.model.DoctorItem;
import branovio.model.User;
import branovio.view.SignView;

import java.security.MessageDigest;

public class SignActivity extends BaseActivity {

    private SignView signView;
    /**
     * Saved by register and login; verify and resendSms reuse it.
     */
    private String phoneNumber;
    /**
     * Saved only by register and reused when resendSms repeats a registration.
     */
    private String name;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        signView = new SignView(this);
        return signView;
    }

    @SuppressWarnings("ConstantConditions")
    public void register(final String phone, final String name) {
        Auth data = new Auth();
        data.setPhone(phone);
        data.setUsername(name);
        this.phoneNumber = phone;
        this.name = name;
        oracle().register(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);
                // isRegister later picks which event loadUser tracks.
                signView.isRegister = true;
                Auth data = GSON.fromJson(result, Auth.class);
                signView.changePage(SignView.Page.VERIFY);
                if (data != null && data.getData() != null) {
                    signView.helper(data);
                }
            }

            @Override
            public void onError(String result) {
                signView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                register(phone, name);
            }
        }, data);
    }

    @SuppressWarnings("ConstantConditions")
    public void login(final String phone) {
        Auth data = new Auth();
        data.setPhone(phone);
        this.phoneNumber = phone;
        oracle().login(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);
                signView.isRegister = false;
                Auth data = GSON.fromJson(result, Auth.class);
                signView.changePage(SignView.Page.VERIFY);
                if (data != null && data.getData() != null) {
                    signView.helper(data);
                }
            }

            @Override
            public void onError(String result) {
                signView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                login(phone);
            }
        }, data);
    }

    /**
     * Sends the typed code with the saved phone. On success the spinner stays on and loadUser
     * runs, which stops it.
     */
    public void verify(final String captcha) {
        Auth data = new Auth();
        data.setCaptcha(captcha);
        data.setPhone(phoneNumber);
        oracle().verify(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                loadUser();
            }

            @Override
            public void onError(String result) {
                signView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                verify(captcha);
            }
        }, data);
    }

    /**
     * Fetches the signed-in profile, stores it as the current user and closes the screen.
     */
    private void loadUser() {
        oracle().getProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);
                User user = GSON.fromJson(result, User.class);
                if (user != null && user.getData() != null) {
                    UserInstance.setUser(user.getData(), context);
                    // The screens left open (home, or the one whose sign-in prompt led here)
                    // reload the user.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE));
                } else {
                    // An empty profile is reported as an error with no message; return skips
                    // tracking and keeps the screen open.
                    onError(null);
                    return;
                }
                if (signView.isRegister) {
                    TrackerInstance.track(TrackerInstance.TrackType.REGISTER);
                } else {
                    TrackerInstance.track(TrackerInstance.TrackType.LOGIN);
                }
                // RESULT_OK tells the opening screen that sign-in finished.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String result) {
                signView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                loadUser();
            }
        });
    }

    /**
     * Coach sign-in sends the user name and the MD5 of the password, with no SMS step; success
     * goes on to getCoach.
     */
    public void loginCoach(final String userName, final String password) {
        Auth data = new Auth();
        data.setUsername(userName);
        data.setPassword(MD5(password));
        oracle().loginCoach(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);
                getCoach();
            }

            @Override
            public void onError(String result) {
                signView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                loginCoach(userName, password);
            }
        }, data);
    }

    @SuppressWarnings("ConstantConditions")
    private void getCoach() {
        oracle().getCoachProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                signView.setRefreshing(false);
                DoctorItem doctorItem = GSON.fromJson(result, DoctorItem.class);
                // Missing coach data is reported as an error. Otherwise the coach is wrapped in a
                // new User with only the doctor set and stored as the current user.
                if (doctorItem == null || doctorItem.getData() == null) {
                    onError(null);
                } else {
                    User user = new User();
                    user.setDoctor(doctorItem.getData());
                    UserInstance.setUser(user, context);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(String result) {
                signView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getCoach();
            }
        });
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters,
     * or null if anything throws, such as a null input.
     */
    public static String MD5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] array = messageDigest.digest(input.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte anArray : array) {
                // Or-ing with 0x100 forces three hex digits so that substring keeps two, with a
                // leading zero. Byte 0x0A gives "10a" and then "0a"; byte -1 masks to 255, gives
                // "1ff" and then "ff".
                stringBuilder.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Repeats the first request with the saved phone (and name for registration) so that a new
     * code is sent.
     */
    public void resendSms(boolean isRegister) {
        if (isRegister) {
            register(phoneNumber, name);
        } else {
            login(phoneNumber);
        }
    }
}
