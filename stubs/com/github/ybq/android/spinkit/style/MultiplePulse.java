/*
 * Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.style.MultiplePulse (the library
 * is served by no registry): three circles growing from the centre and fading out, a third of a
 * cycle apart.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class MultiplePulse extends Sprite {
    @Override
    protected void drawFrame(Canvas canvas, Rect bounds, float fraction, Paint paint) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        int alpha = paint.getAlpha();
        for (int i = 0; i < 3; i++) {
            float phase = (fraction + i / 3f) % 1f;
            paint.setAlpha((int) (alpha * (1f - phase)));
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * phase, paint);
        }
        paint.setAlpha(alpha);
    }
}
