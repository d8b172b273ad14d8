package branovio.lib.util;

import android.util.Log;

/**
 * Debug output to the log.
 */
public class Printer {

    private static final String TAG = "Printer";

    public static void print(String text) {
        Log.d(TAG, text);
    }
}
