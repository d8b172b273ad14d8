/*
 * TextInputLayout that builds and holds its own TextInputEditText. The ViewManager typeface is
 * applied both to the layout and to the inner field. getEditText returns the stored field
 * directly.
 */
package branovio.lib.ui.text;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import branovio.lib.activity.ViewManager;

public class AppInputLayout extends TextInputLayout {

    private ViewManager context;

    private TextInputEditText editText;

    public AppInputLayout(ViewManager context) {
        super(context);
        this.context = context;
        // The field is added before the typeface is set on the layout.
        addView(editText());
        setTypeface(context.getTypeface());
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private View editText() {
        editText = new TextInputEditText(context);
        editText.setTypeface(context.getTypeface());
        editText.setMaxLines(1);
        // LinearLayout params are used because TextInputLayout is a LinearLayout. The field fills
        // the width, wraps its height and is centred vertically.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    @Override
    public TextInputEditText getEditText() {
        return editText;
    }
}
