/*
 * Describes one feed category: its UUID id, name, color, images, view count, tags, description,
 * priority and an optional parent of the same type, which can nest categories. The data array lets
 * the same type wrap a list of categories. The name-only constructor builds a category with just a
 * label and every other field null.
 */
package branovio.model;

import java.util.UUID;

public class FeedCategory {

    /**
     * Typed as UUID rather than String, so any reader must turn the incoming text into a UUID, and
     * a value that is not in UUID form cannot be held here.
     */
    private UUID category_id;
    private String category_name;
    private String category_color;
    private String category_icon;
    private String category_poster;
    private String category_cover;
    private Long category_views;
    private String category_brief;
    private String[] category_tags;
    private String category_description;
    private Integer priority;
    /**
     * Points to another FeedCategory; a top-level category leaves it null.
     */
    private FeedCategory parent;

    private FeedCategory[] data;

    public FeedCategory(String category_name) {
        this.category_name = category_name;
    }

    public FeedCategory() {
    }

    public FeedCategory[] getData() {
        return data;
    }

    public void setData(FeedCategory[] data) {
        this.data = data;
    }

    public UUID getCategory_id() {
        return category_id;
    }

    public void setCategory_id(UUID category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * Falls back to "#000000" when no color was given, so callers always get a color string. The
     * stored field itself stays null, and a color that is set but empty is returned as it is.
     */
    public String getCategory_color() {
        return category_color == null ? "#000000" : category_color;
    }

    public void setCategory_color(String category_color) {
        this.category_color = category_color;
    }

    public String getCategory_icon() {
        return category_icon;
    }

    public void setCategory_icon(String category_icon) {
        this.category_icon = category_icon;
    }

    public String getCategory_poster() {
        return category_poster;
    }

    public void setCategory_poster(String category_poster) {
        this.category_poster = category_poster;
    }

    public String getCategory_cover() {
        return category_cover;
    }

    public void setCategory_cover(String category_cover) {
        this.category_cover = category_cover;
    }

    public Long getCategory_views() {
        return category_views;
    }

    public void setCategory_views(Long category_views) {
        this.category_views = category_views;
    }

    public String getCategory_brief() {
        return category_brief;
    }

    public void setCategory_brief(String category_brief) {
        this.category_brief = category_brief;
    }

    public String[] getCategory_tags() {
        return category_tags;
    }

    public void setCategory_tags(String[] category_tags) {
        this.category_tags = category_tags;
    }

    public String getCategory_description() {
        return category_description;
    }

    public void setCategory_description(String category_description) {
        this.category_description = category_description;
    }

    /**
     * Boxed, so a category without a priority keeps null, which callers must handle before
     * comparing or sorting.
     */
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public FeedCategory getParent() {
        return parent;
    }

    public void setParent(FeedCategory parent) {
        this.parent = parent;
    }
}
