/*
 * Shows an empty-state block with an image above a centered message and animates its own showing
 * and hiding. It starts hidden without animation. After that, setVisibility fades the block in
 * when it becomes visible and fades it out before hiding it, while showing tracks the last
 * requested state.
 */
package branovio.lib.ui;

import android.animation.Animator;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import branovio.lib.BaseActivity;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppText;

public class PlaceHolder extends LinearLayout {

    private String input;
    private BaseActivity context;
    private int resource;
    /**
     * force lets exactly one setVisibility call skip the animation; the constructor uses it to
     * start GONE.
     */
    private boolean showing, force;

    public PlaceHolder(BaseActivity context, int resource, String input) {
        super(context);
        this.input = input;
        this.context = context;
        this.resource = resource;
        setOrientation(VERTICAL);

        addView(image());
        addView(tv());

        force = true;
        setVisibility(View.GONE);

        if(context.isMaterial) setElevation(100);
    }
    private View tv(){
        AppText tv = new AppText(context);
        tv.setMaxLines(5);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setLayoutParams(LinearParams.get(-2, -2, new int[]{context.toolbar_size, context.medium, context.toolbar_size, 0}, 1));
        tv.setText(input);
        return tv;
    }
    private View image(){
        // The image side is two thirds of context.dimen[0], capped at toPx(100).
        int size = (int) (context.dimen[0] * 2f / 3f);
        if(size > context.toPx(100))
            size = context.toPx(100);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(size, size, new int[]{0,0,0, context.medium}, 1));
        imageView.setImageResource(resource);

        return imageView;
    }

    @Override
    public void setVisibility(int visibility) {
        if (force) {
            force = false;
            super.setVisibility(visibility);
        } else {
            // The view is made visible first so the fade-in plays on a visible view.
            if (!showing && visibility == View.VISIBLE) {
                super.setVisibility(View.VISIBLE);
                animate(visibility, Techniques.FadeInUp, 400);

            } else if (showing && visibility == View.GONE) {
                // The view stays VISIBLE during the 50 ms fade-out and turns GONE only in the
                // animation end callback.
                super.setVisibility(View.VISIBLE);
                animate(visibility, Techniques.FadeOut, 50);
            } else
                super.setVisibility(visibility);
        }

        // showing follows the request at once, even while a fade-out is still playing.
        showing = visibility == View.VISIBLE;
    }
    private void animate(final int visibility, Techniques techniques, int duration) {
        YoYo.with(techniques)
                .duration(duration)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // Calls the LinearLayout setVisibility directly so the override does not
                        // start another animation.
                        if (visibility == View.GONE)
                            PlaceHolder.super.setVisibility(visibility);
                    }
                }).playOn(PlaceHolder.this);
    }

}
