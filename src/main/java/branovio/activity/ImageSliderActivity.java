/*
 * Shows the banner slider for the banner and list held in AppInstance, on a black status bar, and
 * closes if either is missing. On rotation it switches the view's mode.
 */
package branovio.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.view.ImageSliderView;

public class ImageSliderActivity extends BaseActivity {

    public ImageSliderView imageSliderView;

    @Override
    public void onCreate() {
        if (AppInstance.getInstance().getBannerList() == null || AppInstance.getInstance().getBanner() == null) {
            finish();
            return;
        }

        setContentView();
        setStatusColor(Color.BLACK);
    }

    @Override
    public View createViewObject() {
        return imageSliderView = new ImageSliderView(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (imageSliderView != null) {
            // Landscape sets mode true and portrait sets it false. Any other orientation value
            // leaves the mode as it was.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageSliderView.setMode(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageSliderView.setMode(false);
            }
        }
    }
}
