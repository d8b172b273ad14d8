/*
 * Builds a horizontal progress bar whose look is drawn in code: a filled shape in the fade_white
 * color sits under a solid white shape that is wrapped in a horizontal clip anchored at the left.
 * All three constructors use the platform horizontal style and then call init, so the bar looks
 * the same however it is created.
 */
package branovio.lib.ui;

import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import branovio.R;
import branovio.lib.activity.ViewManager;

public class AppProgress extends ProgressBar {

    public AppProgress(ViewManager context){
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    public AppProgress(ViewManager context, AttributeSet attrs) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    public AppProgress(ViewManager context, AttributeSet attrs, int defStyle) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    private void init(ViewManager context) {
        ShapeDrawable backgroundShape = new ShapeDrawable();
        backgroundShape.getPaint().setStyle(Paint.Style.FILL);
        backgroundShape.getPaint().setColor(context.parseColor(R.color.fade_white));

        ShapeDrawable progressShape = new ShapeDrawable();
        progressShape.getPaint().setStyle(Paint.Style.FILL);
        progressShape.getPaint().setColor(0xFFFFFFFF);

        // The clip shows a slice of the white fill measured from the left edge, so the width of
        // the white part follows the bar's progress level.
        ClipDrawable clipDrawable = new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] drawable = {backgroundShape, clipDrawable};
        // The background comes first in the array, so the clipped fill is drawn over it.
        LayerDrawable layerDrawable = new LayerDrawable(drawable);
        setProgressDrawable(layerDrawable);
    }
}
