/*
 * Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.SpinKitView (the library is served
 * by no registry): an indeterminate ProgressBar that draws a Sprite in the colour set. ProgressBar
 * itself starts and stops the sprite as the view is shown and hidden.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {
    private int color = Color.WHITE;
    private Sprite sprite;

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        this.color = color;
        if (sprite != null)
            sprite.setColor(color);
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        super.setIndeterminateDrawable(d);
        if (d instanceof Sprite) {
            sprite = (Sprite) d;
            sprite.setColor(color);
        }
    }
}
