/*
 * Reads the about-screen mode from AppInstance and finishes at once when none is set; otherwise it
 * calls setContentView, and createViewObject returns a new AboutView.
 */
package branovio.activity;

import android.view.View;

import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.view.AboutView;

public class AboutActivity extends BaseActivity {
    public Type type ;

    public enum Type{
        ABOUT,RESUME
    }

    @Override
    public void onCreate() {
        type = AppInstance.getInstance().getAboutType() ;
        if ( type == null ){
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new AboutView(this);
    }
}
