/*
 * Shows the intro view full screen under a transparent status bar with inverted status text. The
 * view is not kept in a field because nothing here uses it later.
 */
package branovio.activity;

import android.graphics.Color;
import android.view.View;

import branovio.lib.BaseActivity;
import branovio.view.IntroView;

public class IntroActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        invertStatusBarTextColor();
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new IntroView(this);
    }

}
