/*
 * Starts other activities for a result, with an optional action, extras and a shared-element
 * transition. Each redirect and redirectTransition overload fills in defaults (null action, no
 * extras, REQUEST_CODE) and ends in the six-argument redirectTransition. That method builds the
 * intent and chooses between an animated and a plain start. Results coming back go through the
 * normal handling and then to ImageTool.
 */
package branovio.lib.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import branovio.activity.SelectActivity;
import branovio.lib.util.ImageTool;

import java.io.Serializable;
import java.util.HashMap;

class RedirectManager extends PermissionManager {

    //region REDIRECT
    // =============================================================================================
    public static final int REQUEST_CODE = 2033;

    public final void redirect(Class<? extends Activity> activityClass) {
        // The cast selects the String-action overload, since a bare null would match both the
        // String and the HashMap versions.
        redirect(activityClass, (String) null);
    }

    public final void redirect(Class<? extends Activity> activityClass, String action) {
        redirect(activityClass, action, REQUEST_CODE);
    }

    public final void redirect(Class<? extends Activity> activityClass, int requestCode) {
        redirect(activityClass, null, null, requestCode);
    }

    public final void redirect(Class<? extends Activity> activityClass, String action, int requestCode) {
        redirect(activityClass, action, null, requestCode);
    }

    public final void redirect(Class<? extends Activity> activityClass, HashMap<String, Object> params) {
        redirect(activityClass, null, params, REQUEST_CODE);
    }

    public final void redirect(Class<? extends Activity> activityClass, HashMap<String, Object> params, int requestCode) {
        redirect(activityClass, null, params, requestCode);
    }

    public final void redirectTransition(Class<? extends Activity> activityClass, View view, String shareKey) {
        // Same cast, separating the String-action overload from the HashMap one.
        redirectTransition(activityClass, view, shareKey, (String) null);
    }

    public final void redirectTransition(Class<? extends Activity> activityClass, View view, String shareKey, String action) {
        redirectTransition(activityClass, view, shareKey, action, REQUEST_CODE);
    }

    public final void redirectTransition(Class<? extends Activity> activityClass, View view, String shareKey, HashMap<String, Object> params) {
        redirectTransition(activityClass, view, shareKey, null, params, REQUEST_CODE);
    }

    public final void redirectTransition(Class<? extends Activity> activityClass, View view, String shareKey, String action, int requestCode) {
        redirectTransition(activityClass, view, shareKey, action, null, requestCode);
    }

    public final void redirectTransition(Class<? extends Activity> activityClass, View view, String shareKey, HashMap<String, Object> params, int requestCode) {
        redirectTransition(activityClass, view, shareKey, null, params, requestCode);
    }

    public final void redirect(Class<? extends Activity> activityClass, String action, HashMap<String, Object> params, int requestCode) {
        redirectTransition(activityClass, null, null, action, params, requestCode);
    }

    public final void redirectTransition(Class<? extends Activity> activityClass, View sharedView, String shareKey, String action, HashMap<String, Object> params, int requestCode) {

        Intent intent = new Intent(this, activityClass);
        // Every target except one whose simple name equals SelectActivity's is reordered to the
        // front if it is already in the task; the check compares simple names, not classes.
        if (!activityClass.getSimpleName().equals(SelectActivity.class.getSimpleName()))
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // A null action leaves the intent without one.
        intent.setAction(action);

        // Only Enum, String, Double, Integer and Boolean values are copied, with enums added as
        // Serializable; any other type, or a null value, is skipped without error.
        if (params != null && params.size() > 0)
            for (String key : params.keySet()) {
                Object obj = params.get(key);
                if (obj instanceof Enum)
                    intent.putExtra(key, (Serializable) obj);
                else if (obj instanceof String)
                    intent.putExtra(key, (String) obj);
                else if (obj instanceof Double)
                    intent.putExtra(key, (Double) obj);
                else if (obj instanceof Integer)
                    intent.putExtra(key, (Integer) obj);
                else if (obj instanceof Boolean)
                    intent.putExtra(key, (Boolean) obj);
            }

        try {
            // The transition is used only with both a view and a key on API 21 and above; if
            // building the options or starting throws, control falls through to the plain start.
            if (sharedView != null && shareKey != null && isMaterial) {
                ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, shareKey);
                startActivityForResult(intent, requestCode, activityOptions.toBundle());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when there is no transition, or after a failed animated start.
        startActivityForResult(intent, requestCode);
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, whatever its request code, is also handed to ImageTool.
        ImageTool.onActivityResult(this, requestCode, resultCode, intent);
    }

}
