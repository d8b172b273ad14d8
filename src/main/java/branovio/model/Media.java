/*
 * Describes one image or media item (address, link, caption, position index, quality) and can wrap
 * another Media in data, so an outer object and its payload use the same class.
 */
package branovio.model;

@SuppressWarnings("unused")
public class Media {

    private String image_address;
    private String image_link;
    private String image_caption;
    /**
     * This is a primitive int, so when it is never set it reads as 0 rather than null. That
     * default cannot be told apart from a real index of 0.
     */
    private int image_index;
    private Media data;
    private String link;
    private String quality;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public Media getData() {
        return data;
    }

    public void setData(Media data) {
        this.data = data;
    }

    public String getImage_address() {
        return image_address;
    }

    public void setImage_address(String image_address) {
        this.image_address = image_address;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    public int getImage_index() {
        return image_index;
    }

    public void setImage_index(int image_index) {
        this.image_index = image_index;
    }

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }
}
