/*
 * Shows one product taken from AppInstance and replaces it with the full server copy as soon as
 * the screen opens. The reply is stored both in the field and back in AppInstance before the view
 * refetches. Favorite toggles update the product's local stat and send a BaseActivity.BASKET local
 * broadcast. Basket updates are passed on to the view.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.R;
import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Filter;
import branovio.model.Product;
import branovio.model.ProductItem;
import branovio.view.ProductView;

public class ProductActivity extends BaseActivity {

    public Product product;

    private ProductView productView;

    @Override
    public void onCreate() {
        this.product = AppInstance.getInstance().getProduct();
        if (this.product == null) {
            finish();
            return;
        }

        setFullScreenStatus();
        // A transparent status bar is used when invertStatusBarTextColor returns true, and the
        // fade color otherwise.
        if (invertStatusBarTextColor()) {
            setStatusColorResource(R.color.transparent);
        } else {
            setStatusColorResource(R.color.fade);
        }
        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        this.productView = new ProductView(this);
        return productView;
    }

    @Override
    public void updateBasket() {
        super.updateBasket();

        // After the base class handles the basket change, the view refreshes its own basket
        // display.
        this.productView.updateBasket();
    }

    private void sendRequest() {
        Filter filter = new Filter();
        filter.setProduct_id(this.product.getProduct_id());
        oracle().getProduct(new ResultInterface() {
            @Override
            public void onBefore() {
                productView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                ProductItem item = GSON.fromJson(result, ProductItem.class);
                // The full product replaces both AppInstance's copy and the field before the view
                // reads it in fetch.
                AppInstance.getInstance().setProduct(item.getData());
                product = item.getData();
                productView.fetch();

                // The refresh indicator is hidden one second after the result is shown.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        productView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                productView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                productView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        }, filter);
    }

    public void setToFavorite(final Product product) {
        Product filter = new Product();
        // The request filter carries only the product id.
        filter.setProduct_id(product.getProduct_id());

        context.oracle().setFavoriteProduct(new ResultInterface() {
            @Override
            public void onBefore() {
                productView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                productView.setRefreshing(false);

                // Here product is the method parameter, not the field, so the stat of the passed
                // product changes. A null or false flag becomes true, and true becomes false.
                if (product.getStat() == null) product.setStat(new Product());
                product.getStat().setRecord_favorite(
                        product.getStat().getRecord_favorite() == null ||
                                !product.getStat().getRecord_favorite()
                );

                // The BaseActivity.BASKET broadcast is sent after the flag changes, so basket
                // listeners see the new favorite state.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.sendBroadcast(new Intent("BaseActivity.BASKET"));
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                productView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                productView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retry repeats the request for the same product.
                setToFavorite(product);
            }
        }, filter);
    }
}
