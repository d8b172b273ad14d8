/*
 * TextView that takes its typeface from BaseActivity's static lookup for the given activity, with
 * dark grey, centred text by default. Helpers apply a colour resource or a bold or italic style on
 * top of the current typeface, so the custom font is kept.
 */
package branovio.lib.ui.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import branovio.lib.BaseActivity;

public class AppText extends AppCompatTextView {
    public AppText(Activity context) {
        super(context);
        init(context);
    }

    public AppText(Activity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppText(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Activity context) {
        // Runs in every constructor, after any XML attributes, so these defaults replace colour
        // and gravity set there.
        setTypeface(BaseActivity.getTypefaceStatic(context));
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public final void setTextColorResource(int id){
        // Resolves the colour resource through the view's own resources before applying it.
        setTextColor(getResources().getColor(id));
    }

    public final void setTypeface(int style) {
        // Applies the style to the current typeface rather than the default one, so the custom
        // font is not lost.
        setTypeface(getTypeface(), style);
    }

    public final void bold() {
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public final void italic() {
        setTypeface(getTypeface(), Typeface.ITALIC);
    }
}
