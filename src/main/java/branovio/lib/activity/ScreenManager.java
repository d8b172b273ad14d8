package branovio.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * All screen related operation exists here, including status bar, NavigationBar & screen color
 */
public class ScreenManager extends RedirectManager {

    //Status bar text color
    private boolean darkStatusColor;

    /**
     * Get status bar size in pixel
     */
    public final int getStatusBarSize() {
        int result = 0;
        // "status_bar_height" is looked up by name in the framework package. An id of 0 means the
        // device does not define it, and the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Get navigation bar size in pixel
     */
    public final int getNavigationBarSize() {
        return getNavigationBarSize(ScreenManager.this);
    }

    /**
     * Get navigation bar size in pixel
     */
    public static int getNavigationBarSize(Activity activity) {
        // Any exception, and any API level below 17, ends in the return of 0 at the bottom; new
        // Point() starts at (0, 0).
        try {
            //This method is only available from JELLY_BEAN_MR1 (Android 4.2)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Usable size excludes the navigation bar and real size includes it, so the
                // difference shows where the bar sits. Example: usable 1080x1794 and real
                // 1080x1920 give a bottom bar of 126 px.
                Point appUsableSize = getAppUsableScreenSize(activity);
                Point realScreenSize = getRealScreenSize(activity);

                // navigation bar on the right
                if (appUsableSize.x < realScreenSize.x) {
                    // Width is checked first, so when both axes differ only this branch runs.
                    return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y).x;
                }

                // navigation bar at the bottom
                if (appUsableSize.y < realScreenSize.y) {
                    return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y).y;
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }

        return new Point().y;
    }

    /**
     * Size of the screen area usable by the app
     */
    private static Point getAppUsableScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Real size of the screen including system decorations
     */
    private static Point getRealScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // Below API 17 the point stays (0, 0). getNavigationBarSize only calls this on API 17 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        }
        return size;
    }

    /**
     * Invert status bar text color
     *
     * @return @true if the can invert text color or @false if it can't
     */
    public final boolean invertStatusBarTextColor() {
        // Passing false sets the light status bar flag. It does nothing when darkStatusColor is
        // already true.
        return setStatusBarTextColor(false);
    }

    /**
     * Change status bar text color
     *
     * @param darkColor @true  : for a dark status bar, with light text
     *                  @false : for a light status bar, with dark text
     * @return @true if color is changed successfully or @false if it isn't
     */
    public final boolean setStatusBarTextColor(boolean darkColor) {
        // On API 23+ this returns true whenever no exception occurs, even if nothing changed
        // because the state was already set. Below 23 it always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // darkStatusColor is true exactly when this method last set
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. The XOR clears the flag only under that rule;
                // if other code cleared it meanwhile, the XOR sets it again.
                if (darkColor && darkStatusColor) {
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    getWindow().getDecorView().setSystemUiVisibility(flags);
                    darkStatusColor = false;
                } else if (!darkColor && !darkStatusColor) {
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    getWindow().getDecorView().setSystemUiVisibility(flags);
                    darkStatusColor = true;
                }
                return true;
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Change status bar color
     *
     * @param colorID new status bar color
     */
    public final void setStatusColorResource(int colorID) {
        setStatusColor(getResources().getColor(colorID));
    }

    /**
     * Change status bar color
     *
     * @param color new status bar color
     */
    public final void setStatusColor(int color) {
        // The color is applied only on material devices; otherwise the call does nothing.
        if (isMaterial) {
            try {
                Window window = getWindow();
                // let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(color);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Lay out content behind the status bar on material devices
     */
    public final void setFullScreenStatus() {
        try {
            if (isMaterial) {
                // This replaces the whole visibility mask. A light status bar flag set earlier by
                // setStatusBarTextColor is dropped while darkStatusColor keeps its value, so call
                // setStatusBarTextColor after this.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                fullScreenModeStatus = true;
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Let the window extend outside the screen limits on material devices
     */
    public final void setFullScreen() {
        try {
            if (isMaterial) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                fullscreenMode = true;
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

}
