package branovio.model;

/**
 * Shop category. The same class carries the list response in data.
 */
public class Category {

    private String category_id;
    private String category_name;
    private String category_cover;
    private Category[] children;

    private Category[] data;

    /**
     * transient: Gson skips it, so selection is UI-only state.
     */
    private transient boolean selected;

    public Category[] getData() {
        return data;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_cover() {
        return category_cover;
    }

    /**
     * 0 when the response has no children.
     */
    public int getChildrenSize() {
        return children == null ? 0 : children.length;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
