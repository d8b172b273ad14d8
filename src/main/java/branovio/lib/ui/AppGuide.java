/*
 * Draws a full-size overlay with a transparent hole punched in the center of the given width and
 * height, to spotlight one item. The constructor resizes the item box and decides whether the hole
 * is a plain rectangle or a fully rounded one, and dispatchDraw erases that area with a CLEAR
 * paint after the children have been drawn.
 */
package branovio.lib.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

import branovio.lib.activity.ViewManager;

public class AppGuide extends FrameLayout {

    private float itemW, itemH, width, height;
    private boolean rect;

    public AppGuide(ViewManager context, float itemW, float itemH, float width, float height, boolean circle) {
        super(context);
        // A software layer gives this view its own offscreen buffer, so the CLEAR paint erases
        // only this view's pixels and not what lies beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        this.itemH = itemH;
        this.itemW = itemW;
        this.height = height;
        this.width = width;

        // The circle flag changes only the hole's size: 17/30 of the item for circles, 33/30
        // otherwise. For example, a 200-pixel item gives a hole of about 113.3 or 220 pixels.
        if (circle) {
            this.itemW = itemW * 17 / 30;
            this.itemH = itemH * 17 / 30;
        } else {
            this.itemW = itemW * 33 / 30;
            this.itemH = itemH * 33 / 30;
        }

        // The ratio uses the original arguments; because both sides are scaled by the same factor,
        // the result is the same. An aspect ratio between 0.8 and 1.2 gives a rounded hole, and
        // anything else gives a rectangle. For example, 100 by 60 gives 1.67, which is a
        // rectangle.
        float ratio = (float) (itemW * 1F / itemH);
        rect = !(ratio >= .8f && ratio <= 1.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The center comes from the width and height passed to the constructor, not from the
        // measured size. For example, width 1080 and height 1920 with a 113.3 hole give the
        // rectangle from (483, 903) to (596, 1016) after truncation.
        Point center = new Point((int) (width * 1F / 2), (int) (height * 1F / 2));
        float top = (float) (center.y - itemH / 2);
        float left = (float) (center.x - itemW / 2);
        float right = (float) (center.x + itemW / 2);
        float bottom = (float) (center.y + itemH / 2);
        Rect r = new Rect((int) left, (int) top, (int) right, (int) bottom);

        if (isRect())
            canvas.drawRect(new RectF(r), paint);
        else
            canvas.drawRoundRect(new RectF(r), 10000, 10000, paint);
    }

    public boolean isRect() {
        return (rect);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return (false);
    }
}
