/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.PlayerView (2.9 is served by no
 * registry): a plain FrameLayout. The stand-in player renders no picture, so the view shows
 * nothing of its own and accepts the settings without acting on them.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context) {
        super(context);
    }

    public void setPlayer(Player player) {
    }

    public void setResizeMode(int resizeMode) {
    }

    public void setShowBuffering(boolean showBuffering) {
    }

    public void setUseController(boolean useController) {
    }

    public void setDefaultArtwork(Bitmap defaultArtwork) {
    }
}
