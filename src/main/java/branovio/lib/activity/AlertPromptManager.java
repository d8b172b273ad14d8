/*
 * Gives an activity three ways to show messages: alert dialogs kept one per mode, a restyled
 * Snackbar, and toasts. Every dialog call ends in the six-argument showCustom. It first asks
 * checkDialog whether to reuse the waiting dialog or to clear the waiting dialog and snackbar. It
 * then builds buttons and body in createAlertDialog and records the dialog in the per-mode map
 * that waitProgress and hideDialog read. Snack calls end in the private showCustomSnack, which
 * needs system to be set, replaces the single tracked snackbar and restyles it through
 * customizeSnack.
 */
package branovio.lib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import branovio.Application;
import branovio.R;
import branovio.lib.BaseActivity;
import branovio.lib.BaseApplication;
import branovio.lib.Lang;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppProgress;
import branovio.lib.ui.dialog.AppAlertDialog;
import branovio.lib.ui.dialog.DialogCompiler;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;

import java.util.HashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/// ------------------------------------------------------------------------------------------------------------------
/// ---------------------------------------------------- MESSAGE CONTENTS --------------------------------------------
/// ------------------------------------------------------------------------------------------------------------------
public class AlertPromptManager extends AppCompatActivity {

    /**
     * View ids given to the spinner, the horizontal bar and the subtitle built in progressView;
     * the message text is placed relative to the spinner through PROGRESS.
     */
    public static final int PROGRESS = 6556481;
    public static final int PROGRESS_HORIZONTAL = 5418745;
    public static final int PROGRESS_TEXT = 6668745;

    /**
     * Holds at most one dialog per mode: showCustom puts each new dialog under its mode, replacing
     * any earlier entry, and the dialog's dismiss listener removes it. Dialogs from
     * showAlertMessage never enter this map.
     */
    private HashMap<DialogCompiler.Mode, AppAlertDialog> dialogs = new HashMap<>();
    /**
     * isMaterial is set in onCreate and gates shared-element transitions in RedirectManager;
     * fullscreenMode makes customizeSnack give the snack content a bottom margin from the
     * navigation bar size.
     */
    public boolean isMaterial, fullscreenMode, fullScreenModeStatus;
    /**
     * Parent view for every snackbar; while it is null the snack methods show nothing and return
     * null.
     */
    public CoordinatorLayout system;

    // ---------------------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------------- BUILD ---------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True on API 21 and above.
        isMaterial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------------- ALERT ---------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------------

    public final AppAlertDialog showWait() {
        // Waiting dialogs get no buttons and cannot be cancelled; calling again while one is
        // showing returns that same dialog instead of a second one.
        return showCustom(DialogCompiler.Mode.WAITING, null, null, false);
    }

    public final AppAlertDialog showConnection(final ResultInterface callBack) {
        // Cancelable, with a Retry button that dismisses and then calls callBack.onRetry.
        return showCustom(DialogCompiler.Mode.INTERNET, callBack, null, true);
    }

    /**
     * A null message makes the dialog show the mode's toString text.
     */
    public final AppAlertDialog showError(final ResultInterface callBack, String message) {
        return showCustom(DialogCompiler.Mode.ERROR, callBack, message, true);
    }

    public final AppAlertDialog showCustom(final DialogCompiler.Mode mode, final ResultInterface callBack, final String message, boolean cancelable) {
        return showCustom(mode, callBack, message, cancelable, null, null);
    }

    /**
     * Only touches the waiting dialog, and only while it is showing; in every other case the call
     * is ignored.
     */
    public final void waitProgress(final long progress, final long max) {
        if (dialogs.containsKey(DialogCompiler.Mode.WAITING)) {
            AppAlertDialog dialog = dialogs.get(DialogCompiler.Mode.WAITING);
            if (dialog != null && dialog.isShowing())
                dialog.setProgress(progress, max);
        }
    }

    public final AppAlertDialog showCustom(final DialogCompiler.Mode mode, final ResultInterface callBack,
                                           final String message, boolean cancelable,
                                           final String negativeText, final DialogInterface.OnClickListener listener) {

        // For WAITING this returns the dialog already showing, so callers share one. For any other
        // mode it dismisses the waiting dialog and the current snackbar and returns null, so a
        // fresh dialog is always built.
        final AppAlertDialog dialog = checkDialog(mode);
        if(dialog != null)
            return dialog;

        final AppAlertDialog finalDialog = createAlertDialog(message, mode, negativeText, listener, callBack);
        // A launch activity ignores the cancelable argument so back and outside touches cannot
        // close the dialog; createAlertDialog also leaves out the negative and neutral buttons
        // there.
        if (isLaunchActivity()) {
            finalDialog.setCancelable(false);
            finalDialog.setCanceledOnTouchOutside(false);
        } else {
            finalDialog.setCancelable(cancelable);
            finalDialog.setCanceledOnTouchOutside(cancelable);
        }

        finalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // containsValue stops an older dialog of the same mode, already replaced in the
                // map by put, from removing its replacement when it is dismissed later.
                if (dialogs.containsKey(mode) && dialogs.containsValue(finalDialog))
                    dialogs.remove(mode);
            }
        });

        // Stored before show so waitProgress and hideDialog can reach it at once.
        dialogs.put(mode, finalDialog);
        finalDialog.show();

        return finalDialog;
    }

    private AppAlertDialog createAlertDialog(String message, final DialogCompiler.Mode mode,
                                             final String negativeText, final DialogInterface.OnClickListener listener,
                                             final ResultInterface callBack) {
        // For example, showConnection passes null, so the body becomes Mode.INTERNET.toString().
        if (message == null)
            message = mode.toString();
        final AppAlertDialog dialog = new AppAlertDialog(this);
        // Outside a launch activity: a caller-supplied negative button when both its text and
        // listener are given, otherwise a Discard button for every mode but WAITING.
        if (!isLaunchActivity()) {
            //region NEGATIVE BUTTON
            // =====================================================================================
            if (negativeText != null && listener != null)
                dialog.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    // Dismisses first, then hands the same dialog and button index to the caller's
                    // listener.
                    @Override public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        listener.onClick(di, i);
                    }
                });
            else if (mode != DialogCompiler.Mode.WAITING)
                dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                });
            //endregion
        }

        //region POSITIVE BUTTON
        // =========================================================================================
        if (mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING)
            dialog.setPositiveButton(Lang.DIALOG_RETRY.toString(), new DialogInterface.OnClickListener() {
                // Retry exists for every mode except CUSTOM and WAITING; it dismisses first and
                // calls onRetry only if a callback was given.
                @Override public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    if (callBack != null)
                        callBack.onRetry();
                }
            });
        //endregion

        if (mode == DialogCompiler.Mode.WAITING)
            dialog.setView(progressView(message));
        else
            dialog.setMessage(message);

        // At this point a WAITING dialog holds the progress layout with the message as its main
        // line, and other modes show the message as plain text.
        return dialog;
    }

    /**
     * Builds the waiting body: a row with a spinner pinned left and the message to its right, then
     * an empty one-line subtitle, then a thin bar of height toPx(5) starting at 0 of 100.
     */
    private View progressView(String message) {
        // padding comes from 20 and horizontalPadding from 50 through ViewManager.toPx;
        // horizontalPadding is also the minimum height of both text views and two of the message's
        // margins.
        final int padding = ViewManager.toPx(20.0F, this);
        final int horizontalPadding = ViewManager.toPx(50.0F, this);

        //region INIT VIEWS
        // =============================================================================================
        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout rowRelativeLayout = new RelativeLayout(this);
        rowRelativeLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        ProgressBar progress = new ProgressBar(this);
        // The id must be set before the message can be laid out RIGHT_OF the spinner.
        progress.setId(PROGRESS);
        progress.setLayoutParams(RelativeParams.get(
                WRAP_CONTENT, WRAP_CONTENT,
                new int[]{ padding, 0, padding, 0 },
                new long[]{ RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL }));

        TextView text = new TextView(this);
        text.setMaxLines(5);
        text.setTypeface(UtilityManager.getTypefaceStatic(this));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        // English aligns the message left; every other language aligns it right.
        if (BaseApplication.getLanguage() == BaseApplication.Language.EN)
            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        else
            text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        text.setMinimumHeight(horizontalPadding);
        text.setLayoutParams(RelativeParams.get(
                MATCH_PARENT, WRAP_CONTENT,
                new int[]{ 0, horizontalPadding, padding, horizontalPadding },
                new long[]{ RelativeLayout.CENTER_VERTICAL, RelativeLayout.RIGHT_OF, PROGRESS }
        ));
        text.setText(message);

        TextView subText = new TextView(this);
        subText.setMaxLines(1);
        // The subtitle gets its own id and starts with empty text.
        subText.setId(PROGRESS_TEXT);
        subText.setTypeface(UtilityManager.getTypefaceStatic(this));
        subText.setTextColor(Color.DKGRAY);
        subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        subText.setMinimumHeight(horizontalPadding);
        subText.setLayoutParams(LinearParams.get(
                MATCH_PARENT, WRAP_CONTENT,
                new int[]{ padding, padding, padding, padding / 2 },
                PROGRESS
        ));

        if (BaseApplication.getLanguage() == BaseApplication.Language.EN)
            subText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        else
            subText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        subText.setText("");

        // Built from this activity cast to ViewManager, so the concrete activity must be a
        // ViewManager or this cast throws.
        AppProgress progressBar = new AppProgress((ViewManager) this);
        progressBar.setId(PROGRESS_HORIZONTAL);
        progressBar.setLayoutParams(LinearParams.get(MATCH_PARENT, BaseActivity.toPx(5.0F, this)));

        ShapeDrawable backDrawable = new ShapeDrawable();
        backDrawable.getPaint().setStyle(Paint.Style.FILL);
        backDrawable.getPaint().setColor(BaseActivity.parseColor(R.color.lite, this));
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(BaseActivity.parseColor(R.color.colorPrimary, this));

        // The clip layer shows the primary-colour fill from the left edge in proportion to its
        // level, drawn over the light background layer.
        ClipDrawable mProgressDrawable = new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] progressDrawableArray = new Drawable[]{ backDrawable, mProgressDrawable };

        LayerDrawable mHorizontalProgress = new LayerDrawable(progressDrawableArray);
        progressBar.setProgressDrawable(mHorizontalProgress);
        // 100 is only the starting scale; waitProgress passes its own progress and max to the
        // dialog.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        //endregion

        //region APPENDS VIEWS
        // =============================================================================================
        rowRelativeLayout.addView(progress);
        rowRelativeLayout.addView(text);

        contentView.addView(rowRelativeLayout);
        contentView.addView(subText);
        contentView.addView(progressBar);
        //endregion

        return contentView;
    }

    /**
     * Dismisses only the waiting dialog, whose dismiss listener then drops it from the map;
     * dialogs of other modes stay open.
     */
    public final void hideDialog() {
        if (dialogs.containsKey(DialogCompiler.Mode.WAITING)) {
            AppAlertDialog dialog = dialogs.get(DialogCompiler.Mode.WAITING);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Not a pure query: any mode other than WAITING dismisses the waiting dialog and the snackbar
     * as a side effect.
     */
    public final AppAlertDialog checkDialog(DialogCompiler.Mode mode) {
        if (mode == DialogCompiler.Mode.WAITING) {
            if (dialogs.containsKey(mode)) {
                AppAlertDialog dialog = dialogs.get(mode);
                if (dialog != null && dialog.isShowing())
                    return dialog;
            }
        } else {
            hideDialog();
            hideSnack();
        }
        return null;
    }

    public final AppAlertDialog showAlertMessage(final CharSequence message) {
        return showAlertMessage(message, null, null);
    }

    /**
     * Standalone dialog kept outside the mode map, so hideDialog and checkDialog never close it.
     * The positive button appears only when both text and listener are given; Discard is always
     * added.
     */
    public final AppAlertDialog showAlertMessage(final CharSequence message, String positive, DialogInterface.OnClickListener positiveListener) {
        final AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(true);

        if (positive != null && positiveListener != null)
            dialog.setPositiveButton(positive, positiveListener);
        dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }


    // ---------------------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------------- SNACK ---------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------------

    private Snackbar snackbar;

    /**
     * Indefinite snack with a spinner and no action button.
     */
    public final Snackbar showWaitSnack() {
        return showCustomSnack(DialogCompiler.Mode.WAITING, null, null);
    }

    /**
     * Indefinite snack with a Retry action that calls callBack.onRetry.
     */
    public final Snackbar showConnectionSnack(final ResultInterface callBack) {
        return showCustomSnack(DialogCompiler.Mode.INTERNET, callBack, null);
    }

    public final Snackbar showErrorSnack(final ResultInterface callBack, String message) {
        return showCustomSnack(DialogCompiler.Mode.ERROR, callBack, message);
    }

    /**
     * CUSTOM with no action lasts LENGTH_LONG.
     */
    public final Snackbar showCustomSnack(final String message) {
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, null, null);
    }

    /**
     * With both action text and listener given, the snack stays until it is dismissed.
     */
    public final Snackbar showCustomSnack(final String message,
                                          final String actionButtonText,
                                          final View.OnClickListener clickListener) {
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, actionButtonText, clickListener);
    }

    public final Snackbar showCustomSnack(final DialogCompiler.Mode mode, final ResultInterface callBack, final String message_) {
        return showCustomSnack(mode, callBack, message_, null, null);
    }

    private Snackbar showCustomSnack(final DialogCompiler.Mode mode, final ResultInterface callBack, final String message_,
                                       final String actionButtonText,
                                       final View.OnClickListener clickListener) {

        // No host layout means no snackbar, so callers get null back.
        if (system == null)
            return null;

        // Only one snackbar is tracked; the previous one is dismissed before the field is
        // overwritten.
        hideSnack();

        String message = message_;
        // A null message falls back to mode.toString(), or to an empty string when the mode is
        // null as well.
        if (message == null) {
            if (mode != null)
                message = mode.toString();
            else
                message = "";
        }

        // WAITING, INTERNET, ERROR and a null mode stay indefinite. CUSTOM becomes LENGTH_LONG
        // unless both action text and listener are given. Any other mode gets LENGTH_SHORT.
        int duration = Snackbar.LENGTH_INDEFINITE;

        if (mode != null) {
            switch (mode){
                case WAITING:
                case INTERNET:
                case ERROR:
                    break;
                case CUSTOM:
                    if(actionButtonText == null || clickListener == null)
                        duration = Snackbar.LENGTH_LONG;
                    break;
                default:
                    duration = Snackbar.LENGTH_SHORT;
            }
        }

        snackbar = Snackbar.make(system, message, duration);

        if (actionButtonText != null && clickListener != null)
            snackbar.setAction(actionButtonText, new View.OnClickListener() {
                // Dismisses the snackbar before running the caller's listener.
                @Override public void onClick(View view) {
                    snackbar.dismiss();
                    clickListener.onClick(view);
                }
            });
        else if(mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING)
            snackbar.setAction(Lang.DIALOG_RETRY.toString(), new View.OnClickListener() {
                // Retry is attached when no custom action was given and the mode is neither CUSTOM
                // nor WAITING, which includes a null mode.
                @Override public void onClick(View v) {
                    snackbar.dismiss();
                    if (callBack != null)
                        callBack.onRetry();
                }
            });

        snackbar.setActionTextColor(Color.WHITE);
        // Styling runs before show, so the added views and margins are in place when the snack
        // first appears.
        customizeSnack(snackbar, mode);
        snackbar.show();

        return snackbar;
    }

    /**
     * A null mode with an action gives an indefinite snack that gets the close button in
     * customizeSnack and finishes the activity when its action is pressed.
     */
    public final Snackbar showExitSnack() {
        return showCustomSnack(null, null,
                Lang.EXIT.toString(),
                Lang.EXIT_ACCEPT.toString(),
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * Restyles the Snackbar's own views: accent background, a white message of at most two lines,
     * and either a spinner (WAITING) or a close button (any other mode, null included). It relies
     * on the first child being a SnackbarContentLayout; any Throwable is printed and leaves
     * whatever styling was already applied.
     */
    private void customizeSnack(final Snackbar snackbar_, DialogCompiler.Mode mode) {
        try {
            ViewGroup snackbarLayout = (ViewGroup) snackbar_.getView();

            SnackbarContentLayout layout = (SnackbarContentLayout) snackbarLayout.getChildAt(0);

            snackbarLayout.setBackgroundResource(R.color.colorAccent);

            final int padding = ViewManager.toPx(10.0F, this);

            int pb = 0;

            // Outside fullscreen mode the bottom margin stays 0.
            if (fullscreenMode)
                pb = ScreenManager.getNavigationBarSize(this);

            TextView contextTextView = layout.getMessageView();

            contextTextView.setLayoutParams(LinearParams.get(
                    WRAP_CONTENT, WRAP_CONTENT, 1.0F,
                    new int[]{ 0, 0, padding, 0 },
                    Gravity.CENTER_VERTICAL));
            contextTextView.setTextColor(Color.WHITE);
            contextTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contextTextView.setMaxLines(2);
            contextTextView.setEllipsize(TextUtils.TruncateAt.END);

            if (mode != null && mode == DialogCompiler.Mode.WAITING) {
                ProgressBar progress = new ProgressBar(this);

                // For FA the spinner is appended after the message and the text aligns right;
                // other languages put the spinner first and align the text left.
                if (Application.getLanguage() == BaseApplication.Language.FA) {
                    progress.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT,
                            new int[]{ padding, 0, 0, 0 }, Gravity.CENTER_VERTICAL));
                    layout.addView(progress);

                    contextTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    progress.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT,
                            new int[]{ 0, 0, padding, 0 }, Gravity.CENTER_VERTICAL));
                    layout.addView(progress, 0);

                    contextTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            } else {
                int size = BaseActivity.toPx(50.0F, this);
                AppButton closeButton = new AppButton((ViewManager) this);
                closeButton.setImageResource(R.drawable.ic_close);

                // Mirror image of the spinner case: FA puts the close button first, while other
                // languages append it last.
                if (Application.getLanguage() == BaseApplication.Language.FA) {
                    closeButton.setLayoutParams(LinearParams.get(size, size,
                            new int[]{ 0, 0, padding, 0 }, Gravity.CENTER_VERTICAL));
                    layout.addView(closeButton, 0);

                    contextTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    closeButton.setLayoutParams(LinearParams.get(size, size,
                            new int[]{ padding, 0, 0, 0 }, Gravity.CENTER_VERTICAL));
                    layout.addView(closeButton);

                    contextTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        snackbar_.dismiss();
                    }
                });
            }

            // ------------------------------------------------------------------------------------------------------------

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // Falls back to new params when the content layout has none; the bottom margin is set
            // on either.
            if (layoutParams == null)
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = pb;

            layout.setLayoutParams(layoutParams);

            // Padding is cleared on the container and the message, so only the horizontal padding
            // on the content layout remains.
            snackbarLayout.setPadding(0, 0, 0, 0);
            contextTextView.setPadding(0, 0, 0, 0);
            layout.setPadding(padding, 0, padding, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no snackbar has been created; a failing dismiss is printed, not rethrown.
     */
    public final void hideSnack() {
        try {
            if (snackbar != null)
                snackbar.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    // ---------------------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------------- TOAST ---------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------------

    public Toast toast(String message, int duration) {
        return toast(this, message, duration);
    }

    public Toast toast(String message) {
        return toast(this, message, Toast.LENGTH_SHORT);
    }

    /**
     * Static so any Activity can be passed; the toast is shown at once and returned so the caller
     * can cancel it.
     */
    public static Toast toast(Activity activity, String message, int duration) {
        Toast toast = Toast.makeText(activity, message, duration);
        toast.show();

        return toast;
    }

    /**
     * Returns false here, so dialogs follow the cancelable argument and keep their dismiss
     * buttons; an override returning true locks dialogs open with only Retry.
     */
    public boolean isLaunchActivity() {
        return false;
    }

}
