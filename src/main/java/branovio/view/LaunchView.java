/*
 * Shows a launch-colored splash with a centered logo above a message and a pulsing spinner at the
 * bottom. The constructor builds the views before calling fetch, which fills the message from the
 * stored handshake's intro text. The logo starts fully transparent and fades in over 500 ms once
 * the view is attached to a window.
 */
package branovio.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.MultiplePulse;

import branovio.R;
import branovio.activity.LaunchActivity;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Handshake;

public class LaunchView extends BaseView<LaunchActivity> {

    private AppCompatImageView imageView;
    private AppText text;

    public LaunchView(LaunchActivity context) {
        super(context);
        setBackgroundResource(R.color.launch_color);
        addView(backgroundImage());
        addView(spinKit());
        fetch();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted to the view's queue so the fade starts after the current attach pass rather than
        // inside it.
        post(new Runnable() {
            @Override
            public void run() {
                imageView.animate().setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1);
            }
        });
    }

    private View spinKit() {
        SpinKitView spinKitView = new SpinKitView(context);
        // On material devices the spinner is raised by the margin value; its bottom margin lifts
        // it off the screen edge.
        if (isMaterial)
            spinKitView.setElevation(margin);
        // aligned to the parent's bottom, centered horizontally
        spinKitView.setLayoutParams(RelativeParams.get(-2,-2,new int[] {0,0,0,margin},new long[] {12L, 14L}));
        spinKitView.setColor(parseColor(R.color.colorAccent));
        Sprite doubleBounce = new MultiplePulse();
        spinKitView.setIndeterminateDrawable(doubleBounce);
        return spinKitView;
    }

    private View backgroundImage() {
        // The square logo measures toPx(200) on each side.
        int size = toPx(200);

        LinearLayout layout = new LinearLayout(context);
        // centered in the parent
        layout.setLayoutParams(RelativeParams.get(-1,-2, new long[] {13L}));
        layout.setOrientation(LinearLayout.VERTICAL);

        imageView = new AppCompatImageView(context);
        imageView.setLayoutParams(LinearParams.get(size, size, new int[] {0,0,0,medium},1));
        imageView.setId(65402636);
        imageView.setImageResource(R.mipmap.web_hi_res_512);
        // Starts at zero so the fade in onAttachedToWindow animates from invisible to opaque.
        imageView.setAlpha(0.0F);

        text = new AppText(context);
        text.setLayoutParams(LinearParams.get(-1, -2, new int[] {margin,0,margin, toolbar_size}));
        text.setGravity(Gravity.CENTER);
        // A limit of 1000 lines effectively leaves the server message unbounded.
        text.setMaxLines(1000);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        text.bold();
        text.setTextColor(parseColor(R.color.fontColor));

        layout.addView(imageView);
        layout.addView(text);


        return layout;
    }

    @Override
    public void fetch() {
        super.fetch();
        Handshake h = UserInstance.getHandshake(context);
        // Falls back to a single space when no handshake is stored or it carries no intro message.
        text.setText(h != null && h.getIntro_message() != null ? h.getIntro_message() : " ");
    }
}
