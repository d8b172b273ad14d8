/*
 * Styles a pull-to-refresh layout with an accent background and a white spinner. The spinner moves
 * from a negative offset above the top edge down to toolbar_size.
 */
package branovio.lib.ui;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import branovio.R;
import branovio.lib.activity.ViewManager;

public class AppSwipeRefresh extends SwipeRefreshLayout {

    public AppSwipeRefresh(final ViewManager context) {
        super(context);
        setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        setColorSchemeColors(context.parseColor(R.color.white));
        setProgressViewOffset(false, -context.toPx(45), context.toolbar_size);

        // This listener only hides the spinner after 1500 ms. A caller that sets its own listener
        // replaces it and has to stop the spinner itself.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1500);
            }
        });
    }
}
