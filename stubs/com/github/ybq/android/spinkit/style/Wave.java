/*
 * Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.style.Wave (the library is served
 * by no registry): five bars stretching one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {
    @Override
    protected void drawFrame(Canvas canvas, Rect bounds, float fraction, Paint paint) {
        float slot = bounds.width() / 5f;
        for (int i = 0; i < 5; i++) {
            float half = bounds.height() / 2f * (0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * (fraction - i / 10f))));
            canvas.drawRect(bounds.left + slot * i + slot / 6f, bounds.exactCenterY() - half,
                    bounds.left + slot * (i + 1) - slot / 6f, bounds.exactCenterY() + half, paint);
        }
    }
}
