package branovio.model;

/**
 * A consultation between a user and a doctor. The same class carries the list response in data.
 */
public class History {

    private String record_id;
    private User user;
    private Doctor doctor;
    /**
     * The latest message of the consultation.
     */
    private Chat record_last;
    /**
     * Time of the latest message, 0 when there is none.
     */
    private Long record_last_stamp;
    private Integer record_unread_doctor;
    private Long record_count;

    private History[] data;

    public History[] getData() {
        return data;
    }

    public String getRecord_id() {
        return record_id;
    }

    public User getUser() {
        return user;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public Chat getRecord_last() {
        return record_last;
    }

    public Long getRecord_last_stamp() {
        return record_last_stamp;
    }

    public Integer getRecord_unread_doctor() {
        return record_unread_doctor;
    }

    public Long getRecord_count() {
        return record_count;
    }
}
