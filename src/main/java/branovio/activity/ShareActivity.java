/*
 * Shows the share screen only when a user is stored; with no stored user, onCreate returns without
 * setting any content.
 */
package branovio.activity;

import android.view.View;

import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.view.ShareView;

public class ShareActivity extends BaseActivity {

    @Override
    public void onCreate() {
        if (UserInstance.isEmpty(this)) {
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new ShareView(this);
    }
}
