package branovio.model;

/**
 * One entry of res/raw/provinces; its ID is what City.ProvincesID points to.
 */
public class Province {
    private int ID;
    private String Title;

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }
}
