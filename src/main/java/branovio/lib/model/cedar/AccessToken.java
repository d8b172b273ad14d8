package branovio.lib.model.cedar;

/**
 * The token answer of the map service. expired is local state, set once expires_in has passed.
 */
public class AccessToken
{
    private String access_token;
    private long expires_in;

    private transient boolean expired;

    public String getAccess_token()
    {
        return access_token;
    }

    public long getExpires_in()
    {
        return expires_in;
    }

    public boolean isExpired()
    {
        return expired;
    }

    public void setExpired(boolean expired)
    {
        this.expired = expired;
    }
}
