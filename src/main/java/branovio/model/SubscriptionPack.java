package branovio.model;

import com.google.gson.JsonObject;

/**
 * A consultation package, and also a purchased record of one; the same class carries the list
 * response in data.
 * <p>
 * A package (package/getList, or the sub_package of a record) carries its allowances in
 * package_character (characters of text), package_image, package_voice and package_video.
 * A purchased record (package/getStats, and the data of consult/create) carries record_id, the
 * bought sub_package, what has been used so far (record_character, record_image, record_voice,
 * record_video) and expire_at (epoch ms, null when it never expires). init() turns a record into
 * what is left: the package_* counts become the allowances minus the use, and package_remain the
 * days until expire_at (null without an expiry).
 */
public class SubscriptionPack {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private String package_id;
    private String package_name;
    private String package_brief;
    private String package_icon;
    private Long package_sell_price;

    private int package_character;
    private int package_image;
    private int package_voice;
    private int package_video;
    private Integer package_remain;

    private String record_id;
    private SubscriptionPack sub_package;
    private int record_character;
    private int record_image;
    private int record_voice;
    private int record_video;
    private Long expire_at;

    /**
     * The patient's request text, set before the package is bought.
     */
    private JsonObject payment_detail;

    private SubscriptionPack[] data;

    public SubscriptionPack[] getData() {
        return data;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_brief() {
        return package_brief;
    }

    public String getPackage_icon() {
        return package_icon;
    }

    public Long getPackage_sell_price() {
        return package_sell_price;
    }

    public int getPackage_character() {
        return package_character;
    }

    public int getPackage_image() {
        return package_image;
    }

    public int getPackage_voice() {
        return package_voice;
    }

    public int getPackage_video() {
        return package_video;
    }

    public Integer getPackage_remain() {
        return package_remain;
    }

    public String getRecord_id() {
        return record_id;
    }

    public SubscriptionPack getSub_package() {
        return sub_package;
    }

    public JsonObject getPayment_detail() {
        return payment_detail;
    }

    public void setPayment_detail(JsonObject payment_detail) {
        this.payment_detail = payment_detail;
    }

    /**
     * Works out what is left of this purchased record. A record without its sub_package is left
     * as it is, and isValid() is false for it.
     */
    public void init() {
        if (sub_package == null)
            return;
        package_character = Math.max(0, sub_package.package_character - record_character);
        package_image = Math.max(0, sub_package.package_image - record_image);
        package_voice = Math.max(0, sub_package.package_voice - record_voice);
        package_video = Math.max(0, sub_package.package_video - record_video);
        if (expire_at == null)
            package_remain = null;
        else
            package_remain = (int) Math.ceil((expire_at - System.currentTimeMillis()) / (double) DAY);
    }

    /**
     * Takes the use and expiry of the same record as the server now reports it, and works out
     * again what is left. This object is kept, so views that hold it see the new counts.
     */
    public void init(SubscriptionPack record) {
        if (record.sub_package != null)
            sub_package = record.sub_package;
        record_character = record.record_character;
        record_image = record.record_image;
        record_voice = record.record_voice;
        record_video = record.record_video;
        expire_at = record.expire_at;
        init();
    }

    /**
     * After init(): true while the record has its package, has not expired and still allows
     * something to be sent.
     */
    public boolean isValid() {
        return sub_package != null
                && (package_remain == null || package_remain > 0)
                && package_character + package_image + package_voice + package_video > 0;
    }
}
