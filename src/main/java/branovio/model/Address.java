/*
 * Holds one saved address: its ids, title, free-text description, coordinates and the province,
 * city and zone it belongs to. The same type also carries a list of addresses in its data array,
 * so one class serves both a single address and a list reply.
 */
package branovio.model;

public class Address {

    private String record_id;//000000922
    private String address_code;//000000922
    private String address_title;
    private Province record_province;
    private City record_city;
    private Zone record_zone;
    private String address_description;
    /**
     * The coordinates are boxed Doubles, so an address without a location keeps them null, and
     * callers must check before unboxing.
     */
    private Double address_lat;
    private Double address_lng;

    /**
     * Filled only when the object wraps a list; a single address leaves it null.
     */
    private Address[] data;

    public String getAddress_code() {
        return address_code;
    }

    public void setAddress_code(String address_code) {
        this.address_code = address_code;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getAddress_title() {
        return address_title;
    }

    public void setAddress_title(String address_title) {
        this.address_title = address_title;
    }

    public String getAddress_description() {
        return address_description;
    }

    public void setAddress_description(String address_description) {
        this.address_description = address_description;
    }

    public Double getAddress_lat() {
        return address_lat;
    }

    public void setAddress_lat(Double address_lat) {
        this.address_lat = address_lat;
    }

    public Double getAddress_lng() {
        return address_lng;
    }

    public void setAddress_lng(Double address_lng) {
        this.address_lng = address_lng;
    }

    /**
     * The province, city and zone accessors drop the record_ prefix, so code that maps by field
     * name sees record_province, record_city and record_zone, not these method names.
     */
    public void setProvince(Province province) {
        this.record_province = province;
    }

    public Province getProvince() {
        return record_province;
    }

    public void setCity(City city) {
        this.record_city = city;
    }

    public City getCity() {
        return record_city;
    }

    public void setZone(Zone zone) {
        this.record_zone = zone;
    }

    public Zone getZone() {
        return record_zone;
    }

    public Address[] getData() {
        return data;
    }

    public void setData(Address[] data) {
        this.data = data;
    }
}
