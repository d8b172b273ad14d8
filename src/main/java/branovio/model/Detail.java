/*
 * Holds one key/value pair of descriptive info with an index, which stays 0 unless set.
 */
package branovio.model;

public class Detail {
    private int index;
    private String info_key;
    private String info_val;

    /**
     * The first argument becomes info_key; the index is not set here and stays 0.
     */
    public Detail(String car_model, String info_val) {
        this.info_key = car_model;
        this.info_val = info_val;
    }

    public Detail() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getInfo_key() {
        return info_key;
    }

    public void setInfo_key(String info_key) {
        this.info_key = info_key;
    }

    public String getInfo_val() {
        return info_val;
    }

    public void setInfo_val(String info_val) {
        this.info_val = info_val;
    }
}
