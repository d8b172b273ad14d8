/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayer (2.9 is served by no
 * registry).
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);
}
