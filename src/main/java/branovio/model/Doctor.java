/*
 * Holds a coach's profile text, media links, figures and linked data in plain fields read through
 * getters. Setters exist only for the id, push id, availability, views and unread count. A list
 * response nests further Doctor objects in data, each read the same way, while categories and
 * history link a doctor to CoachCategory and History.
 */
package branovio.model;

/**
 * A doctor (coach). The same class carries the list response in data and is the request body of
 * getCoach, getMyPackages and doctor/edit, so every field is boxed and only the set ones are sent.
 */
public class Doctor {

    private String doctor_id;
    private String doctor_name;
    private String doctor_brief;
    private String doctor_description;
    private String doctor_clinic;
    private String doctor_avatar;
    private String doctor_poster;
    /**
     * Link of the portfolio page shown in a WebView.
     */
    private String doctor_cv;
    private String doctor_pushId;

    /**
     * Boxed like the counts below, so each is null when the server left it out and must be checked
     * before it is unboxed into a primitive.
     */
    private Float doctor_rate;
    private Boolean doctor_availability;
    private Long doctor_views;
    private Long doctor_patients;
    private Long doctor_sells;
    private Long doctor_score;
    private Long doctor_wallet;
    private Long doctor_income;
    private Integer unreadMessages;
    private Long latest_activity;

    private CoachCategory[] categories;
    /**
     * The caller's consultation with this doctor, when there is one.
     */
    private History history;

    /**
     * The doctors of a list response; the fields above belong to the wrapper object itself, not to
     * the entries listed here.
     */
    private Doctor[] data;

    /**
     * Returns the stored array itself, so a caller that edits its entries edits this object's
     * list.
     */
    public Doctor[] getData() {
        return data;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    /**
     * An object carrying only an id sends only that id, which is how a single coach is named in a
     * request body.
     */
    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public String getDoctor_brief() {
        return doctor_brief;
    }

    public String getDoctor_description() {
        return doctor_description;
    }

    public String getDoctor_clinic() {
        return doctor_clinic;
    }

    public String getDoctor_avatar() {
        return doctor_avatar;
    }

    public String getDoctor_poster() {
        return doctor_poster;
    }

    public String getDoctor_cv() {
        return doctor_cv;
    }

    public void setDoctor_pushId(String doctor_pushId) {
        this.doctor_pushId = doctor_pushId;
    }

    public Float getDoctor_rate() {
        return doctor_rate;
    }

    /**
     * May be null as well as false; using the result directly in an if throws when the field was
     * absent.
     */
    public Boolean getDoctor_availability() {
        return doctor_availability;
    }

    public void setDoctor_availability(Boolean doctor_availability) {
        this.doctor_availability = doctor_availability;
    }

    public Long getDoctor_views() {
        return doctor_views;
    }

    public void setDoctor_views(Long doctor_views) {
        this.doctor_views = doctor_views;
    }

    public Long getDoctor_patients() {
        return doctor_patients;
    }

    public Long getDoctor_sells() {
        return doctor_sells;
    }

    public Long getDoctor_score() {
        return doctor_score;
    }

    public Long getDoctor_wallet() {
        return doctor_wallet;
    }

    public Long getDoctor_income() {
        return doctor_income;
    }

    public Integer getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Integer unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public Long getLatest_activity() {
        return latest_activity;
    }

    public CoachCategory[] getCategories() {
        return categories;
    }

    public History getHistory() {
        return history;
    }
}
