/*
 * Models a payment or order record (amount, type, state, addresses, linked products and a raw JSON
 * detail), and it can carry an array of Payments in data. Its main logic produces the description
 * text. getPayment_description chooses between a record message, a basket summary that
 * compileBasket builds from payment_detail, and the stored description. compileBasket in turn uses
 * getAddressText for the delivery address. The type constants give the numbers stored in
 * payment_type.
 */
package branovio.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import branovio.Application;

@SuppressWarnings("unused")
public class Payment {

    private String record_message;
    private Float record_benefit;
    private Integer record_quantity;
    private Integer record_type;
    private Address address;
    private Address payment_address;
    private String doctor_id;
    /**
     * This is kept as a raw Gson JsonElement so its shape can vary; compileBasket expects it to be
     * a JSON array of product objects.
     */
    private JsonElement payment_detail;
    private Payment[] data;
    private Long create_at;
    private String payment_tag;
    private Double payment_amount;
    private Integer payment_type;
    private String payment_url;
    private Integer order_state;
    private String subPackage_id;
    private String payment_description;
    private Product[] products;

    public static final int TYPE_CHARGE = 0;
    public static final int TYPE_BUY_DOCTOR = 1;
    public static final int TYPE_BUY_SUBSCRIPTION = 2;
    public static final int TYPE_BUY_PRODUCT = 3;

    /**
     * TYPE_PACKAGE is defined as TYPE_CHARGE, so both are 0. TYPE_PRODUCT is 1, the same number as
     * TYPE_BUY_DOCTOR, so comparisons with payment_type treat each pair alike.
     */
    public static final int TYPE_PACKAGE = TYPE_CHARGE;
    public static final int TYPE_PRODUCT = 1;

    public Integer getOrder_state() {
        return order_state;
    }

    public void setOrder_state(Integer order_state) {
        this.order_state = order_state;
    }

    public String getRecord_message() {
        return record_message;
    }

    public void setRecord_message(String record_message) {
        this.record_message = record_message;
    }

    public Float getRecord_benefit() {
        return record_benefit;
    }

    public void setRecord_benefit(Float record_benefit) {
        this.record_benefit = record_benefit;
    }

    public Integer getRecord_quantity() {
        return record_quantity;
    }

    public void setRecord_quantity(Integer record_quantity) {
        this.record_quantity = record_quantity;
    }

    public Integer getRecord_type() {
        return record_type;
    }

    public void setRecord_type(Integer record_type) {
        this.record_type = record_type;
    }

    public Address getPayment_address() {
        return payment_address;
    }

    public void setPayment_address(Address payment_address) {
        this.payment_address = payment_address;
    }

    public String getSubPackage_id() {
        return subPackage_id;
    }

    public void setSubPackage_id(String subPackage_id) {
        this.subPackage_id = subPackage_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public JsonElement getPayment_detail() {
        return payment_detail;
    }

    public void setPayment_detail(JsonElement payment_detail) {
        this.payment_detail = payment_detail;
    }

    public Payment[] getData() {
        return data;
    }

    public void setData(Payment[] data) {
        this.data = data;
    }

    public Long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Long create_at) {
        this.create_at = create_at;
    }

    public Double getPayment_amount() {
        return payment_amount;
    }

    public void setPayment_amount(Double payment_amount) {
        this.payment_amount = payment_amount;
    }

    public Integer getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(Integer payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    /**
     * Chooses the text in this order. When Application.isTrainer() is true, it returns
     * record_message whatever the type. Otherwise, a product purchase (type 3) with a non-null
     * payment_detail gets the generated basket summary. Anything else gets the stored
     * payment_description.
     */
    public String getPayment_description() {
        if (Application.isTrainer()) return record_message;
        // payment_type is checked for null first because comparing a null Integer with an int
        // unboxes it and throws NullPointerException.
        if (payment_type != null && payment_type == TYPE_BUY_PRODUCT && payment_detail != null)
            return compileBasket();
        else return payment_description;
    }

    /**
     * Builds a Persian summary that starts with a heading line and adds one line per element of
     * payment_detail, each parsed into a Product with Application.GSON. Two items give lines such
     * as "Title ( 2 عدد )". getAsJsonArray throws IllegalStateException if payment_detail is not
     * an array, and this method does not catch it.
     */
    private String compileBasket() {
        StringBuilder text = new StringBuilder("\n" + "اقلام خرید:");
        JsonArray array = this.payment_detail.getAsJsonArray();
        for (JsonElement item : array) {
            Product product = Application.GSON.fromJson(item, Product.class);
            text.append("\n").append(product.getProduct_title()).append(" ( ").append(product.getProduct_quantity()).append(" عدد ").append(")");
        }
        // The delivery address block is added only when payment_address exists, so the "-"
        // fallback of getAddressText never appears in this text.
        if (payment_address != null) {
            text.append("\n\n").append("آدرس تحویل:").append("\n").append(getAddressText());
        }
        return text.toString();
    }

    public void setPayment_description(String payment_description) {
        this.payment_description = payment_description;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public String getPayment_tag() {
        return payment_tag;
    }

    public void setPayment_tag(String payment_tag) {
        this.payment_tag = payment_tag;
    }

    public Product[] getProducts() {
        return products;
    }

    public void setProducts(Product[] products) {
        this.products = products;
    }

    public String getAddressText() {
        return payment_address != null ? payment_address.getAddress_description() : "-";
    }

    /**
     * Returns the same fixed Persian label for every payment; order_state is not consulted.
     */
    public String getStatus_text() {
        return "ثبت شده";
    }
}
