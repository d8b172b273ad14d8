/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.audio.AudioAttributes (2.9 is served
 * by no registry).
 */
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.C;

/**
 * Unlike ExoPlayer's class, this stub has no flags field and no setFlags.
 */
public final class AudioAttributes {
    public final int contentType;
    public final int usage;

    private AudioAttributes(int contentType, int usage) {
        this.contentType = contentType;
        this.usage = usage;
    }

    public static final class Builder {
        private int contentType;
        private int usage = C.USAGE_MEDIA;

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(contentType, usage);
        }
    }
}
