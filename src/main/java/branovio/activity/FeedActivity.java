/*
 * Shows one feed item, taken from the app-wide AppInstance, in a full-screen layout with a faded
 * status bar, and closes if no item is set. The view can share text or ask to toggle the item's
 * favourite state. That toggle is sent to the server and then flipped locally.
 */
package branovio.activity;

import android.view.View;

import branovio.R;
import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Feed;
import branovio.view.FeedView;

public class FeedActivity extends BaseActivity {

    public Feed feed;
    private FeedView feedView;

    @Override
    public void onCreate() {
        feed = AppInstance.getInstance().getFeed();
        if (feed == null) {
            finish();
            return;
        }
        setFullScreenStatus();
        setStatusColorResource(R.color.fade);
        setContentView();
        // fetch needs feedView, which is assigned only in createViewObject.
        feedView.fetch(feed);
    }

    @Override
    public View createViewObject() {
        return feedView = new FeedView(this);
    }

    public void share(String data) {
        intentShare(data);
    }

    public void setToFavorite(Feed data) {
        // The request carries a new Feed that holds only the blog id. This local shadows the
        // field, and onResult updates the field, not this object.
        Feed feed = new Feed();
        feed.setBlog_id(data.getBlog_id());

        context.oracle().setFavoriteFeed(new ResultInterface() {
            @Override
            public void onBefore() {
                feedView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                feedView.setRefreshing(false);
                // A missing stat object or flag counts as not favourite before the flip. So the
                // first success goes from null to false to true.
                if (FeedActivity.this.feed.getStat() == null)
                    FeedActivity.this.feed.setStat(new Feed());
                if (FeedActivity.this.feed.getStat().getRecord_favorite() == null)
                    FeedActivity.this.feed.getStat().setRecord_favorite(false);
                FeedActivity.this.feed.getStat().setRecord_favorite(!FeedActivity.this.feed.getStat().getRecord_favorite());
            }

            @Override
            public void onError(String result) {
                showError(this, result);
                feedView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                feedView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                setToFavorite(data);
            }
        }, feed);
    }
}
