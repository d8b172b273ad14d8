package branovio.model;

/**
 * Response wrapper holding a single Video in data.
 */
public class VideoItem {

    private Video data;

    public Video getData() {
        return data;
    }
}
