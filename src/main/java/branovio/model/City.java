/*
 * Holds one city with its id, owning province id and title; isTehran returns true only when both
 * ids equal 1.
 */
package branovio.model;

public class City {
    /**
     * The capitalized field names are kept as they are, so code that maps by field name looks for
     * keys spelled exactly ID, ProvincesID and Title.
     */
    private int ID;
    private int ProvincesID;
    private String Title;

    public boolean isTehran() {
        return ID == 1 && ProvincesID == 1;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getProvincesID() {
        return ProvincesID;
    }

    public void setProvincesID(int provincesID) {
        ProvincesID = provincesID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
