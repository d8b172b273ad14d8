/*
 * Defines tracking event types, each tied in its constructor to a fixed code string, and the track
 * entry points; the one-argument track forwards to the two-argument form with null as its data.
 */
package branovio.instance;

@SuppressWarnings("ALL")
public class TrackerInstance {

    public enum TrackType {

        CATEGORY_VIDEO("mvbzl"),
        CATEGORY_NEWS("wzhva"),
        CATEGORY_SHOP("tvdif"),
        CATEGORY_COACH("xnosr"),

        SHOP_BRAND("pkaap"),

        PAYMENT_SHOP("jkjia"),
        PAYMENT_SUBSCRIBE("lmdzo"),
        PAYMENT_COACH("nxoft"),
        PAYMENT_CHARGE("jbnkr"),

        SHARE("sydng"),

        ORDERS("ahuyq"),
        REGISTER("nzakd"),
        LOGIN("mdlhg"),

        FOOTER_PROFILE("muspx"),
        FOOTER_COACH("bfcqh"),
        FOOTER_SHOP("ucgrg"),
        FOOTER_VIDEO("ufoai"),
        FOOTER_NEWS("kimlz");

        /**
         * Set once by the constructor from the constant's declared string.
         */
        String code;

        TrackType(String s) {
            code = s;
        }
    }

    public static void track(TrackType type) {
        track(type, null);
    }

    public static void track(TrackType type, String data) {
    }
}
