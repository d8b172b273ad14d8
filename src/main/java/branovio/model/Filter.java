/*
 * Holds the parameters of a list query as one mutable bean with getters and setters: filtering,
 * ordering, paging by offset and limit, search text, parent, product, user, rating and categories.
 * Every field is a boxed type or an array and starts as null, so a caller sets only what it needs
 * and readers must treat null as "not given". The static factory full() is the only place that
 * fills in defaults, presetting a first page of up to 500 records.
 */
package branovio.model;

@SuppressWarnings("unused")
public class Filter {

    private String filter_by;
    private String order_by;
    private String record_id;
    private String post_type;
    /**
     * offset_by and limit_by are Integer rather than int, so an unset page stays null instead of
     * quietly meaning zero.
     */
    private Integer offset_by;
    private Integer limit_by;
    private String search_by;
    private String parent_by;
    private String product_id;
    private String user_id;
    private Integer rate;
    private String rate_text;
    private String sort_by;
    private String[] product_categories;

    public String getSort_by() {
        return sort_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getRate_text() {
        return rate_text;
    }

    public void setRate_text(String rate_text) {
        this.rate_text = rate_text;
    }

    public String getSearch_by() {
        return search_by;
    }

    public void setSearch_by(String search_by) {
        this.search_by = search_by;
    }

    public Integer getLimit_by() {
        return limit_by;
    }

    public void setLimit_by(Integer limit_by) {
        this.limit_by = limit_by;
    }

    public Integer getOffset_by() {
        return offset_by;
    }

    public void setOffset_by(Integer offset_by) {
        this.offset_by = offset_by;
    }

    public String getParent_by() {
        return parent_by;
    }

    public void setParent_by(String parent_by) {
        this.parent_by = parent_by;
    }

    public String getFilter_by() {
        return filter_by;
    }

    public void setFilter_by(String filter_by) {
        this.filter_by = filter_by;
    }

    public String getOrder_by() {
        return order_by;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getPost_type() {
        return post_type;
    }

    /**
     * Returns a new Filter with offset 0 and limit 500, which covers records 0 through 499. All
     * other criteria stay null, so each call gives an independent instance that callers can narrow
     * further.
     */
    public static Filter full() {
        Filter filter = new Filter();
        filter.setOffset_by(0);
        filter.setLimit_by(500);
        return filter;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getProduct_categories.
     */
    public void setProduct_categories(String[] product_categories) {
        this.product_categories = product_categories;
    }

    public String[] getProduct_categories() {
        return product_categories;
    }
}
