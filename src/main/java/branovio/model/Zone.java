package branovio.model;

/**
 * One entry of res/raw/zones, the districts offered for Tehran.
 */
public class Zone {
    private String Title;

    public String getTitle() {
        return Title;
    }
}
