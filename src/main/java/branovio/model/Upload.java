package branovio.model;

/**
 * Upload response: data is the link of the stored file.
 */
public class Upload {

    private String data;

    public String getData() {
        return data;
    }
}
