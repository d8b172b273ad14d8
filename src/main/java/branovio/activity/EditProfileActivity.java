/*
 * Hosts the profile editor for a signed-in user and sends the edited profile to the server. A
 * successful reply replaces the stored user, broadcasts a local update and closes the screen.
 * Errors turn the spinner off and leave the form open.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.User;
import branovio.view.EditProfileView;

public class EditProfileActivity extends BaseActivity {

    private EditProfileView editProfileView;

    @Override
    public void onCreate() {
        if (UserInstance.isEmpty(this)){
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return editProfileView = new EditProfileView(this);
    }

    /**
     * Sends editProfileView.user as it stands at the moment of the call, so a retry resends
     * whatever the form holds then.
     */
    public void updateProfile() {
        context.oracle().setProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                editProfileView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // The stored user is replaced only when the reply parses and has data. The
                // broadcast, toast and finish still follow on every successful reply, and the
                // spinner is left on because the screen closes.
                User user = GSON.fromJson(result, User.class);
                if (user != null && user.getData()!=null)
                    UserInstance.setUser(user.getData(), context);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                toast("پروفایل با موفقیت تغییر یافت");
                finish();
            }

            @Override
            public void onError(String result) {
                editProfileView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                editProfileView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                updateProfile();
            }
        }, editProfileView.user);
    }
}
