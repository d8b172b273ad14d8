/*
 * Wraps a single SubscriptionPack under data, a one-field holder whose value stays null until it
 * is set.
 */
package branovio.model;

@SuppressWarnings("unused")
public class SubscriptionPackItem {

    private SubscriptionPack data;

    public SubscriptionPack getData() {
        return data;
    }

    public void setData(SubscriptionPack data) {
        this.data = data;
    }
}
