/*
 * Holds a news post's title, brief, poster, share link and creation time, plus a nested Feed in
 * stat that carries the caller's favorite flag. A list response keeps its posts in data.
 */
package branovio.model;

/**
 * A news post. The same class carries the list response in data, the caller's stat (a Feed
 * holding record_favorite) and the body of setFavoriteFeed.
 */
public class Feed {

    private String blog_id;
    private String blog_title;
    private String blog_brief;
    private String blog_poster;
    private String blog_share;
    private Long create_at;

    /**
     * The flag is read as getStat().getRecord_favorite(), and either step can be null when the
     * server sent no stat.
     */
    private Feed stat;
    private Boolean record_favorite;

    private Feed[] data;

    public Feed[] getData() {
        return data;
    }

    public String getBlog_id() {
        return blog_id;
    }

    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
    }

    public String getBlog_title() {
        return blog_title;
    }

    public String getBlog_brief() {
        return blog_brief;
    }

    public String getBlog_poster() {
        return blog_poster;
    }

    public String getBlog_share() {
        return blog_share;
    }

    public Long getCreate_at() {
        return create_at;
    }

    public Feed getStat() {
        return stat;
    }

    public void setStat(Feed stat) {
        this.stat = stat;
    }

    public Boolean getRecord_favorite() {
        return record_favorite;
    }

    /**
     * Boxed, so an unset flag stays null rather than false.
     */
    public void setRecord_favorite(Boolean record_favorite) {
        this.record_favorite = record_favorite;
    }
}
