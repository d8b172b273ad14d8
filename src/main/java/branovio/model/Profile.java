package branovio.model;

/**
 * The user's profile, sent and read as user_profile. sex holds the text the edit screen sets:
 * "مرد" or "زن".
 */
public class Profile {

    public static final String MALE = "مرد";
    public static final String FEMALE = "زن";

    private String bio;
    private String birthday;
    private String email;
    private String sex;

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Only an explicit FEMALE counts as not male, so an unset sex keeps the male default that the
     * avatar choice also uses.
     */
    public boolean isMale() {
        return !FEMALE.equals(sex);
    }
}
