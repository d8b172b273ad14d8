/*
 * Wraps a single Payment under data, the single-item counterpart of Payment's own data array.
 */
package branovio.model;

@SuppressWarnings("unused")
public class PaymentItem {

    private Payment data;

    public Payment getData() {
        return data;
    }

    public void setData(Payment data) {
        this.data = data;
    }
}
