package branovio.model;

import android.graphics.BitmapFactory;

/**
 * The attachment of a chat post (post_attachment), also the item of the image slider. type is a
 * ChatActivity.FileType name.
 */
public class InternalChat {

    private String type;
    /**
     * Local file of the attachment, on the sender's device or where it was downloaded.
     */
    private String path;
    private String link;
    private String name;
    private int width;
    private int height;

    /**
     * transient: Gson skips it, so selection is slider-only state.
     */
    private transient boolean selected;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reads only the bounds of the image at path, without loading its pixels. A file that is not
     * a readable image leaves both at -1, as BitmapFactory reports them.
     */
    public void setDimen(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
