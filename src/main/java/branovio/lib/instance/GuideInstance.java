package branovio.lib.instance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import branovio.lib.ui.AppGuide;

/**
 * Closes the guide overlay (an {@link AppGuide}) shown over a screen.
 */
public class GuideInstance {

    private static final GuideInstance instance = new GuideInstance();

    public static GuideInstance getInstance() {
        return instance;
    }

    private GuideInstance() { }

    /**
     * Removes the first guide found in the activity's window. Returns true when one was removed,
     * so the back press that asked for it goes no further.
     */
    public boolean dismiss(Activity activity) {
        AppGuide guide = find(activity.getWindow().getDecorView());
        if (guide == null)
            return false;
        ((ViewGroup) guide.getParent()).removeView(guide);
        return true;
    }

    private AppGuide find(View view) {
        if (view instanceof AppGuide)
            return (AppGuide) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AppGuide guide = find(((ViewGroup) view).getChildAt(i));
                if (guide != null)
                    return guide;
            }
        return null;
    }
}
