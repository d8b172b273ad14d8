package branovio.lib.model;

/**
 * The push token kept in preferences: newToken is the latest one Firebase gave, oldToken the one
 * the server last accepted.
 */
public class FirebaseToken {

    private String newToken;
    private String oldToken;

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    /**
     * True when there is a new token the server has not accepted yet.
     */
    public boolean hasUpdate() {
        return newToken != null && !newToken.equals(oldToken);
    }
}
