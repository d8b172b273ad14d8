package branovio.view.custom.bubble;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar drawn as a track, the passed part of it and a round thumb. While a finger holds the
 * thumb, a bubble above it shows the progress. Progress runs from min to max in whole steps.
 * Settings come through {@link #getConfigBuilder()}: sizes in pixels, the bubble's text size in sp.
 */
public class BubbleSeekBar extends View {

    private float min = 0;
    private float max = 100;
    private float progress;
    private int trackColor = Color.LTGRAY;
    private int thumbColor = Color.DKGRAY;
    private int bubbleColor = Color.DKGRAY;
    private int bubbleTextColor = Color.WHITE;
    private int trackSize;
    private int secondTrackSize;
    private int bubbleTextSize = 14;
    private long animDuration = 200;
    private boolean touchToSeek;

    private boolean dragging;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        super(context);
        trackSize = secondTrackSize = (int) dp(2);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public float getMax() {
        return max;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    /**
     * Moves the thumb and tells the listener, with fromUser false. Ignored while a finger holds
     * the thumb.
     */
    public void setProgress(float progress) {
        if (dragging)
            return;
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), this.progress, false);
            listener.getProgressOnFinally(this, getProgress(), this.progress, false);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float thumbRadius() {
        return Math.max(trackSize, secondTrackSize) * 2 * (dragging ? 1.5f : 1f);
    }

    private float bubbleRadius() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, bubbleTextSize, getResources().getDisplayMetrics()) * 1.4f;
    }

    /**
     * Room each side of the track for the largest thumb.
     */
    private float edge() {
        return Math.max(trackSize, secondTrackSize) * 3;
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - edge();
    }

    private float thumbX() {
        float left = getPaddingLeft() + edge();
        float right = getWidth() - getPaddingRight() - edge();
        return max <= min ? left : left + (right - left) * (progress - min) / (max - min);
    }

    /**
     * The whole step under x.
     */
    private float valueAt(float x) {
        float left = getPaddingLeft() + edge();
        float right = getWidth() - getPaddingRight() - edge();
        float ratio = right <= left ? 0 : Math.max(0, Math.min(1, (x - left) / (right - left)));
        return Math.round(min + ratio * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bubble sits above the thumb, so its room is part of the height.
        int height = (int) (2 * bubbleRadius() + dp(4) + 2 * edge()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float left = getPaddingLeft() + edge();
        float right = getWidth() - getPaddingRight() - edge();
        float x = thumbX();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackSize);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(thumbColor);
        paint.setStrokeWidth(secondTrackSize);
        canvas.drawLine(left, y, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, thumbRadius(), paint);
        if (dragging) {
            float radius = bubbleRadius();
            float bubbleX = Math.max(radius, Math.min(getWidth() - radius, x));
            float bubbleY = y - edge() - dp(4) - radius;
            paint.setColor(bubbleColor);
            canvas.drawCircle(bubbleX, bubbleY, radius, paint);
            paint.setColor(bubbleTextColor);
            paint.setTextSize(radius / 1.4f);
            canvas.drawText(String.valueOf(getProgress()), bubbleX, bubbleY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * A finger takes the thumb where it is, or, with touch to seek, anywhere on the bar, where the
     * thumb then slides to in animDuration. Each new step while the finger moves reaches the
     * listener with fromUser true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean onThumb = Math.abs(event.getX() - thumbX()) <= edge() * 2;
                if (!onThumb && !touchToSeek)
                    return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                if (!onThumb)
                    slideTo(valueAt(event.getX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (animator != null)
                        animator.cancel();
                    change(valueAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (animator != null && animator.isRunning())
                        animator.end();
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (listener != null) {
                        listener.getProgressOnActionUp(this, getProgress(), progress);
                        listener.getProgressOnFinally(this, getProgress(), progress, true);
                    }
                    invalidate();
                }
                return true;
        }
        return false;
    }

    private void slideTo(float value) {
        if (animDuration <= 0) {
            change(value);
            return;
        }
        animator = ValueAnimator.ofFloat(progress, value);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                change(Math.round((float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /**
     * A change made by the user: the listener hears of it only when the step differs.
     */
    private void change(float value) {
        if (value == progress)
            return;
        progress = value;
        invalidate();
        if (listener != null)
            listener.onProgressChanged(this, getProgress(), progress, true);
    }

    /**
     * Settings of a seek bar, starting from its current ones; {@link #build()} applies them.
     */
    public static class ConfigBuilder {

        private final BubbleSeekBar seekBar;
        private float min;
        private float max;
        private int trackColor;
        private int thumbColor;
        private int bubbleColor;
        private int bubbleTextColor;
        private int trackSize;
        private int secondTrackSize;
        private int bubbleTextSize;
        private long animDuration;
        private boolean touchToSeek;

        ConfigBuilder(BubbleSeekBar seekBar) {
            this.seekBar = seekBar;
            min = seekBar.min;
            max = seekBar.max;
            trackColor = seekBar.trackColor;
            thumbColor = seekBar.thumbColor;
            bubbleColor = seekBar.bubbleColor;
            bubbleTextColor = seekBar.bubbleTextColor;
            trackSize = seekBar.trackSize;
            secondTrackSize = seekBar.secondTrackSize;
            bubbleTextSize = seekBar.bubbleTextSize;
            animDuration = seekBar.animDuration;
            touchToSeek = seekBar.touchToSeek;
        }

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        /**
         * The colour of the track not passed yet.
         */
        public ConfigBuilder trackColor(int color) {
            trackColor = color;
            return this;
        }

        /**
         * The colour of the thumb and of the passed track.
         */
        public ConfigBuilder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        public ConfigBuilder bubbleColor(int color) {
            bubbleColor = color;
            return this;
        }

        public ConfigBuilder bubbleTextColor(int color) {
            bubbleTextColor = color;
            return this;
        }

        /**
         * The thickness of the track not passed yet, in pixels.
         */
        public ConfigBuilder trackSize(int size) {
            trackSize = size;
            return this;
        }

        /**
         * The thickness of the passed track, in pixels.
         */
        public ConfigBuilder secondTrackSize(int size) {
            secondTrackSize = size;
            return this;
        }

        /**
         * In sp.
         */
        public ConfigBuilder bubbleTextSize(int size) {
            bubbleTextSize = size;
            return this;
        }

        /**
         * How long the thumb takes to slide to a touched point, in milliseconds; 0 jumps.
         */
        public ConfigBuilder animDuration(long duration) {
            animDuration = duration;
            return this;
        }

        /**
         * A touch anywhere on the bar seeks there, not only a drag of the thumb.
         */
        public ConfigBuilder touchToSeek() {
            touchToSeek = true;
            return this;
        }

        public void build() {
            seekBar.min = min;
            seekBar.max = max;
            seekBar.trackColor = trackColor;
            seekBar.thumbColor = thumbColor;
            seekBar.bubbleColor = bubbleColor;
            seekBar.bubbleTextColor = bubbleTextColor;
            seekBar.trackSize = trackSize;
            seekBar.secondTrackSize = secondTrackSize;
            seekBar.bubbleTextSize = bubbleTextSize;
            seekBar.animDuration = animDuration;
            seekBar.touchToSeek = touchToSeek;
            seekBar.progress = Math.max(min, Math.min(max, seekBar.progress));
            seekBar.requestLayout();
            seekBar.invalidate();
        }
    }

    /**
     * Progress is reported as the whole step and as a float.
     */
    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /**
         * The finger left the bar.
         */
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /**
         * A change is over: after the finger left, or after setProgress.
         */
        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
