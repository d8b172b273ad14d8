/*
 * Hosts the dashboard screen for a stored user and closes at once when no user is stored. Results
 * for request code 2033 and the update hooks are passed to the dashboard view, which then
 * refreshes, turns its service state on, or rechecks the coach or chats footer tab.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.AppFooter;
import branovio.model.User;
import branovio.view.DashboardView;

public class DashboardActivity extends BaseActivity {

    public DashboardView doctorView;
    public User user;
    @Override
    public void onCreate() {
        user = UserInstance.getUser(context);
        if (user == null) {
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return doctorView = new DashboardView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2033 with RESULT_OK refreshes the view, and the same request with result code 1
        // turns the service state on. Any other code, or a result that arrives before the view
        // exists, is ignored.
        if (doctorView != null && requestCode == 2033 && resultCode == RESULT_OK)
            doctorView.refresh();
        else if (doctorView != null && requestCode == 2033 && resultCode == 1)
            setService(true);
    }

    public void setService(boolean checkStatus) {
        if(doctorView != null){
            doctorView.setService(checkStatus);
        }
    }

    @Override
    public void updateUser() {
        super.updateUser();
        user = UserInstance.getUser(context);
        if (doctorView!=null)
            doctorView.recheckUser(AppFooter.FooterItem.COACH);
    }

    @Override
    public void updateMessage() {
        super.updateMessage();
        if (doctorView!=null)
            doctorView.recheckUser(AppFooter.FooterItem.CHATS);
    }
}
