/*
 * Describes one promotional banner: its text fields, poster, icon and cover images, a numeric type
 * matched against the TYPE_ constants, and an optional linked brand or product. Brand icon and
 * name appear both as flat strings and inside the nested Brand object, and the two are not kept in
 * sync by this class. The data array lets the same type wrap a list of banners.
 */
package branovio.model;

public class Banner {

    /**
     * Values compared against banner_type. Because banner_type is a boxed Integer, a comparison
     * with == against these constants unboxes it and needs a null check first.
     */
    public static final int TYPE_SHOP = 0;
    public static final int TYPE_DOCTOR = 1;
    public static final int TYPE_INTRO = 2;

    private String banner_id;//067b19ea-d32b-4f75-8a1d-33400f1d9070
    private String banner_title;//banner_title string
    private String banner_description;//banner_description string
    /**
     * Boxed so that a missing type stays null instead of defaulting to 0, which would read as
     * TYPE_SHOP.
     */
    private Integer banner_type;//banner_type number
    private String banner_brief;//banner_brief string
    private String banner_poster;
    private String banner_icon;
    private String banner_cover;

    /**
     * Kept apart from the nested brand field; the getters return whichever one was filled and
     * never fall back to the other.
     */
    private String brand_icon;
    private String brand_name;

    private Brand brand;
    private Product product;

    /**
     * Set only when this object wraps a list of banners; a single banner leaves it null.
     */
    private Banner[] data;

    public Banner[] getData() {
        return data;
    }

    public void setData(Banner[] data) {
        this.data = data;
    }


    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public void setBanner_title(String banner_title) {
        this.banner_title = banner_title;
    }

    public String getBanner_description() {
        return banner_description;
    }

    public void setBanner_description(String banner_description) {
        this.banner_description = banner_description;
    }

    public Integer getBanner_type() {
        return banner_type;
    }

    public void setBanner_type(Integer banner_type) {
        this.banner_type = banner_type;
    }

    public String getBanner_brief() {
        return banner_brief;
    }

    public void setBanner_brief(String banner_brief) {
        this.banner_brief = banner_brief;
    }

    public String getBanner_poster() {
        return banner_poster;
    }

    public void setBanner_poster(String banner_poster) {
        this.banner_poster = banner_poster;
    }

    public String getBanner_icon() {
        return banner_icon;
    }

    public void setBanner_icon(String banner_icon) {
        this.banner_icon = banner_icon;
    }

    public String getBanner_cover() {
        return banner_cover;
    }

    public void setBanner_cover(String banner_cover) {
        this.banner_cover = banner_cover;
    }

    public String getBrand_icon() {
        return brand_icon;
    }

    public void setBrand_icon(String brand_icon) {
        this.brand_icon = brand_icon;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
