/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Player (2.9 is served by no
 * registry): the calls, states and listener the app uses.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    /**
     * Deprecated in 2.9 in favour of EventListener's default methods; kept for the app.
     */
    @Deprecated
    abstract class DefaultEventListener implements EventListener {
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void setRepeatMode(int repeatMode);

    void seekTo(long positionMs);

    void release();

    /**
     * In milliseconds, or C.TIME_UNSET while unknown.
     */
    long getDuration();

    long getCurrentPosition();

    long getContentPosition();
}
