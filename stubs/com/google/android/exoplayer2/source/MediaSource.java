/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource (2.9 is served by
 * no registry): what a player is prepared with.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
