/*
 * Adds runtime-permission handling on top of the messaging base class. requestPermission saves one
 * callback and calls onGranted at once if every permission is already held. Otherwise it asks the
 * system, whose answer comes back through onRequestPermissionsResult to that same callback.
 * requestPermissionDialog shows a dialog that cannot be cancelled; its buttons re-run the request
 * with the saved callback, report onDismissed, or open this app's settings page.
 */
package branovio.lib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import branovio.lib.Lang;
import branovio.lib.ui.dialog.AppAlertDialog;

public class PermissionManager extends AlertPromptManager {

    //region PERMISSION
    // =============================================================================================
    private static final int REQUEST_PERMISSION_CODE = 6699;
    /**
     * Shared by all requests: each new request replaces it, so only the latest caller hears
     * results, and the dialog's buttons reuse it.
     */
    private PermissionCallBack callBack;

    public final void requestPermission(String permission, PermissionCallBack callBack) {
        requestPermission(new String[]{ permission }, callBack);
    }

    /**
     * callBack must be non-null when everything is already granted, because onGranted is called on
     * it directly.
     */
    public final void requestPermission(String[] permissions, PermissionCallBack callBack) {
        this.callBack = callBack;
        if (checkPermission(permissions))
            callBack.onGranted();
        else
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
    }

    public final void requestPermissionDialog(String permission, String message) {
        requestPermissionDialog(new String[]{ permission }, message);
    }

    public final void requestPermissionDialog(final String[] permissions, String message) {
        AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeButton(Lang.RE_CHECK.toString(), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermission(permissions, callBack);
            }
        });
        dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callBack != null)
                    callBack.onDismissed();
            }
        });
        dialog.setPositiveButton(Lang.SETTING.toString(), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Opens settings but leaves the dialog showing, so Re-check is still there
                // afterwards.
                redirectToSetting();
            }
        });
        dialog.show();
    }

    public final boolean checkPermission(String[] permissions) {
        return checkPermission(permissions, this);
    }

    /**
     * Returns true below API 23 and for an empty array; otherwise true only if every permission is
     * granted.
     */
    public static boolean checkPermission(String[] permissions, Context context) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
        }
        return granted;
    }

    /**
     * Other request codes are ignored. grantResults is not read; the permissions are checked
     * again, and an empty array counts as denied.
     */
    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callBack != null && requestCode == REQUEST_PERMISSION_CODE) {
            if (permissions.length > 0 && checkPermission(permissions))
                callBack.onGranted();
            else
                callBack.onDenied();
        }
    }

    public interface PermissionCallBack {
        void onGranted();

        void onDenied();

        void onDismissed();
    }
    //endregion

    private void redirectToSetting() {
        // Opens the system app-details screen for this package in a new task kept out of history
        // and recents; failures are printed.
        try {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
            startActivity(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
