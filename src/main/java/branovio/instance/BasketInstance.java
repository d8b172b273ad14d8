/*
 * Keeps a shopping basket as a map from product to quantity, matching entries by product id rather
 * than by object. After each change it sends a local broadcast with action BaseActivity.BASKET.
 * Adding bumps a quantity or inserts a new entry at 1, and removing lowers it and drops the entry
 * at zero.
 */
package branovio.instance;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branovio.model.Product;

import java.util.HashMap;

public class BasketInstance {
    private static final BasketInstance instance = new BasketInstance();

    /**
     * The Product object stored first for an id stays as the key, and later objects with the same
     * id only change its count.
     */
    private HashMap<Product, Integer> basket = new HashMap<>();

    public static BasketInstance getInstance() {
        return instance;
    }

    public void addToBasket(Product product, Context context) {
        // Products without an id are ignored and send no broadcast.
        if (product.getProduct_id() == null) return;

        Product exists = null;

        // Scans the keys comparing ids instead of calling get(product), so two different Product
        // objects with the same id count as the same item.
        for (Product p : basket.keySet()) {
            if (p != null && p.getProduct_id() != null && p.getProduct_id().equals(product.getProduct_id())) {
                exists = p;
                break;
            }
        }

        if (exists != null) {
            Integer cnt = basket.get(exists);
            // Pre-increment stores the new count, e.g. 2 becomes 3.
            basket.put(exists,  ++cnt);
        } else {
            basket.put(product, 1);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.BASKET"));
    }

    public void removeAllFromBasket(Product product, Context context) {
        if (product.getProduct_id() == null) return;

        Product exists = null;

        for (Product p : basket.keySet()) {
            if (p != null && p.getProduct_id() != null && p.getProduct_id().equals(product.getProduct_id())) {
                exists = p;
                break;
            }
        }

        if (exists != null) {
            // Drops the whole entry whatever its quantity, and nothing is broadcast if the product
            // was not in the basket.
            basket.remove(exists);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.BASKET"));
        }
    }

    public void removeFromBasket(Product product, Context context) {
        if (product.getProduct_id() == null) return;

        Product exists = null;

        for (Product p : basket.keySet()) {
            if (p != null && p.getProduct_id() != null && p.getProduct_id().equals(product.getProduct_id())) {
                exists = p;
                break;
            }
        }

        if (exists != null) {
            Integer cnt = basket.get(exists);
            cnt--;
            // Example: a count of 1 becomes 0 and the entry is removed, so getCounter then reports
            // 0, while a count of 3 is stored as 2.
            if (cnt <= 0)
                basket.remove(exists);
            else
                basket.put(exists,  cnt);


            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.BASKET"));
        }
    }

    /**
     * Returns the live map, so edits made through it skip the broadcast.
     */
    public HashMap<Product, Integer> getBasket() {
        return basket;
    }

    /**
     * Returns the quantity for the matching id, or 0 when the product is absent or the given
     * product has no id.
     */
    public int getCounter(Product product) {
        int cnt = 0;

        for (Product p : basket.keySet()) {
            if (p != null && p.getProduct_id() != null && p.getProduct_id().equals(product.getProduct_id())) {
                return basket.get(p);
            }
        }

        return cnt;
    }

    public int getAll() {
        int cnt = 0;

        for (Product p : basket.keySet()) {
            if (p != null && p.getProduct_id() != null) {
                cnt += basket.get(p);
            }
        }

        return cnt;
    }

    /**
     * Adds quantity times sell price for each entry, e.g. 2 at 3.50 plus 1 at 1.00 gives 8.0.
     */
    public double getSum() {
        double sum = 0;

        for (Product p : basket.keySet()) {
            if (p != null && p.getProduct_id() != null) {
                int cnt = basket.get(p);
                sum += cnt * p.getProduct_sell_price().doubleValue();
            }
        }

        return sum;
    }

    public void clear(Context context) {
        basket.clear();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.BASKET"));
    }
}
