/*
 * Holds a single Feed under data, where most of the other models hold an array there.
 */
package branovio.model;

public class FeedItem {

    private Feed data;

    public Feed getData() {
        return data;
    }

    public void setData(Feed data) {
        this.data = data;
    }
}
