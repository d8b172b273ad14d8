/*
 * Saves and loads the signed-in user's state in the preference store from BaseActivity.db, one
 * fixed key per value. The user, handshake and push token are stored as JSON written and parsed by
 * the shared Gson instance, the token as a plain string, and subscription and intro as boolean
 * flags. Getters return null, or false for flags, when nothing was saved under their key.
 */
package branovio.instance;

import android.content.Context;

import com.google.gson.Gson;

import branovio.Application;
import branovio.lib.BaseActivity;
import branovio.lib.model.FirebaseToken;
import branovio.model.Handshake;
import branovio.model.User;

@SuppressWarnings("ALL")
public class UserInstance {

    public static final Gson GSON = Application.GSON;

    /**
     * Each key holds one value, so a later set call replaces what an earlier one stored.
     */
    private static final String USER = "USER_";
    private static final String TOKEN = "TOKEN_";
    private static final String INTRO = "INTRO_";
    private static final String AUTH_PUSH = "AUTH_PUSH_";
    private static final String HANDSHAKE = "HANDSHAKE_";
    private static final String SUBSCRIBE = "SUBSCRIBE_";

    public static void setHandshake(Handshake handshake, Context context) {
        BaseActivity.db(context).edit().putString(HANDSHAKE, GSON.toJson(handshake)).apply();
    }

    public static Handshake getHandshake(Context context) {
        String s = BaseActivity.db(context).getString(HANDSHAKE, null);
        // Returns null when no handshake was ever saved; otherwise the saved JSON is turned back
        // into a Handshake.
        return (s != null) ? GSON.fromJson(s, Handshake.class) : null;
    }

    public static void setUser(User user, Context context) {
        BaseActivity.db(context).edit().putString(USER, GSON.toJson(user)).apply();
    }

    public static User getUser(Context context) {
        String s = BaseActivity.db(context).getString(USER, null);
        return (s != null) ? GSON.fromJson(s, User.class) : null;
    }

    public static void setToken(String token, Context context) {
        BaseActivity.db(context).edit().putString(TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return BaseActivity.db(context).getString(TOKEN, null);
    }

    /**
     * Only ever stores true; nothing in this class sets the flag back to false.
     */
    public static void subscribe(Context context) {
        BaseActivity.db(context).edit().putBoolean(SUBSCRIBE, true).apply();
    }

    public static boolean isSubscribed(Context context) {
        return BaseActivity.db(context).getBoolean(SUBSCRIBE, false);
    }

    public static void setPushToken(Context context, FirebaseToken token) {
        BaseActivity.db(context).edit().putString(AUTH_PUSH, GSON.toJson(token)).apply();
    }

    public static FirebaseToken getPushToken(Context context) {
        String s = BaseActivity.db(context).getString(AUTH_PUSH, null);
        return (s != null) ? GSON.fromJson(s, FirebaseToken.class) : null;
    }

    public static boolean isIntroduced(Context context) {
        return BaseActivity.db(context).getBoolean(INTRO, false);
    }

    public static void setIntroduced(Context context) {
        BaseActivity.db(context).edit().putBoolean(INTRO, true).apply();
    }

    /**
     * Parses the saved user just to test for presence, so it is true exactly when no user JSON is
     * stored.
     */
    public static boolean isEmpty(Context context) {
        return getUser(context) == null;
    }
}
