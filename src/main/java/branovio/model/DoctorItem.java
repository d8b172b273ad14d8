/*
 * Wraps one Doctor together with a count and a last timestamp. The same Doctor type appears under
 * both doctor and data, and each getter returns only its own field.
 */
package branovio.model;

public class DoctorItem {
    private Doctor doctor;
    /**
     * Boxed Longs, so a missing count or timestamp stays null and must be checked before unboxing.
     */
    private Long record_count;
    private Long record_last_stamp;
    private Doctor data;

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public Long getRecord_count() {
        return record_count;
    }

    public void setRecord_count(Long record_count) {
        this.record_count = record_count;
    }

    public Long getRecord_last_stamp() {
        return record_last_stamp;
    }

    public void setRecord_last_stamp(Long record_last_stamp) {
        this.record_last_stamp = record_last_stamp;
    }

    public Doctor getData() {
        return data;
    }

    public void setData(Doctor data) {
        this.data = data;
    }
}
