/*
 * Lists the user's payment transactions. They are loaded once on creation with Filter.full(), and
 * retry repeats the same request.
 */
package branovio.activity;

import android.view.View;

import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Filter;
import branovio.model.Payment;
import branovio.view.OrderListView;

public class OrderListActivity extends BaseActivity {

    private OrderListView listView;

    @Override
    public void onCreate() {
        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        return listView = new OrderListView(this);
    }

    private void sendRequest() {
        oracle().getTransactions(new ResultInterface() {
            @Override
            public void onBefore() {
                listView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Payment payment = GSON.fromJson(result, Payment.class);
                // A reply that fails to parse or has no data leaves the list as it was. Either way
                // the spinner is hidden one second later, while errors and lost connections hide
                // it at once before showing their message.
                if (payment != null && payment.getData() != null)
                    listView.fetch(payment.getData());

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                listView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                listView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // Retry sends the full request again, and onBefore turns the spinner back on.
                sendRequest();
            }
        }, Filter.full());
    }

}
