/*
 * Builds a primary-colored toolbar with no content insets, plus helpers that add a title text,
 * image buttons and a back button. The height given through setLayoutParams is stored and becomes
 * the side of every button added afterward. Layout params should therefore be set before buttons
 * are added; until then height is 0 and buttons get size 0.
 */
package branovio.lib.ui;

import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import branovio.R;
import branovio.lib.activity.ViewManager;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppText;

public class AppToolbar extends Toolbar {

    private ViewManager context;
    private int height;

    public AppToolbar(ViewManager context) {
        super(context);
        init(context);
    }
    public AppToolbar(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public AppToolbar(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(ViewManager context) {
        this.context = context;
        setContentInsetsAbsolute(0,0);
        setContentInsetsRelative(0,0);
        setBackgroundResource(R.color.colorPrimary);

        // Elevation is given in pixels here, as setElevation takes pixels.
        if(context.isMaterial)
            setElevation(8);
    }
    /**
     * A negative height such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) is replaced by
     * toolbar_size, so the stored height is always a pixel size. The passed params object is
     * changed in place.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        height = params.height;
        if(height<0)
            height = context.toolbar_size;

        params.height = height;
        super.setLayoutParams(params);
    }

    /**
     * Adds a button that calls onBackPressed on the screen, using the arrow image turned 180
     * degrees and scaled to half.
     */
    public final AppButton setBackButton(int gravity) {
        AppButton backBtn = setButton(R.drawable.ic_arrow_back_white, gravity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
        backBtn.setRotation(180);
        backBtn.setScale(.5f);
        return backBtn;
    }
    public final AppText setText(String value, int gravity){
        return setText(value, gravity, true);
    }
    public final AppText setText(String value, int gravity, boolean addMargin){
        AppText tv = new AppText(context);
        tv.setTextColor(Color.WHITE);
        // Side margins are added only for LEFT or RIGHT gravity with addMargin true; any other
        // gravity gets no margins.
        tv.setLayoutParams(ToolbarParams.get(-2,-2, (gravity == Gravity.RIGHT || gravity == Gravity.LEFT) && addMargin ?
        new int[]{context.margin, 0, context.margin, 0} : null, gravity));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        tv.setText(value);
        tv.bold();
        addView(tv);
        return tv;
    }

    public final AppButton setButton(int resource, int location, OnClickListener listener){
        // An id of -1 equals View.NO_ID, so buttons added this way carry no id.
        return setButton(-1, resource, location, listener);
    }
    public AppButton setButton(int id, int resource, int location, OnClickListener listener){

        // Buttons are square, with a side equal to height capped at toolbar_size: with a height of
        // 200 and a toolbar_size of 150, each button is 150 by 150.
        int h = height;
        if (h > context.toolbar_size)
            h = context.toolbar_size;

        AppButton imageView = new AppButton(context);
        imageView.setId(id);
        imageView.setImageResource(resource);
        imageView.setLayoutParams(ToolbarParams.get(h,h,location));
        imageView.setOnClickListener(listener);
        addView(imageView);

        return imageView;
    }
}
