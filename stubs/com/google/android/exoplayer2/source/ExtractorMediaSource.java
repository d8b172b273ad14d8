/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ExtractorMediaSource (2.9 is
 * served by no registry): the media at a URI. The stand-in player reads nothing from it.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private ExtractorMediaSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource();
        }
    }
}
