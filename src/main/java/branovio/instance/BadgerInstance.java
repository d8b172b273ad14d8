/*
 * Sets the launcher icon badge count through ShortcutBadger, printing and swallowing any Throwable
 * so it never reaches the caller.
 */
package branovio.instance;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgerInstance {

    public static void setBadge(Context context, int badge) {
        try {
            ShortcutBadger.applyCount(context, badge);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
