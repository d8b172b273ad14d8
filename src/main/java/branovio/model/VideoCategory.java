/*
 * Holds one category's display and metadata fields, with an optional array of categories in data.
 * Every getter and setter only stores or returns a reference, with no checks or copies.
 */
package branovio.model;

@SuppressWarnings("unused")
public class VideoCategory {

    /**
     * Lets one VideoCategory serve as a container for a list of categories.
     */
    private VideoCategory[] data;
    public VideoCategory[] getData() {
        return data;
    }
    public void setData(VideoCategory[] data) {
        this.data = data;
    }

    private String category_id;
    public String getCategory_id() {
        return category_id;
    }
    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    private String category_name;
    public String getCategory_name() {
        return category_name;
    }
    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * Stored as a plain string; its format is not checked here.
     */
    private String category_color;
    public String getCategory_color() {
        return category_color;
    }
    public void setCategory_color(String category_color) {
        this.category_color = category_color;
    }

    /**
     * Values for category_style; nothing in this class checks the value, so any Integer, or null,
     * can be stored.
     */
    public static final int NORMAL = 0;
    public static final int STORY = 1;
    private Integer category_style;
    public Integer getCategory_style() {
        return category_style;
    }
    public void setCategory_style(Integer category_style) {
        this.category_style = category_style;
    }

    private String category_icon;
    public String getCategory_icon() {
        return category_icon;
    }
    public void setCategory_icon(String category_icon) {
        this.category_icon = category_icon;
    }

    private String category_poster;
    public String getCategory_poster() {
        return category_poster;
    }
    public void setCategory_poster(String category_poster) {
        this.category_poster = category_poster;
    }

    private String category_cover;
    public String getCategory_cover() {
        return category_cover;
    }
    public void setCategory_cover(String category_cover) {
        this.category_cover = category_cover;
    }

    /**
     * A boxed Long, so it is null until set rather than zero.
     */
    private Long category_views;
    public Long getCategory_views() {
        return category_views;
    }
    public void setCategory_views(Long category_views) {
        this.category_views = category_views;
    }

    private String category_brief;
    public String getCategory_brief() {
        return category_brief;
    }
    public void setCategory_brief(String category_brief) {
        this.category_brief = category_brief;
    }

    /**
     * The tags array is stored and returned as the same reference, so changing it through the
     * getter changes this category.
     */
    private String[] category_tags;
    public String[] getCategory_tags() {
        return category_tags;
    }
    public void setCategory_tags(String[] category_tags) {
        this.category_tags = category_tags;
    }

    private String category_description;
    public String getCategory_description() {
        return category_description;
    }
    public void setCategory_description(String category_description) {
        this.category_description = category_description;
    }

    /**
     * The no-argument constructor leaves every field null; the one-argument form below sets only
     * category_name.
     */
    public VideoCategory() {}

    public VideoCategory(String _category_name) {
        this.category_name = _category_name;
    }
}
