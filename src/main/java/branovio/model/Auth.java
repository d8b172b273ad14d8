package branovio.model;

/**
 * Body of register, login, loginCoach and verify, and their response: data holds an Auth whose
 * captcha is the code the server sent.
 */
public class Auth {

    private String phone;
    private String username;
    private String password;
    private String captcha;

    private Auth data;

    public Auth getData() {
        return data;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
