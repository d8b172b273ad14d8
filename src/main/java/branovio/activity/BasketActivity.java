/*
 * Shows the basket and turns it into a payment request. submitOrder builds product id and quantity
 * pairs from the view's products, using counts held by BasketInstance. It adds the view's current
 * address and payment type 3, then sends the request with createPayment. When the response parses,
 * the payment is stored in AppInstance with a description and type, and PaymentActivity opens.
 * Basket and user updates from BaseActivity are passed on to the view.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;

import branovio.instance.AppInstance;
import branovio.instance.BasketInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Payment;
import branovio.model.PaymentItem;
import branovio.model.Product;
import branovio.view.BasketView;

import java.util.ArrayList;
import java.util.List;

public class BasketActivity extends BaseActivity {

    private BasketView basketView;


    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        return basketView = new BasketView(this);
    }

    @Override
    public void updateBasket() {
        super.updateBasket();
        basketView.updateBasket();
    }

    @Override
    public void updateUser() {
        super.updateUser();
        basketView.updateUser(true);
    }

    public void submitOrder() {
        List<Product> products = new ArrayList<>();
        // Null entries and entries whose count is zero or less are skipped; for counts A=2 and
        // B=0, only A is sent, with quantity 2.
        for (Product item : basketView.products) {
            if (item != null) {
                int count = BasketInstance.getInstance().getCounter(item);
                if (count > 0) {
                    // A fresh Product carrying only the id and quantity, so Gson, which leaves out
                    // null fields by default, writes just those two fields.
                    Product product = new Product();
                    product.setProduct_id(item.getProduct_id());
                    product.setProduct_quantity(count);
                    products.add(product);
                }
            }
        }
        final Payment payment = new Payment();
        // The list is serialized to JSON text and parsed back into a JSON tree that forms the
        // payment detail.
        payment.setPayment_detail(JsonParser.parseString(GSON.toJson(products)));
        payment.setAddress(basketView.currentAddress);
        payment.setPayment_type(3);
        context.oracle().createPayment(new ResultInterface() {
            @Override
            public void onBefore() {
                basketView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                basketView.setRefreshing(false);
                PaymentItem item = BaseActivity.GSON.fromJson(response, PaymentItem.class);
                if (item != null) {
                    // A response without data still gets an empty Payment, so the description and
                    // type can be set and the redirect still happens.
                    if (item.getData() == null)
                        item.setData(new Payment());
                    item.getData().setPayment_description("خرید از فروشگاه نمونه");
                    // The type is copied from the request payment, so it is 3 here.
                    item.getData().setPayment_type(payment.getPayment_type());

                    AppInstance.getInstance().setPayment(item.getData());
                    AppInstance.getInstance().setPaymentType(3);
                    context.redirect(PaymentActivity.class);
                }
            }

            @Override
            public void onError(String message) {
                basketView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                basketView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                submitOrder();
            }
        }, payment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 2033 and result code 64 closes the basket; every other
        // result leaves it open.
        if (requestCode == 2033 && resultCode == 64) {
            finish();
        }
    }
}
