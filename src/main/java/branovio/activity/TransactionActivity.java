/*
 * Hosts a TransactionView and refreshes it whenever the base activity reports a user update.
 */
package branovio.activity;

import android.view.View;

import branovio.lib.BaseActivity;
import branovio.view.TransactionView;

public class TransactionActivity extends BaseActivity {

    private TransactionView transactionView;

    @Override
    public void onCreate() {

        setContentView();
    }

    @Override
    public View createViewObject() {

        return transactionView = new TransactionView(this);
    }

    @Override
    public void updateUser() {
        // The base update runs before the view refresh.
        super.updateUser();

        transactionView.refresh();
    }
}
