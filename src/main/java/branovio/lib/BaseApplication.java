package branovio.lib;

import android.app.Application;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Base of the app's Application: the UI language and the default font of inflated views.
 */
public class BaseApplication extends Application {

    /**
     * Languages the UI texts, fonts and alignments are chosen by.
     */
    public enum Language {
        EN, FA
    }

    /**
     * The app is Persian only, so every screen reads FA.
     */
    public static Language getLanguage() {
        return Language.FA;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BaseActivity wraps each screen with ViewPump; inflated views get the font of the
        // language, the same asset UtilityManager.getTypefaceStatic picks.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getLanguage() == Language.FA ? "fonts/font.ttf" : "fonts/font_en.ttf")
                        .build()))
                .build());
    }
}
