/*
 * Makes a sliding-up panel layout that opens from the bottom, starts collapsed and dims the
 * covered content with a light black fade. It listens to its own panel and passes the slide offset
 * and each new state to one optional CallBack. Tapping the faded area collapses the panel.
 */
package branovio.lib.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import branovio.lib.activity.ViewManager;

@SuppressWarnings("FieldCanBeLocal")
public class AppSliding extends SlidingUpPanelLayout implements SlidingUpPanelLayout.PanelSlideListener{

    private CallBack callBack;
    public CallBack getCallBack() {
        return callBack;
    }
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public AppSliding(ViewManager context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        setEnabled(true);
        // With a panel height of 0, none of the collapsed panel stays visible.
        setPanelHeight(0);
        setShadowHeight(context.line);
        setTouchEnabled(true);
        setPanelState(PanelState.COLLAPSED);
        setCoveredFadeColor(Color.argb(50, 0, 0, 0));
        setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelState(PanelState.COLLAPSED);
            }
        });

        addPanelSlideListener(this);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void onPanelSlide(View view, float v) {
        if(callBack !=null) callBack.onScroll(v);
    }

    @Override
    public void onPanelStateChanged(View view, PanelState panelState, PanelState panelState1) {
        // The third argument is the new state, and it is the only state passed on.
        if(callBack !=null) callBack.onStateChanged(panelState1);
    }

    public interface CallBack {
        void onScroll(float v);
        void onStateChanged(PanelState state);
    }
}
