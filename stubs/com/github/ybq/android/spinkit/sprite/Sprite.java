/*
 * Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.sprite.Sprite (the library is
 * served by no registry): a drawable that, while started, redraws itself through a repeating
 * 1.2 s cycle. Each style draws its frame for the cycle's fraction (0 to 1).
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public Sprite() {
        // Every style in this stub shares this one 1.2 s linear cycle, while in Android-SpinKit
        // each style builds its own animations and timings.
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    protected abstract void drawFrame(Canvas canvas, Rect bounds, float fraction, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, getBounds(), fraction, paint);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isStarted())
            animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
