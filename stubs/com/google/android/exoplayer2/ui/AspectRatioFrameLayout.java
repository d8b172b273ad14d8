/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.AspectRatioFrameLayout (2.9 is
 * served by no registry): a plain FrameLayout with the resize mode constants.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_ZOOM = 4;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }
}
