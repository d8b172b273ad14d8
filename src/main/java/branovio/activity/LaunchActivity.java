/*
 * Decides where the app starts once the launch view is attached. A trainer build goes straight to
 * sign-in or the server chain. Any other build shows an unseen intro first, then sign-in when no
 * user is stored. The chain compares the published version with this build, stores server
 * settings, then loads the profile and opens the dashboard or the main screen. Each step starts
 * only from the previous step's success callback or from the update dialog.
 */
package branovio.activity;

import android.content.DialogInterface;
import android.view.View;

import branovio.Application;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.dialog.AppAlertDialog;
import branovio.model.DoctorItem;
import branovio.model.Filter;
import branovio.model.Handshake;
import branovio.model.User;
import branovio.view.LaunchView;

/**
 * Startup router: either the intro, sign-in, or the chain getRepo, then getInfo, then loadUser,
 * which ends on the dashboard or the main screen.
 */
public class LaunchActivity extends BaseActivity {

    private LaunchView launchView;
    /**
     * Set once the intro redirect is scheduled. A later checkApplication call on this instance
     * then skips the intro branch and goes on to sign-in or the server chain.
     */
    private boolean introducing;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        return launchView = new LaunchView(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Routing waits for onAttached instead of running in onCreate.
        checkApplication();
    }

    private void checkApplication() {
        // A trainer build never shows the intro and only chooses between sign-in and the server
        // chain. Redirects wait 1000 ms and the server chain waits 500 ms, so the launch view
        // stays up briefly either way.
        if (Application.isTrainer()) {
            if (UserInstance.isEmpty(LaunchActivity.this))
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redirect(SignActivity.class);
                    }
                }, 1000);
            else
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRepo();
                    }
                }, 500);
        } else if (!introducing && !UserInstance.isIntroduced(context)) {
            introducing = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    redirect(IntroActivity.class);
                }
            }, 1000);
        } else if (UserInstance.isEmpty(context))
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    redirect(SignActivity.class);
                }
            }, 1000);
        else
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRepo();
                }
            }, 500);
    }

    private void getRepo() {
        Filter filter = new Filter();
        // Both handshake calls identify the app by its package name in search_by.
        filter.setSearch_by(getPackageName());

        oracle().getRepo(new ResultInterface() {
            // onBefore is empty, so no spinner appears during these startup calls and the launch
            // view stays as it is.
            @Override
            public void onBefore() {
            }

            @Override
            public void onResult(String result) {
                Handshake handshake = GSON.fromJson(result, Handshake.class);
                // A reply with no data goes through onError with a null message.
                if (handshake != null && handshake.getData() != null) {
                    // 1087 is the version code of this build
                    if (handshake.getData().getLast_version() > 1087) {
                        // For example, last_version 1090 with force_update_from 1080 gives an
                        // optional update, while a force_update_from of 1087 or higher makes it
                        // mandatory. A last_version of 1087 or lower skips the dialog.
                        showUpdate(handshake.getData().getForce_update_from() >= 1087, handshake.getData().getUpdate_link());
                    } else
                        getInfo();
                } else
                    onError(null);
            }

            @Override
            public void onError(String result) {
                showError(this, result);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getRepo();
            }
        }, filter);
    }

    private void getInfo() {
        Filter filter = new Filter();
        filter.setSearch_by(getPackageName());

        oracle().getInfo(new ResultInterface() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onResult(String result) {
                Handshake handshake = GSON.fromJson(result, Handshake.class);
                if (handshake != null && handshake.getData() != null) {
                    // Handshake data is stored only when present, but the profile load in
                    // loadUser runs either way.
                    UserInstance.setHandshake(handshake.getData(), LaunchActivity.this);
                    // launchView.fetch runs only after the handshake has been stored.
                    launchView.fetch();
                }
                loadUser();
            }

            @Override
            public void onError(String result) {
                showError(this, result);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getInfo();
            }
        }, filter);
    }

    private void showUpdate(boolean mandatory, final String url) {
        AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("نسخه جدیدی از برنامه در دسترس است، برای بروزرسانی اقدام کنید.");
        dialog.setNeutralButton(mandatory ? "خروج" : "صرف نظر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On a mandatory update the neutral button closes this screen. Otherwise startup
                // continues with the settings load, which then loads the profile.
                if (mandatory)
                    finish();
                else
                    getInfo();
            }
        });
        dialog.setPositiveButton("بروزرسانی", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button only opens the update link; it neither finishes this screen
                // nor goes on to getInfo.
                intentBrowse(url);
            }
        });
        dialog.show();
    }

    private void loadUser() {
        // This check also runs on retry, so a user cleared in the meantime is sent to sign-in
        // instead of loading a profile.
        if (UserInstance.isEmpty(context)) {
            redirect(SignActivity.class);
            return;
        }

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                // In a trainer build the reply is a DoctorItem that is merged into the stored user
                // before the dashboard opens. Otherwise the reply is a full User that replaces the
                // stored one before the main screen opens. A reply without data redirects nowhere,
                // and the launch screen stays shown.
                if (Application.isTrainer()) {
                    DoctorItem doctorItem = GSON.fromJson(result, DoctorItem.class);
                    if (doctorItem != null && doctorItem.getData() != null) {
                        User user = UserInstance.getUser(context);
                        // Relies on the stored user checked at the top of loadUser.
                        user.setDoctor(doctorItem.getData());
                        UserInstance.setUser(user, context);
                        redirect(DashboardActivity.class);
                    }
                } else {
                    User user = GSON.fromJson(result, User.class);
                    if (user != null && user.getData() != null) {
                        UserInstance.setUser(user.getData(), context);
                        redirect(MainActivity.class);
                    }
                }
            }

            @Override
            public void onError(String result) {
                showError(this, result);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                loadUser();
            }
        };

        // The same callbacks serve both endpoints, so the build check here must match the one in
        // onResult.
        if (Application.isTrainer())
            oracle().getCoachProfile(resultInterface);
        else
            oracle().getProfile(resultInterface);
    }

    @Override
    public boolean isLaunchActivity() {
        return true;
    }
}
