/*
 * Extends NumberPicker to restyle each TextView child added through one of the three addView
 * overloads to 17dip black text. Other children are left as they are. Every constructor blocks
 * descendant focus, so inner views such as the editable number field never take focus from the
 * picker.
 */
package branovio.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

public class AppPicker extends NumberPicker {

    public AppPicker(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public AppPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public AppPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

    }

    @Override
    public void addView(View child) {

        super.addView(child);
        updateView(child);
    }


    @Override
    public void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);

    }


    /**
     * Only TextView children are changed; the values are fixed, so styling the same view again
     * leaves it as it was.
     */
    private void updateView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            textView.setTextColor(Color.BLACK);
        }
    }
}
