package branovio.model;

/**
 * Doctor speciality with the doctors in it. The same class carries the list response in data.
 */
public class CoachCategory {

    private String category_id;
    private String category_name;
    private String category_icon;
    private Doctor[] doctors;

    private CoachCategory[] data;

    public CoachCategory[] getData() {
        return data;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_icon() {
        return category_icon;
    }

    public Doctor[] getDoctors() {
        return doctors;
    }
}
