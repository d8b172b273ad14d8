/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer (2.9 is served by no
 * registry). It fetches, decodes and renders nothing; it keeps the state a real player reports:
 * - prepare() goes to STATE_BUFFERING at once and to STATE_READY on the main looper's next turn,
 *   from position 0; from then on every source lasts DURATION_MS (60 s), as no media is read.
 * - While READY with playWhenReady, the position advances with SystemClock.elapsedRealtime().
 *   At the end it goes to STATE_ENDED (playWhenReady stays true), or with REPEAT_MODE_ONE it
 *   starts over from 0.
 * - seekTo() moves the position; from STATE_ENDED it goes back to STATE_READY on the main looper.
 * - Listeners hear onPlayerStateChanged whenever playWhenReady or the state changes: a
 *   setPlayWhenReady() or prepare() at once, as 2.9 does, the others on the main looper.
 * - release() stops it in STATE_IDLE without telling the listeners.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    public static final long DURATION_MS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean durationKnown;
    /**
     * The position at clockStart; while playing the time since then is added to it.
     */
    private long position;
    private long clockStart;

    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            durationKnown = true;
            change(playWhenReady, STATE_READY);
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (repeatMode == REPEAT_MODE_ONE) {
                seekTo(0);
            } else {
                change(playWhenReady, STATE_ENDED);
            }
        }
    };

    SimpleExoPlayer() {
    }

    /**
     * Accepted for the call: nothing is played out.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacks(ready);
        durationKnown = false;
        position = 0;
        clockStart = SystemClock.elapsedRealtime();
        change(playWhenReady, STATE_BUFFERING);
        handler.post(ready);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        change(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(positionMs, DURATION_MS));
        clockStart = SystemClock.elapsedRealtime();
        scheduleEnd();
        if (playbackState == STATE_ENDED)
            handler.post(ready);
    }

    @Override
    public void release() {
        handler.removeCallbacks(ready);
        handler.removeCallbacks(end);
        position = getCurrentPosition();
        playbackState = STATE_IDLE;
        durationKnown = false;
    }

    @Override
    public long getDuration() {
        return durationKnown ? DURATION_MS : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying()) return position;
        return Math.min(position + SystemClock.elapsedRealtime() - clockStart, DURATION_MS);
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    /**
     * Keeps the position reached so far, applies the new values and tells the listeners if
     * either changed.
     */
    private void change(boolean playWhenReady, int playbackState) {
        position = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
        boolean changed = playWhenReady != this.playWhenReady || playbackState != this.playbackState;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        scheduleEnd();

        if (changed) {
            for (EventListener listener : listeners)
                listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (isPlaying())
            handler.postDelayed(end, DURATION_MS - position);
    }
}
