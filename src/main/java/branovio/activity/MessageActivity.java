/*
 * Shows the inbox and marks it read. Loading the inbox fetches the messages, then asks the server
 * to mark all as read, and on that reply zeroes the stored unread count. Leaving through finish
 * broadcasts a local update, and a user update reloads the inbox.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.Application;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Filter;
import branovio.model.Message;
import branovio.model.User;
import branovio.view.MessageView;

public class MessageActivity extends BaseActivity {

    private MessageView messageView;

    @Override
    public void onCreate() {
        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        return messageView = new MessageView(this);
    }

    private void sendRequest() {
        // A new Filter with nothing set is sent with the inbox request.
        Filter filter = new Filter();
        ResultInterface result = new ResultInterface() {
            @Override
            public void onBefore() {
                messageView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Message message = GSON.fromJson(result, Message.class);
                if (message != null && message.getData() != null && message.getData() != null)
                    messageView.fetch(message.getData());

                // readAll runs after every successful reply, even one without data. The spinner
                // stays on for another second after the list is filled.
                readAll();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                showError(this, result);
                messageView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                messageView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        };

        oracle().getInbox(result, filter);
    }

    private void readAll() {
        oracle().readAllMessage(new ResultClass() {
            @Override
            public void onResult(String result) {
                super.onResult(result);
                User user = UserInstance.getUser(context);
                // A trainer build keeps the unread count on the doctor record, any other build on
                // the user itself. The changed user is then stored again.
                if (Application.isTrainer())
                    user.getDoctor().setUnreadMessages(0);
                else
                    user.setUnreadMessages(0);
                UserInstance.setUser(user, context);
            }
        });
    }

    @Override
    public void finish() {
        // Sent before super.finish, so listeners of 'BaseActivity.UPDATE' hear of it on every exit
        // that goes through finish.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
        super.finish();
    }

    @Override
    public void updateUser() {
        super.updateUser();
        // Each user update reloads the inbox, and the reload calls readAll again.
        sendRequest();
    }

}
