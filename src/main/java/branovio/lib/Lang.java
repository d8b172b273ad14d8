/*
 * UI strings, each holding an English and a Persian text; toString picks one according to
 * BaseApplication.getLanguage(), which is read again on every call, so a language change applies
 * to later lookups.
 */
package branovio.lib;

public enum Lang {

    /******************************************************
     *                                                    *
     *                  Dialog                            *
     *                                                    *
     ******************************************************/
    //Dialogs
    DIALOG_DISCARD("Discard", "بازگشت"),
    DIALOG_OK("OK", "خُب"),
    DIALOG_SET("SET", "تایید"),
    DIALOG_CONTINUE("CONTINUE", "ادامه"),
    DIALOG_RETRY("RETRY", "تلاش مجدد"),
    DIALOG_REMOVE("EXCLUDE", "حذف"),

    //Prompts
    EXIT("Are you sure to exit the application?", "\u0622\u06cc\u0627 \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u062e\u0627\u0631\u062c \u0645\u06cc\u0634\u0648\u06cc\u062f\u061f"),
    EXIT_ACCEPT("yes, Exit", "بله، خارج میشوم"),
    SETTING("Settings", "تنظیمات"),
    RE_CHECK("re-check", "تلاش مجدد"),

    PROMPT_CONNECTING("Connecting, please wait...", "در حال برقراری ارتباط، لطفا منتظر بمانید."),
    PROMPT_ERROR("Unfortunately some error occurred, please try again in a moment",
            "اشکال در برقراری ارتباط، مجددا تلاش کنید."),
    PROMPT_INTERNET("Internet connection is missing",
            "ارتباط شما برقرار نیست، پس از برقراری ارتباط مجددا تلاش کنید.");

    /**
     * Fixed when each constant is created; only toString reads them.
     */
    private String en;
    private String fa;

    Lang(String en, String fa) {

        this.en = en;
        this.fa = fa;
    }

    @Override
    public String toString() {
        if (BaseApplication.getLanguage() == BaseApplication.Language.EN)
            return en;
        else
            return fa;
    }
}
