/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayerFactory (2.9 is served by no
 * registry).
 */
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
