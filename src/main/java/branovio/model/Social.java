package branovio.model;

/**
 * Social-network link. The same class carries the list response in data.
 */
public class Social {

    private String social_avatar;
    private String social_title;
    private String social_url;

    private Social[] data;

    public Social[] getData() {
        return data;
    }

    public String getSocial_avatar() {
        return social_avatar;
    }

    public String getSocial_title() {
        return social_title;
    }

    public String getSocial_url() {
        return social_url;
    }
}
