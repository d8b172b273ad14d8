/*
 * Holds a center string that can be set but is never read here.
 */
package branovio.lib.model.cedar;

public class Location
{
    private String center;

    public void setCenter(String center)
    {
        this.center = center;
    }
}
