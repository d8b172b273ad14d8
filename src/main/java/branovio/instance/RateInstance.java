/*
 * Collects a star rating and a written comment in a cancelable dialog and hands them on for
 * submission. showRate builds the content through create, which stacks the bar from rate above the
 * field from input. The send button later finds both views again by the fixed ids RATE and TXT, so
 * those ids must stay in step with the ones set in rate and input. Only when a rating and some
 * text are present does sendRequest get the mode, user, text and whole-number rating; it prepares
 * callbacks for the outcome and a Filter holding the rating and text.
 */
package branovio.instance;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.dialog.AppAlertDialog;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppEditText;
import branovio.model.Filter;
import branovio.model.User;
import branovio.view.custom.MaterialRatingBar;

@SuppressWarnings("ALL")
public class RateInstance {

    /**
     * The mode passed to showRate picks the dialog message and is passed unchanged to sendRequest;
     * since the switch has no default, an id matching no case leaves the dialog with no message.
     */
    private static final int MODE_COACH = 2;
    private static final int MODE_SHOP = 3;
    private static final int MODE_APP = 56;

    // view ids of the rating bar and the comment field inside the dialog
    private static final int RATE = 541184;
    private static final int TXT = 541451;

    public static void checkStatus(final User user, final BaseActivity activity) {
    }

    private static void showRate(final int id, final BaseActivity context, final User user) {

        final View view = create(context);
        final AppAlertDialog dialog = new AppAlertDialog(context);
        dialog.setCancelable(true);
        dialog.setView(view);

        switch (id) {
            case MODE_APP:
                dialog.setMessage("لطفا نظر و پیشنهاد خود را درباره اپ نمونه با ما به اشتراک بگذارید، نظرات شما ما را در بهبود کیفیت یاری خواهد کرد.");
                break;
            case MODE_COACH:
                dialog.setMessage("لطفا نظر و پیشنهاد خود را درباره پزشک خود با ما به اشتراک بگذارید، نظرات شما ما را در بهبود کیفیت یاری خواهد کرد.");
                break;
            case MODE_SHOP:
                dialog.setMessage("لطفا نظر و پیشنهاد خود را درباره محصول خریداری شده با ما به اشتراک بگذارید، نظرات شما ما را در بهبود کیفیت یاری خواهد کرد.");
                break;
        }

        dialog.setPositiveButton("  ارسال نظر   ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MaterialRatingBar rate = view.findViewById(RATE);
                AppEditText text = view.findViewById(TXT);
                // A rating of 0 means no star was chosen, and the dialog stays open with a toast.
                // Because the step size is 1, a chosen rating is whole, so for example 4.0 becomes
                // 4 in the int cast below.
                if (rate.getRating() == 0) {
                    BaseActivity.toast(context, "امتیازی وارد نشده است", 0);
                    return;
                }
                // An empty comment marks the field with an error and focuses it without
                // dismissing; a non-empty one clears any error left from an earlier attempt.
                if (text.length() == 0) {
                    text.setError("متنی وارد نشده است");
                    text.requestFocus();
                    return;
                } else text.setError(null);
                context.closeSoftKey(text);
                sendRequest(id, user, text.getText().toString(), (int) rate.getRating(), context);
                dialogInterface.dismiss();
            }
        });

        dialog.setNeutralButton("فعلا نه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }

    private static View create(BaseActivity activity) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(rate(activity));
        view.addView(input(activity));
        return view;
    }

    private static View input(BaseActivity activity) {
        AppEditText editText = new AppEditText(activity);
        editText.setTextColor(Color.DKGRAY);
        editText.setId(TXT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setMaxLines(5);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setHint("متن دیدگاه، نظر یا پیشنهاد");
        // Width -1 and height -2 are Android's match-parent and wrap-content values, so the field
        // spans the dialog and grows with its text up to five lines.
        editText.setLayoutParams(LinearParams.get(-1, -2, new int[]{activity.margin, activity.medium, activity.margin, activity.big}));
        editText.setMinHeight(activity.toolbar_size);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is shown at 12 dip while empty, matching the hint size set above, and
                // at 14 dip once anything is typed.
                if (s.length() == 0)
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                else editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        });
        editText.setPadding(0, 0, 0, 0);
        return editText;
    }

    private static View rate(BaseActivity activity) {
        MaterialRatingBar view = new MaterialRatingBar(activity, false);
        view.setId(RATE);
        view.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, activity.small, 0, 0}, Gravity.CENTER_HORIZONTAL));
        view.setIsIndicator(false);
        // Step size 1 with five stars limits ratings to whole values from 0 to 5.
        view.setStepSize(1f);
        view.setNumStars(5);
        // Scaling shrinks only the drawing to 70 percent; the bar's space in the layout is still
        // measured at full size.
        view.setScaleX(0.7f);
        view.setScaleY(0.7f);
        return view;
    }

    private static void sendRequest(final int id, final User user, final String input, final int rate, final BaseActivity context) {
        // On retry the same arguments go through a new call, so the rating and text the user typed
        // are reused.
        new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                context.toast("نظر و امتیاز با موفقیت ثبت شد، از ابراز نظر و توضیحات شما ممنونیم.");
            }

            @Override
            public void onError(String error) {
                context.showError(this, error);
            }

            @Override
            public void onConnection() {
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                sendRequest(id, user, input, rate, context);
            }
        };
        Filter filter = new Filter();
        filter.setRate(rate);
        filter.setRate_text(input);
    }

}
