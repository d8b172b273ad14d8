/*
 * Models a catalog product: identity, texts, images, prices, stock, counters, categories, brand,
 * rating and a free-form key/value list in product_dict. It can also carry product arrays in data
 * and similar and one nested Product in stat. Beyond getters and setters, three methods derive
 * values. getProduct_Few clamps stock against a Handshake limit. getProduct_information assembles
 * display rows from categories, brand, product_dict and price. getProduct_rate supplies a default
 * rating. The transient selected flag is client-side state that Gson neither reads from JSON nor
 * writes to it.
 */
package branovio.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import branovio.lib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Product {

    private Product[] data;

    private Product stat;
    private Product[] similar;
    /**
     * Expected to be a JSON array of objects, each holding string "key" and "value" members.
     * getProduct_information reads it and swallows any mismatch in its shape.
     */
    private JsonElement product_dict;

    private String product_id;
    private String product_title;
    private String product_brief;
    private String product_description;
    private String product_share;
    private String product_poster;
    private String product_cover;
    private String[] product_slides;
    private String product_code;

    private Integer product_price;
    private Integer product_sell_price;
    private Integer product_discount;
    private Integer product_commission;
    private Integer product_quantity;
    private String product_icon;

    private Boolean product_sale;
    private Long product_views;
    private Long product_favorites;
    private Category[] categories;
    private String[] product_types;
    private String[] product_tags;
    private Brand brand;
    private Boolean record_favorite;
    private Float product_rate;

    /**
     * transient keeps this flag out of Gson's default mapping, so a freshly parsed product starts
     * with false, and the flag never appears in JSON that Gson produces from it.
     */
    private transient boolean selected;

    public Product[] getSimilar() {
        return similar;
    }

    public void setSimilar(Product[] similar) {
        this.similar = similar;
    }

    public JsonElement getProduct_dict() {
        return product_dict;
    }

    public void setProduct_dict(JsonElement product_dict) {
        this.product_dict = product_dict;
    }

    public Product[] getData() {
        return data;
    }

    public void setData(Product[] data) {
        this.data = data;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getProduct_brief() {
        return product_brief;
    }

    public void setProduct_brief(String product_brief) {
        this.product_brief = product_brief;
    }

    public String getProduct_description() {
        return product_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public String getProduct_share() {
        return product_share;
    }

    public void setProduct_share(String product_share) {
        this.product_share = product_share;
    }

    public Integer getProduct_price() {
        return product_price;
    }

    public void setProduct_price(Integer product_price) {
        this.product_price = product_price;
    }

    public Integer getProduct_sell_price() {
        return product_sell_price;
    }

    public void setProduct_sell_price(Integer product_sell_price) {
        this.product_sell_price = product_sell_price;
    }

    public Integer getProduct_discount() {
        return product_discount;
    }

    public void setProduct_discount(Integer product_discount) {
        this.product_discount = product_discount;
    }

    public Integer getProduct_commission() {
        return product_commission;
    }

    public void setProduct_commission(Integer product_commission) {
        this.product_commission = product_commission;
    }

    public Integer getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(Integer product_quantity) {
        this.product_quantity = product_quantity;
    }

    /**
     * Subtracts the Handshake quantity limit from the stock and clamps the result at zero. A stock
     * of 12 with a limit of 5 gives 7; a stock of 3 with a limit of 5 gives 0 rather than -2. The
     * difference is computed as a long (Integer minus Long) and then cast to int. If
     * product_quantity, handshake or its limit is null, the unboxing throws. The catch then prints
     * the stack trace and returns the raw product_quantity, which may itself be null.
     */
    public Integer getProduct_Few(Handshake handshake) {
        try {
            int value = (int) (this.product_quantity - handshake.getQuantity_limit());
            return value < 0 ? 0 : value;
        } catch (Throwable e) {
            e.printStackTrace();
            return this.product_quantity;
        }
    }

    public String getProduct_icon() {
        return product_icon;
    }

    public void setProduct_icon(String product_icon) {
        this.product_icon = product_icon;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getProduct_poster() {
        return product_poster;
    }

    public void setProduct_poster(String product_poster) {
        this.product_poster = product_poster;
    }

    public String getProduct_cover() {
        return product_cover;
    }

    public void setProduct_cover(String product_cover) {
        this.product_cover = product_cover;
    }

    public String[] getProduct_slides() {
        return product_slides;
    }

    public void setProduct_slides(String[] product_slides) {
        this.product_slides = product_slides;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public String[] getProduct_tags() {
        return product_tags;
    }

    public void setProduct_tags(String[] product_tags) {
        this.product_tags = product_tags;
    }

    public String[] getProduct_types() {
        return product_types;
    }

    public void setProduct_types(String[] product_types) {
        this.product_types = product_types;
    }

    public Long getProduct_views() {
        return product_views;
    }

    public void setProduct_views(Long product_views) {
        this.product_views = product_views;
    }

    public Boolean getProduct_sale() {
        return product_sale;
    }

    public void setProduct_sale(Boolean product_sale) {
        this.product_sale = product_sale;
    }

    public Long getProduct_favorites() {
        return product_favorites;
    }

    public void setProduct_favorites(Long product_favorites) {
        this.product_favorites = product_favorites;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    /**
     * Builds rows in a fixed order: category, brand, each product_dict pair, then price. A missing
     * category list or brand shows "-". The try covers only the dict rows. If product_dict is not
     * an array, or an entry lacks "key" or "value", parsing stops at that point. Rows added before
     * the bad entry stay, and the price row is still appended.
     */
    public Detail[] getProduct_information() {
        List<Detail> items = new ArrayList<>();
        items.add(new Detail("دسته بندی", getCategoriesText()));
        items.add(new Detail("برند", this.brand != null ? this.brand.getBrand_name() : "-"));
        try {
            if (this.product_dict != null) {
                JsonArray array = this.product_dict.getAsJsonArray();
                for (JsonElement dict : array) {
                    JsonObject dict_object = dict.getAsJsonObject();
                    items.add(new Detail(dict_object.get("key").getAsString(), dict_object.get("value").getAsString()));
                }
            }
        } catch (Throwable ignored) {
        }
        // The sell price is formatted by BaseActivity.formatPriceStatic and followed by the toman
        // unit label.
        items.add(new Detail("قیمت", BaseActivity.formatPriceStatic(product_sell_price) + " تومان"));
        return items.toArray(new Detail[items.size()]);
    }

    /**
     * Joins category names with ", ", so [A, B] gives "A, B"; a null or empty array gives "-".
     */
    private String getCategoriesText() {
        StringBuilder text = new StringBuilder();
        if (categories != null)
            for (Category category : categories) {
                if (text.length() != 0) text.append(", ");
                text.append(category.getCategory_name());
            }
        if (text.length() == 0) text.append("-");
        return text.toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Product getStat() {
        return stat;
    }

    public void setStat(Product stat) {
        this.stat = stat;
    }

    public Boolean getRecord_favorite() {
        return record_favorite;
    }

    public void setRecord_favorite(Boolean record_favorite) {
        this.record_favorite = record_favorite;
    }

    /**
     * A missing rating reads as 5.0 instead of null, so callers can unbox the result without a
     * check.
     */
    public Float getProduct_rate() {
        return product_rate != null ? product_rate : 5;
    }

    public void setProduct_rate(Float product_rate) {
        this.product_rate = product_rate;
    }
}
