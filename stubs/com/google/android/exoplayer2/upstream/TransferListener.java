/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.TransferListener (2.9 is
 * served by no registry): the type DefaultHttpDataSourceFactory takes.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
