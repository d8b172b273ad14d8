/*
 * Hosts the main tabbed screen for the stored user and passes app-wide update hooks on to the main
 * view. While it exists it listens for the local 'CVActivity.PURCHASED' broadcast, registered in
 * onCreate and removed in onDestroy, and hands that broadcast's extra to the view.
 */
package branovio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.instance.RateInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.AppFooter;
import branovio.model.User;
import branovio.view.MainView;

public class MainActivity extends BaseActivity {

    public MainView mainView;
    public User user;

    @Override
    public void onCreate() {
        user = UserInstance.getUser(this);
        setContentView();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("CVActivity.PURCHASED"));
        RateInstance.checkStatus(user, context);
    }

    @Override
    public View createViewObject() {
        return mainView = new MainView(this);
    }

    @Override
    public void updateBasket() {
        super.updateBasket();
        mainView.updateBasket();
    }

    @Override
    public void updateUser() {
        super.updateUser();
        if (mainView != null) {
            user = UserInstance.getUser(context);
            mainView.recheckUser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cases use request 2033: result code 1 turns the service state on, and 64 refreshes
        // the video tab. RESULT_OK and any other code are ignored here, unlike on the dashboard.
        if (mainView != null && requestCode == 2033 && resultCode == 1)
            setService(true);
        else if (mainView != null && 2033 == requestCode && resultCode == 64) {
            mainView.refresh(AppFooter.FooterItem.VIDEO);
        }
    }

    public void setService(boolean checkStatus) {
        if (mainView != null) {
            mainView.setService(checkStatus);
        }
    }

    @Override
    public void updateMessage() {
        super.updateMessage();
        if (mainView != null)
            mainView.setMessages();
    }

    /**
     * Created with the activity instance, so it already exists when onCreate registers it and is
     * the same object that onDestroy unregisters. Any error while the view handles the purchase is
     * swallowed, including one from a view not yet built.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mainView.bringCoach(intent.getStringExtra("CVActivity.PURCHASED"));
            } catch (Throwable ignored) {
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
