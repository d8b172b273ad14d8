/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.C (2.9 is served by no registry):
 * the constants used.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int CONTENT_TYPE_MOVIE = android.media.AudioAttributes.CONTENT_TYPE_MOVIE;
    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;

    private C() {
    }
}
