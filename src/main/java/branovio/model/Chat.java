/*
 * Holds one chat message with its sender, type, status, suggestions and a raw JSON attachment,
 * plus transient client-only state: temp, download flag, progress and a parsed attachment cache.
 * isFromMe decides which side a message belongs to from Application.isTrainer and post_owner, and
 * getBrief and getTime turn the type and timestamp into display text. The data array lets the same
 * type wrap a list of messages.
 */
package branovio.model;

import com.google.gson.JsonElement;

import branovio.Application;
import branovio.activity.ChatActivity;
import branovio.lib.util.DateHelper;

public class Chat {

    /**
     * Values stored in post_owner.
     */
    public static final int OWNER_DOCTOR = 0;
    public static final int OWNER_USER = 1;

    /**
     * Values intended for post_status.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;

    private transient int temp;

    private String record_id;
    private String post_id;
    private String post_message;
    private Integer post_owner;
    private String[] post_suggests;
    /**
     * Kept as an unparsed JSON tree; getAttachment turns it into an InternalChat when first asked.
     */
    private JsonElement post_attachment;

    private String doctor_id;
    private String user_id;

    private Long create_at;

    private Integer post_status;
    private Integer post_type;

    private Chat[] data;

    /**
     * Caches the parsed attachment. setPost_attachment does not clear it, so a value already
     * parsed stays in use after the raw attachment is replaced.
     */
    private transient InternalChat attachment;

    private transient boolean downloading;
    private transient int progress;

    public Integer getPost_owner() {
        return post_owner;
    }

    public void setPost_owner(Integer post_owner) {
        this.post_owner = post_owner;
    }

    public Long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Long create_at) {
        this.create_at = create_at;
    }

    public Chat[] getData() {
        return data;
    }

    public void setData(Chat[] data) {
        this.data = data;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int percent) {
        this.progress = percent;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_message() {
        return post_message;
    }

    public void setPost_message(String post_message) {
        this.post_message = post_message;
    }

    public JsonElement getPost_attachment() {
        return post_attachment;
    }

    public void setPost_attachment(JsonElement post_attachment) {
        this.post_attachment = post_attachment;
    }

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private Doctor doctor;

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public Integer getPost_status() {
        return post_status;
    }

    public void setPost_status(Integer post_status) {
        this.post_status = post_status;
    }

    public Integer getPost_type() {
        return post_type;
    }

    public void setPost_type(Integer post_type) {
        this.post_type = post_type;
    }

    public String[] getPost_suggests() {
        return post_suggests;
    }

    public void setPost_suggests(String[] post_suggests) {
        this.post_suggests = post_suggests;
    }

    /**
     * A message counts as sent once it has a post_id, so a locally created message without one
     * reports false.
     */
    public boolean isSent() {
        return post_id != null;
    }

    /**
     * On the trainer side a message with no owner counts as one's own, but on the user side it
     * does not. Traced: post_owner null gives true for a trainer and false for a user; OWNER_USER
     * gives false for a trainer and true for a user.
     */
    public boolean isFromMe() {
        if (Application.isTrainer()) {
            return post_owner == null || post_owner == OWNER_DOCTOR;
        } else {
            return post_owner != null && post_owner == OWNER_USER;
        }
    }

    /**
     * Parses once and keeps the result. If parsing yields null, for example when post_attachment
     * is null, nothing is cached and the parse runs again on the next call.
     */
    public InternalChat getAttachment() {
        if (attachment == null)
            attachment = Application.GSON.fromJson(post_attachment, InternalChat.class);

        return attachment;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getTemp() {
        return temp;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    /**
     * Compares post_type with FileType ordinals, so reordering that enum changes which label each
     * stored type gets. A null or unmatched type gives an empty string, a text message gives its
     * message, and the other media types give a fixed label.
     */
    public CharSequence getBrief() {
        if (post_type == null)
            return "";
        if (post_type == ChatActivity.FileType.TEXT.ordinal())
            return post_message;
        if (post_type == ChatActivity.FileType.AUDIO.ordinal())
            return "فایل صوتی";
        if (post_type == ChatActivity.FileType.VIDEO.ordinal())
            return "فایل ویدیویی";
        if (post_type == ChatActivity.FileType.IMAGE.ordinal())
            return "فایل تصویری";

        return "";
    }

    public String getTime() {
        return DateHelper.formatTime(create_at);
    }
}
