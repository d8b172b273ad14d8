/*
 * Shows an AddressView in add or review mode and sends the create, update and delete requests for
 * an address. The mode comes from AppInstance, and the activity finishes before any view exists
 * when there is no mode or UserInstance reports empty. Each request's callback switches the view's
 * refreshing state. On success it broadcasts the local "BaseActivity.UPDATE" intent and then asks
 * the view to update. onRetry repeats the same call with the same address.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Address;
import branovio.view.AddressView;

public class AddressActivity extends BaseActivity {

    /**
     * Assigned only in createViewObject; every callback below uses it, so saveAddress and
     * removeAddress rely on the content view having been created.
     */
    public AddressView addressView;
    public Type type;

    public enum Type {
        ADD, REVIEW
    }

    @Override
    public void onCreate() {
        type = AppInstance.getInstance().getAddressType();
        if (type == null || UserInstance.isEmpty(context)) {
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return addressView = new AddressView(this);
    }


    public void saveAddress(final Address address) {
        // One callback serves both branches below, so create and update react to results in the
        // same way.
        ResultInterface callback = new ResultInterface() {
            @Override
            public void onBefore() {
                addressView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                addressView.setRefreshing(false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                addressView.update();
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                addressView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                addressView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                saveAddress(address);
            }
        };
        // A null record id selects createAddress, and any other id selects updateAddress.
        if (address.getRecord_id() == null)
            oracle().createAddress(callback, address);
        else
            oracle().updateAddress(callback, address);
    }

    public void removeAddress(final Address address) {
        oracle().deleteAddress(new ResultInterface() {
            @Override
            public void onBefore() {
                addressView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                addressView.setRefreshing(false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                addressView.update();
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                addressView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                addressView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                removeAddress(address);
            }
        }, address);
    }
}
