/*
 * Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.style.ThreeBounce (the library is
 * served by no registry): three dots in a row, swelling one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {
    @Override
    protected void drawFrame(Canvas canvas, Rect bounds, float fraction, Paint paint) {
        float size = bounds.width() / 3f;
        for (int i = 0; i < 3; i++) {
            float scale = (float) Math.abs(Math.sin(Math.PI * (fraction - i / 6f)));
            canvas.drawCircle(bounds.left + size * i + size / 2f, bounds.exactCenterY(), size / 2f * scale, paint);
        }
    }
}
