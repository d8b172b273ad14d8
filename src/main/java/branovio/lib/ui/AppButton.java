/*
 * Builds a clickable square with a centered icon and a small red counter dot in one corner. The
 * dot's size and the ripple or selector background depend on the ViewManager's isMaterial flag and
 * margin, which are read once in init. setCounter drives the dot: zero hides it, and any other
 * value shows the value formatted by formatPrice.
 */
package branovio.lib.ui;

import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import branovio.R;
import branovio.lib.activity.ViewManager;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;

public class AppButton extends RelativeLayout {
    private ImageView center;
    private AppText dot;

    private int dotSize;
    private ViewManager context;
    private boolean isMaterial;

    public AppButton(ViewManager context) {
        super(context);
        init(context);
    }

    public AppButton(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppButton(ViewManager context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor funnels into this method. isMaterial and dotSize must be set before view()
     * and dot() run, because dot() reads both.
     */
    private void init(ViewManager context) {
        this.context = context;
        isMaterial = context.isMaterial;
        dotSize = context.margin;
        addView(view());
        addView(dot());

        if (isMaterial)
            setBackground(context.rippleWideBackground(getResources().getColor(R.color.ripple)));
        else
            setBackgroundResource(context.selectableBackground());

        setClickable(true);
        setLongClickable(true);
    }

    /**
     * The dot is dotSize square, margin-offset into a corner and hidden until setCounter or
     * setDotState shows it; white bold 11dip text on a red circle.
     */
    private View dot() {
        //UI
        dot = new AppText(context);

        if (isMaterial)
            dot.setElevation(context.tiny);

        dot.setBackgroundResource(R.drawable.shape_circle_red);
        dot.setLayoutParams(RelativeParams.get(dotSize, dotSize, new int[]{context.small, context.medium, context.small, context.small}, 11, 10));
        dot.setGravity(Gravity.CENTER);
        dot.setTextColor(Color.WHITE);
        dot.setMaxLines(1);
        dot.bold();
        dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        dot.setVisibility(View.GONE);
        return (dot);
    }

    public final void setImageResource(int id) {
        center.setImageResource(id);

    }

    /**
     * The icon is laid out to fill the button but scaled to 0.4, so it occupies 40% of each side;
     * setScale changes this later.
     */
    private View view() {
        //UI
        center = new ImageView(context);
        center.setLayoutParams(RelativeParams.get(-1, -1));
        center.setScaleX(.4f);
        center.setScaleY(.4f);
        return (center);
    }

    /**
     * On non-material devices elevation requests are ignored.
     */
    @Override
    public void setElevation(float elevation) {

        if (isMaterial)
            super.setElevation(elevation);
    }

    public final void setScale(float scale) {

        // center is null only if this runs before init has built it.
        if (center != null) {
            center.setScaleY(scale);
            center.setScaleX(scale);
        }
    }

    @Override
    public boolean performClick() {
        return (super.performClick());
    }

    public void setDotState(boolean show) {

        if (dot != null) {
            dot.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Zero hides the dot, and any other value, including a negative one, shows it. For example,
     * setCounter(3) shows the dot with formatPrice(3) as its text.
     */
    public void setCounter(int new_count) {

        if (new_count == 0)
            setDotState(false);
        else {
            setDotState(true);
            dot.setText(context.formatPrice(new_count));
        }
    }
}
