package branovio.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import branovio.R;
import branovio.lib.BaseApplication;
import branovio.lib.util.GenericFileProvider;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * This is toolbox of usefully methods for android to handle basic operation. The purpose of this class
 * is to help developers speed up their job
 */
public class UtilityManager extends ScreenManager {

    /**
     * Preference keys shared by setDimen and getDimen. Renaming them makes previously stored
     * dimensions unreadable.
     */
    private static final String WIDTH = "SCREEN_WIDTH";
    private static final String HEIGHT = "SCREEN_HEIGHT";

    /**
     * This is a small and fast database include shared data between all application screens
     */
    public final SharedPreferences db() {
        return db(UtilityManager.this);
    }

    /**
     * This is a small and fast database include shared data between all application screens
     */
    public static SharedPreferences db(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * This method set actual screen dimensions to shared preferences. This is important because
     * some time we need coordinations before the view is created!
     *
     * @param dimen It should be float array include width, height. Other specific length not matched to correct screen size!
     */
    public final void setDimen(float[] dimen) {
        setDimen(UtilityManager.this, dimen);
    }

    /**
     * This method set actual screen dimensions to shared preferences. This is important because
     * some time we need coordinations before the view is created!
     *
     * @param dimen It should be float array include width, height. Other specific length not matched to correct screen size!
     */
    public static void setDimen(Context context, float[] dimen) {
        // Only indexes 0 and 1 are read, so the array needs at least two elements. apply() writes
        // to disk in the background, but a getDimen right after already sees the new values.
        SharedPreferences.Editor db = db(context).edit();
        db.putFloat(WIDTH, dimen[0]);
        db.putFloat(HEIGHT, dimen[1]);
        db.apply();
    }

    /**
     * This method get actual screen dimensions from shared preferences. This is important because
     * some time we need coordinations before the view is created!
     *
     * @return It returns float array include width, height. @0 idx = width, @1 idx = height
     */
    public static float[] getDimen(Context context) {
        // Missing keys read as 0, so (0, 0) means nothing was stored. ViewManager relies on that
        // to decide whether to measure the layout.
        float[] dimen = new float[2];
        SharedPreferences db = db(context);
        dimen[0] = db.getFloat(WIDTH, 0);
        dimen[1] = db.getFloat(HEIGHT, 0);
        return dimen;
    }

    /**
     * This method get actual screen dimensions from shared preferences. This is important because
     * some time we need coordinations before the view is created!
     *
     * @return It returns float array include width, height. @0 idx = width, @1 idx = height
     */
    public final float[] getDimen() {
        return getDimen(UtilityManager.this);
    }

    /**
     * Get selected background from current theme.
     */
    public static int selectableBackground(Context context) {
        // Returns 0 when the theme does not define the attribute. The TypedArray is recycled only
        // after the id has been read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return backgroundResource;
    }

    /**
     * Get selected background from current theme.
     */
    public final int selectableBackground() {
        return selectableBackground(UtilityManager.this);
    }

    /**
     * Set typeface fonts for current project decided by {@link branovio.lib.BaseApplication} configuration
     */
    public final Typeface getTypeface() {
        return getTypefaceStatic(this);
    }

    /**
     * Set typeface fonts for current project decided by {@link branovio.lib.BaseApplication} configuration
     */
    public static Typeface getTypefaceStatic(Context context) {
        // The font is chosen by language: FA uses fonts/font.ttf, any other language
        // fonts/font_en.ttf. A new Typeface is created on every call, and a missing asset throws
        // and ends in Typeface.DEFAULT.
        try {
            if (BaseApplication.getLanguage() == BaseApplication.Language.FA)
                return Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
            else
                return Typeface.createFromAsset(context.getAssets(), "fonts/font_en.ttf");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //If not found return this
        return Typeface.DEFAULT;
    }

    /**
     * Send dp unit to pixel
     *
     * @param dp input size include hdpi, xhdpi, xxhdpi
     */
    public final int toPx(float dp) {
        return toPx(dp, UtilityManager.this);
    }

    /**
     * Send dp unit to pixel
     *
     * @param dp input size include hdpi, xhdpi, xxhdpi
     */
    public static int toPx(float dp, Context context) {
        // The cast truncates: at density 1.5, toPx(3) is 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Get ripple effect background
     */
    public final Drawable rippleBackground() {
        return rippleBackground(Color.WHITE);
    }

    /**
     * Get ripple effect background
     *
     * @param color ripple foreground color
     */
    public final Drawable rippleBackground(int color) {
        Drawable mask;
        ShapeDrawable content = new ShapeDrawable(new OvalShape());
        if (isMaterial) {
            // Both states get the same color, so the ripple color does not depend on the pressed
            // state. The oval is the ripple content and bounds it. Below material the plain oval
            // is returned with no ripple.
            mask = new RippleDrawable(new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            }, new int[]{color, color}), null, content);
        } else {
            mask = content;
        }
        return mask;
    }

    /**
     * Get ripple effect background
     */
    public final Drawable rippleWideBackground() {
        return rippleWideBackground(Color.WHITE);
    }

    /**
     * Get ripple effect background
     *
     * @param color ripple foreground color
     */
    public final Drawable rippleWideBackground(int color) {
        Drawable mask;
        ShapeDrawable content = new ShapeDrawable(new OvalShape());
        if (isMaterial) {
            // With neither mask nor content, the ripple is unbounded and may draw outside the
            // view's bounds.
            mask = new RippleDrawable(new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            }, new int[]{color, color}), null, null);
        } else {
            mask = content;
        }
        return mask;
    }

    public final ColorStateList generateColorState(int normal, int pressed) {
        // The pressed spec must come before the empty spec. ColorStateList uses the first matching
        // entry, and the empty spec matches every state.
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        }, new int[]{pressed, normal});
    }

    /**
     * Delay a time if function need to run intervals
     */
    public final void postDelayed(Runnable runnable, long delayMillis) {
        // new Handler() binds to the calling thread's Looper. Call this from the main thread or
        // another thread with a Looper, otherwise it throws.
        new Handler().postDelayed(runnable, delayMillis);
    }

    /**
     * Run something in loop processes use full to manage views
     */
    public final void post(Runnable runnable) {
        new Handler().post(runnable);
    }

    /**
     * This method inflate a xml resource and attach to exits parent
     *
     * @param resource resource id of view in layouts folder
     * @param parent   parent that resource will add to it
     */
    public final void addViewFromResource(int resource, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource, parent, true);
    }

    /**
     * This method inflate a xml resource without attaching it to the parent
     *
     * @param resource resource id of view in layouts folder
     * @param parent   parent whose layout params are used
     */
    public final View getViewFromResource(int resource, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(resource, parent, false);
    }

    /**
     * This method inflate a xml resource without a parent
     *
     * @param resource resource id of view in layouts folder
     */
    public final View getViewFromResource(int resource) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes of the inflated root element are ignored.
        return inflater.inflate(resource, null);
    }

    /**
     * This method generate random color
     */
    public final int generateColor() {
        // Each of the three parts is two decimal digits, giving #RRGGBB with alpha 255. Only
        // digits appear, so every channel lies between 0x00 and 0x98.
        String color = "#";
        color += generate();
        color += generate();
        color += generate();
        return Color.parseColor(color);
    }

    /**
     * An integer less than 99; single digits get another random digit < 9 prepended
     */
    private static String generate() {
        // nextInt(99) gives 0 to 98. A single digit gets a prefix from 0 to 8, so the result
        // always has two digits: c = 7 with prefix 3 gives "37".
        int c = new Random().nextInt(99);
        String c2 = "";
        if (c < 10) {
            c2 = "" + new Random().nextInt(9);
        }
        return String.valueOf(c2 + c);
    }

    /**
     * Get the equivalent int color of XML resource color representation
     */
    public final int parseColor(int colorResource) {
        return parseColor(colorResource, UtilityManager.this);
    }

    /**
     * Get the equivalent int color of XML resource color representation
     */
    public static int parseColor(int colorResource, Context context) {
        //this method returns representation color in integer format by default
        return context.getResources().getColor(colorResource);
    }

    /**
     * This functions convert pure numbers like 100000 to 100K
     */
    public final String formatNumbers(long value) {
        // Values are truncated, not rounded, and exactly 1000 stays as is: 1000 gives "1000", 1999
        // gives "1K", 2500000 gives "2M". Negative values are returned unchanged.
        if (value >= 1000000)
            return (int) (value * 1.0f / 1000000f) + "M";
        else if (value > 1000)
            return (int) (value * 1.0f / 1000f) + "K";
        else
            return String.valueOf(value);
    }

    /**
     * This functions convert pure numbers like 100000.1 to 100,000.1
     */
    public final String formatPrice(double value) {
        return formatPriceStatic(value);
    }

    /**
     * This functions convert pure numbers like 100000.1 to 100,000.1
     */
    public static String formatPriceStatic(double value) {
        // Locale.US fixes comma grouping and a dot decimal mark whatever the device locale. At
        // most three fraction digits are kept, so 1234.5678 gives "1,234.568".
        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }

    /**
     * This functions convert time pure numbers to correct time format. It set zero on left if need
     */
    public final String formatTime(int time) {
        // Negative values also get the prefix: -5 gives "0-5".
        if (time <= 9)
            return "0" + time;
        return String.valueOf(time);
    }

    /**
     * Load image file into image view controller. The image is stored in device memory
     *
     * @param file    file path directory like /root/...
     * @param imgView imageView controller
     */
    public final synchronized void loadImageFile(String file, ImageView imgView) {
        loadImageFile(file, imgView, 0);
    }

    /**
     * Load image file into image view controller. The image is stored in device memory
     *
     * @param file    file path directory like /root/...
     * @param imgView imageView controller
     * @param holder  progress image holder resource
     */
    public final synchronized void loadImageFile(String file, ImageView imgView, int holder) {
        try {
            // With no file, the view keeps its previous image unless a holder is given; holder 0
            // means no placeholder.
            if (TextUtils.isEmpty(file) || !new File(file).exists()) {
                if (holder != 0)
                    imgView.setImageResource(holder);
                return;
            }
            if (holder == 0)
                Picasso.get().load(new File(file)).fit().centerCrop().into(imgView);
            else
                Picasso.get().load(new File(file)).fit().centerCrop().placeholder(holder).error(holder).into(imgView);
        } catch (Throwable err) {
            err.printStackTrace();
            if (holder != 0)
                imgView.setImageResource(holder);
        }
    }

    /**
     * Load image from url into image view controller
     *
     * @param url     url link directory http://...
     * @param imgView imageView controller
     */
    public final synchronized void loadImage(String url, ImageView imgView) {
        loadImage(url, imgView, 0);
    }

    /**
     * Load image from url into image view controller
     *
     * @param url     url link directory http://...
     * @param imgView imageView controller
     * @param holder  progress image holder resource
     */
    public final synchronized void loadImage(String url, ImageView imgView, int holder) {
        loadImage(url, imgView, holder, false);
    }

    /**
     * Load image from url into image view controller
     *
     * @param url     url link directory http://...
     * @param imgView imageView controller
     * @param holder  progress image holder resource
     * @param fit     fit center or crop
     */
    public final synchronized void loadImage(String url, ImageView imgView, int holder, boolean fit) {
        // Every whitespace character, not only the space, becomes %20. The scale type is set
        // before the empty check, so it changes even when nothing is loaded.
        if (url != null)
            url = url.replaceAll("\\s", "%20");
        if (fit)
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        else
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            if (TextUtils.isEmpty(url)) {
                if (holder != 0)
                    imgView.setImageResource(holder);
                return;
            }
            // In both branches holder serves only as the error image, never as a placeholder. Only
            // the non-fit branch resizes to the view bounds.
            if (fit) {
                if (holder == 0)
                    Picasso.get().load(url).into(imgView);
                else
                    Picasso.get().load(url).error(holder).into(imgView);
            } else {
                if (holder == 0)
                    Picasso.get().load(url).fit().centerCrop().into(imgView);
                else
                    Picasso.get().load(url).fit().centerCrop().error(holder).into(imgView);
            }
        } catch (Throwable err) {
            err.printStackTrace();
            if (holder != 0)
                imgView.setImageResource(holder);
        }
    }

    /**
     * Open web browser using a url
     *
     * @param url link like http://...
     */
    public final void intentBrowse(String url) {
        try {
            // Anything starting with "http", including "https", keeps its scheme. A null url or a
            // missing browser ends in the catch.
            if (!url.startsWith("http"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Automatically open device phone and set a mobile number it
     *
     * @param mobile mobile number like 093833xxxxx
     */
    public final void intentCall(String mobile) {
        try {
            // Any number not starting with 0, including one with a leading + or space, gets 0
            // prepended. ACTION_DIAL only opens the dialer, so no call permission is needed.
            if (mobile.trim().length() == 0)
                return;
            if (!mobile.startsWith("0"))
                mobile = "0" + mobile;
            Uri number = Uri.parse("tel:" + mobile.trim());
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Open sms manage and show up a message like setText you
     *
     * @param mobile mobile number you want send message to it
     */
    public final void intentSMS(String mobile) {
        try {
            if (mobile.trim().length() == 0)
                return;
            if (!mobile.startsWith("0"))
                mobile = "0" + mobile;
            // Unlike intentCall, the number is not trimmed before the URI is built.
            Uri smsuri = Uri.fromParts("sms", mobile, null);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsuri);
            startActivity(sendIntent);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Start set up operation after download complete. Need permission to enable & install non official apps
     *
     * @param filePath file path on disk
     */
    public final void intentInstall(String filePath) {
        File downloaded = new File(filePath);
        if (!downloaded.exists())
            return;
        try {
            //make sure that user set can read
            downloaded.setReadable(true, false);
            Uri apk;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                apk = GenericFileProvider.getUriForFile(UtilityManager.this, getPackageName() + ".provider", downloaded);
            else
                apk = Uri.fromFile(downloaded);
            if (apk != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, apk);
                // setFlags replaces all flags, so the read grant has to be added after it.
                // setDataAndType replaces the data from the constructor with the same URI plus the
                // type.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apk, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Open another app that installed on current device
     *
     * @param pkg apk package name like com.example.app
     */
    public final void intentStart(String pkg) {
        try {
            // This returns null when the package is not installed or has no launch activity.
            // startActivity then throws and the catch ends it.
            Intent startApp = getPackageManager().getLaunchIntentForPackage(pkg);
            startActivity(startApp);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Send content to another app on device. This make a dialog about product share
     *
     * @param value message want to send
     */
    public final void intentShare(String value) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, value);
            startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری " + getResources().getString(R.string.app_name)));
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Check whether the given text is a valid email address
     *
     * @param email email address like user@mail.example
     */
    public final boolean isValidEmail(String email) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

}
