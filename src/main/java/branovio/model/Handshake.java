/*
 * Holds configuration values: version numbers, an update link and message, delivery cost, a stock
 * quantity limit, several display texts, a support number and subscription pricing. The fields are
 * plain nullable holders read through getters. Product.getProduct_Few takes an instance and
 * subtracts quantity_limit from a product's stock. The data field lets one Handshake wrap another,
 * so the useful values may sit one level down and callers reach them through getData.
 */
package branovio.model;

@SuppressWarnings("unused")
public class Handshake {

    /**
     * This field has the same type as the enclosing class, so a wrapper object and its payload
     * share one class. Nesting can go deeper than one level, and each level is null until it is
     * set.
     */
    private Handshake data;
    private Integer last_version;
    private Integer force_update_from;
    private String update_link;
    private Long delivery_cost;
    /**
     * Product.getProduct_Few reads this: with a stock of 12 and a limit of 5 that method returns
     * 7. If this is null, the subtraction throws and that method falls back to the raw stock.
     */
    private Long quantity_limit;
    private String update_message;
    private String intro_message;
    private String rules_message;
    private String about_message;
    private String about_link;
    private String support_number;
    private String inbox_message;
    private String share_text;
    private String subscription_message;
    /**
     * Boxed numbers here stay null when a value is absent, so unboxing one without a null check
     * throws NullPointerException.
     */
    private Double subscription_sell_price;

    public Long getDelivery_cost() {
        return delivery_cost;
    }

    public void setDelivery_cost(Long delivery_cost) {
        this.delivery_cost = delivery_cost;
    }

    public Long getQuantity_limit() {
        return quantity_limit;
    }

    public void setQuantity_limit(Long quantity_limit) {
        this.quantity_limit = quantity_limit;
    }

    public Double getSubscription_sell_price() {
        return subscription_sell_price;
    }

    public void setSubscription_sell_price(Double subscription_sell_price) {
        this.subscription_sell_price = subscription_sell_price;
    }

    public String getSubscription_message() {
        return subscription_message;
    }

    public void setSubscription_message(String subscription_message) {
        this.subscription_message = subscription_message;
    }

    public String getIntro_message() {
        return intro_message;
    }

    public void setIntro_message(String intro_message) {
        this.intro_message = intro_message;
    }

    public String getRules_message() {
        return rules_message;
    }

    public void setRules_message(String rules_message) {
        this.rules_message = rules_message;
    }

    public String getAbout_message() {
        return about_message;
    }

    public void setAbout_message(String about_message) {
        this.about_message = about_message;
    }

    public String getAbout_link() {
        return about_link;
    }

    public void setAbout_link(String about_link) {
        this.about_link = about_link;
    }

    public String getSupport_number() {
        return support_number;
    }

    public void setSupport_number(String support_number) {
        this.support_number = support_number;
    }

    public String getInbox_message() {
        return inbox_message;
    }

    public void setInbox_message(String inbox_message) {
        this.inbox_message = inbox_message;
    }

    public Handshake getData() {
        return data;
    }

    public void setData(Handshake data) {
        this.data = data;
    }

    public Integer getLast_version() {
        return last_version;
    }

    public void setLast_version(Integer last_version) {
        this.last_version = last_version;
    }

    public Integer getForce_update_from() {
        return force_update_from;
    }

    public void setForce_update_from(Integer force_update_from) {
        this.force_update_from = force_update_from;
    }

    public String getUpdate_message() {
        return update_message;
    }

    public void setUpdate_message(String update_message) {
        this.update_message = update_message;
    }

    public String getUpdate_link() {
        return update_link;
    }

    public void setUpdate_link(String update_link) {
        this.update_link = update_link;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }
}
