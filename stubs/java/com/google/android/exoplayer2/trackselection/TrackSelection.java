/*
 * Stand-in for the old ExoPlayer 2 TrackSelection (and its Factory), written from the app's caller
 * (VideoPlayerActivity): types only, passed to DefaultTrackSelector. A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
