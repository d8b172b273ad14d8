/*
 * Edit field set up with the ViewManager's typeface and zero padding. It adds a keyboard listener
 * driven by focus, enable/disable of input, and digit-based number parsing. The first enable call,
 * made during construction, records the view's original interaction flags; later enable calls
 * restore them after disable. filterNumber rewrites the text as a formatted price through the
 * ViewManager. translate reads the same digits back as an int.
 */
package branovio.lib.ui.text;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import branovio.lib.activity.ViewManager;

public class AppEditText extends AppCompatEditText {

    private ViewManager context;

    private OnKeyboardListener listener;

    /**
     * Set on the first enable call; it marks the flag fields below as holding the original values.
     */
    private boolean init;

    private boolean isFocusable;

    private boolean isFocusableInTouchMode;

    private boolean isClickable;

    private boolean isLongClickable;

    private boolean isEnabled;

    public AppEditText(ViewManager context) {
        super(context);
        setTypeface(context.getTypeface());
        init(context);
    }

    public AppEditText(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context.getTypeface());
        init(context);
    }

    public AppEditText(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(context.getTypeface());
        init(context);
    }

    private void init(ViewManager context) {
        this.context = context;
        setPadding(0, 0, 0, 0);
        enable();
    }

    public final void setTextColorResource(int id) {
        // Resolves the colour resource through the view's own resources.
        setTextColor(getResources().getColor(id));
    }

    @Override
    public void setError(CharSequence message) {
        // Passes a null icon, so the message is shown without the default error drawable.
        super.setError(message, null);
    }

    public boolean isEmpty() {
        // True for null or empty text and for text made only of whitespace.
        return TextUtils.isEmpty(getText()) || getText().toString().trim().length() == 0;
    }

    public void bold() {
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key, seen before the IME handles it, clears focus. The
        // focus listener then reports keyboardHiding. Super is still called, so the key still goes
        // on to the IME.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    clearFocus();
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;

        // Replaces any focus listener set earlier, and uses the listener passed in here rather
        // than the field.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    if (hasFocus) {
                        listener.keyboardShowing();
                    } else {
                        listener.keyboardHiding();
                    }
                }
            }
        });
    }

    public interface OnKeyboardListener {
        void keyboardShowing();

        void keyboardHiding();
    }

    /**
     * The first call saves the current flags. Each later call writes the saved flags back, undoing
     * disable.
     */
    public void enable() {
        if (!init) {
            init = true;
            isFocusable = isFocusable();
            isFocusableInTouchMode = isFocusableInTouchMode();
            isLongClickable = isLongClickable();
            isClickable = isClickable();
        } else {
            setFocusable(isFocusable);
            setClickable(isClickable);
            setLongClickable(isLongClickable);
            setFocusableInTouchMode(isFocusableInTouchMode);
        }
    }

    public void disable() {
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
        setFocusableInTouchMode(false);
    }

    public void filterNumber(Editable editable) {
        // The tag marks text changes made by this method. A call made while it is set returns at
        // once, so a text watcher that calls filterNumber on every change does not loop.
        if (getTag() != null && getTag() instanceof String && getTag().equals(AppEditText.class.getSimpleName())) {
            return;
        }
        if (editable != null) {
            try {
                String string = editable.toString();
                if (string.trim().length() > 0) {
                    final String tmp = string;
                    StringBuilder url = new StringBuilder();
                    char[] urls = tmp.toCharArray();
                    // Keeps only digit characters, so "1,2a5" becomes "125".
                    for (char urlTmp : urls) {
                        if (Character.isDigit(urlTmp)) {
                            url.append(urlTmp);
                        }
                    }
                    // An empty digit string or a value beyond int range throws, and is caught
                    // below. Both cases, like a zero result, fall through and clear the field.
                    int result = Integer.parseInt(url.toString());
                    if (result > 0) {
                        setTag(AppEditText.class.getSimpleName());
                        // 125 is passed to formatPrice, and the formatted text replaces the
                        // field's content with the cursor moved to the end.
                        setText(context.formatPrice(result));
                        setSelection(length());
                        setTag(null);
                        return;
                    }
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }

        // Reached for null, blank, zero, digit-free or unparseable input. The text is emptied
        // under the same guard tag.
        setTag(AppEditText.class.getSimpleName());
        setText("");
        setSelection(length());
        setTag(null);
    }

    public int translate() {
        return translate(getText());
    }

    /**
     * Same digit extraction as filterNumber, but it only returns the number. "a0b7" yields 7,
     * while blank, digit-free or overflowing text yields 0.
     */
    private int translate(Editable editable) {
        if (editable != null) {
            try {
                String string = editable.toString();
                if (string.trim().length() > 0) {
                    final String tmp = string;
                    StringBuilder url = new StringBuilder();
                    char[] urls = tmp.toCharArray();
                    for (char urlTmp : urls) {
                        if (Character.isDigit(urlTmp)) {
                            url.append(urlTmp);
                        }
                    }
                    int result = Integer.parseInt(url.toString());
                    if (result >= 0) {
                        return result;
                    }
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
        return 0;
    }
}
