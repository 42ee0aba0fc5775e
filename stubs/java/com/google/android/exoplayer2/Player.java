/*
 * Stand-in for the old ExoPlayer 2 Player interface, written from the app's caller
 * (VideoPlayerActivity): the playback-state constants and the play/pause flag.
 * A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();
}
