/*
 * Carries the account's identity, wallet and invite figures, days of subscription and unread
 * count, with a Profile for personal details and a Doctor for trainers. Setters exist only for the
 * username, avatar, push id, profile, unread count and doctor. Those are the fields a caller can
 * change locally or place in an edit body.
 */
package branovio.model;

/**
 * The signed-in user. The same class is the response wrapper of the profile calls (data) and the
 * body of user/edit, so every field is boxed: Gson leaves out the nulls and sends only what was
 * set.
 */
public class User {

    private String user_id;
    private String username;
    private String phone;
    private String user_avatar;
    private String user_share_id;
    private String user_pushId;
    private Profile user_profile;

    private Long user_wallet;
    private Long user_invite_wallet;
    private Long user_invites;
    private Long user_purchased_invites;
    /**
     * Days left of the content subscription.
     */
    private Long remainSubscription;
    /**
     * Boxed Boolean, null when absent, so using it in a condition needs a null check first.
     */
    private Boolean hasCoach;
    private Integer unreadMessages;
    private Long latest_activity;

    /**
     * Set on trainer accounts only.
     */
    private Doctor doctor;

    /**
     * The account of a profile response; read it through getData() on the wrapper, not through the
     * wrapper's own getters.
     */
    private User data;

    public User getData() {
        return data;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_share_id() {
        return user_share_id;
    }

    public void setUser_pushId(String user_pushId) {
        this.user_pushId = user_pushId;
    }

    public Profile getUser_profile() {
        return user_profile;
    }

    /**
     * Replaces the whole Profile object, so fields not set on the new one are null and are left
     * out of an edit body.
     */
    public void setUser_profile(Profile user_profile) {
        this.user_profile = user_profile;
    }

    public Long getUser_wallet() {
        return user_wallet;
    }

    public Long getUser_invite_wallet() {
        return user_invite_wallet;
    }

    public Long getUser_invites() {
        return user_invites;
    }

    public Long getUser_purchased_invites() {
        return user_purchased_invites;
    }

    public Long getRemainSubscription() {
        return remainSubscription;
    }

    public Boolean getHasCoach() {
        return hasCoach;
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

    public Doctor getDoctor() {
        return doctor;
    }

    /**
     * Lets the Doctor of a trainer account be attached or replaced locally.
     */
    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
}
