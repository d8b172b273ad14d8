/*
 * Shows one coach's details, using the coach held by AppInstance and closing at once if there is
 * none. It builds a TrainerView, then requests fresh coach data through oracle().getCoach, and the
 * response replaces the doctor field before the view refetches. A local purchase broadcast, or a
 * child screen returning RESULT_OK for request 2033, closes the screen.
 */
package branovio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.R;
import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Doctor;
import branovio.model.DoctorItem;
import branovio.view.TrainerView;

public class TrainerActivity extends BaseActivity {

    private TrainerView trainerView;
    public Doctor doctor;

    /**
     * Closes the screen on any broadcast it hears; it is registered at the end of onCreate and
     * removed in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                finish();

            } catch (Throwable e) {
            }
        }
    };

    @Override
    public void onCreate() {

        // Without a coach there is nothing to show, so the screen finishes before any view,
        // request or receiver is set up.
        if ((doctor = AppInstance.getInstance().getCoach()) == null) {

            finish();
            return;
        }

        setFullScreenStatus();
        setStatusColorResource(R.color.fade);

        // The view must exist before sendRequest, because its callbacks call trainerView, which
        // createViewObject assigns.
        setContentView();

        sendRequest();

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("CVActivity.PURCHASED"));
    }

    @Override
    public View createViewObject() {

        return trainerView = new TrainerView(this);
    }

    private void sendRequest() {

        // The request carries a new Doctor holding only the current coach's id.
        Doctor doctor = new Doctor();
        doctor.setDoctor_id(this.doctor.getDoctor_id());

        oracle().getCoach(new ResultInterface() {

            @Override
            public void onBefore() {

                trainerView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {

                DoctorItem result = GSON.fromJson(response, DoctorItem.class);
                if (result == null || result.getData() == null) {
                    // A missing body or missing data is handled like an error with a null message.
                    onError(null);
                    return;
                }

                TrainerActivity.this.doctor = result.getData();

                trainerView.fetch();

                // The refresh indicator stays on for another 1000 ms after the view has been
                // refilled.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        trainerView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {

                trainerView.setRefreshing(false);

                showError(this, message);
            }

            @Override
            public void onConnection() {

                trainerView.setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry() {

                // Retrying reruns the whole method, so the result code is set and the view count
                // is raised again.
                sendRequest();
            }
        }, doctor);

        setResult(64);

        // Raises the local view count by one on whatever doctor object is current once the request
        // has been handed to getCoach.
        this.doctor.setDoctor_views(this.doctor.getDoctor_views() + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 2033 && resultCode == Activity.RESULT_OK) {

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        super.onDestroy();
    }
}
