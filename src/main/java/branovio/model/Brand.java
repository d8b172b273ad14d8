/*
 * Holds one brand's id, icon and name, plus a data array for list replies and a client-side
 * selection flag.
 */
package branovio.model;

public class Brand {

    private String brand_id;//brand_id string
    private String brand_icon;//brand_icon string
    private String brand_name;//brand_name string

    private Brand[] data;

    /**
     * Transient, so Java serialization and Gson's default settings skip it; it starts false on
     * every parsed object and is set only through setSelected.
     */
    private transient boolean selected;

    public Brand[] getData() {
        return data;
    }

    public void setData(Brand[] data) {
        this.data = data;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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
}
