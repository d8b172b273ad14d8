/*
 * Rating bar that uses the small style when indicator is true; on material themes it tints the
 * empty and secondary stars with one fixed color and the filled stars with the primary color.
 */
package branovio.view.custom;

import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatRatingBar;

import branovio.R;
import branovio.lib.BaseActivity;

public class MaterialRatingBar extends AppCompatRatingBar {
    public MaterialRatingBar(BaseActivity context, boolean indicator) {
        super(context, null, indicator ? R.attr.ratingBarStyleSmall : R.attr.ratingBarStyle);
        if (context.isMaterial) {
            setProgressBackgroundTintList(ColorStateList.valueOf(0xffaaaaaa));
            setProgressTintList(ColorStateList.valueOf(context.parseColor(R.color.colorPrimary)));
            setSecondaryProgressTintList(ColorStateList.valueOf(0xffaaaaaa));
        }
    }
}
