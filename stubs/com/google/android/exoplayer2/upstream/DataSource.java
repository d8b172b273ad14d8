/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource (2.9 is served by
 * no registry): only its Factory type is used.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
