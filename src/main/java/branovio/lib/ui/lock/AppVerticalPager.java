/*
 * Vertical paging version of ViewPager. The page transformer cancels the pager's horizontal slide
 * and moves each page along Y instead. Touch events are remapped so a vertical drag reaches the
 * base pager as a horizontal one. While paging is disabled through setPagingEnabled, the pager
 * neither intercepts nor handles touches, so they pass on to the children.
 */
package branovio.lib.ui.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AppVerticalPager extends ViewPager {

    public AppVerticalPager(Context context) {
        super(context);
        init();
    }

    public AppVerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The true flag asks the pager to draw pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            float alpha;
            // Position is the page's offset in page widths from the current one. Pages beyond one
            // page away are hidden with alpha 0.
            if (position < -1) {
                alpha = 0;
            } else if (position <= 1) {
                alpha = 1;
                // The pager has already slid the page by width * position, and this cancels that
                // shift. For example, at position 0.5 it adds -0.5 * width, then the next line
                // moves the page down by half its height.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else {
                alpha = 0;
            }
            view.setAlpha(alpha);
        }
    }

    /**
     * Rescales each axis into the other's range and writes the result back into the same event, so
     * applying it twice returns the original point. On a 1000x2000 view, (250, 1000) becomes (500,
     * 500), and swapping again gives back (250, 1000).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float x = ev.getX();
        float y = ev.getY();
        float newX = (y / height) * width;
        float newY = (x / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // With paging disabled, the && short-circuits before swapXY runs, so the event is never
        // remapped and must not be swapped back.
        boolean result = isPagingEnabled && super.onInterceptTouchEvent(swapXY(ev));

        if (isPagingEnabled) swapXY(ev); // return touch coordinates to original reference frame for any child views
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is not swapped back here, because it is consumed by the pager rather than
        // passed to children.
        return isPagingEnabled && super.onTouchEvent(swapXY(ev));
    }

    private boolean isPagingEnabled = true;

    public void setPagingEnabled(boolean b) {
        isPagingEnabled = b;
    }
}
