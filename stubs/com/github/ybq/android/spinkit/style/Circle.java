/*
 * Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.style.Circle (the library is
 * served by no registry): twelve dots on a ring, growing and shrinking one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {
    @Override
    protected void drawFrame(Canvas canvas, Rect bounds, float fraction, Paint paint) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float dot = radius / 6f;
        for (int i = 0; i < 12; i++) {
            double angle = 2 * Math.PI * i / 12;
            float scale = 1f - (fraction + 1f - i / 12f) % 1f;
            canvas.drawCircle(bounds.exactCenterX() + (float) Math.sin(angle) * (radius - dot),
                    bounds.exactCenterY() - (float) Math.cos(angle) * (radius - dot), dot * scale, paint);
        }
    }
}
