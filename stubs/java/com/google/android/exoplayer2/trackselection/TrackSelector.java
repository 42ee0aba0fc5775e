/*
 * Stand-in for the old ExoPlayer 2 TrackSelector, written from the app's caller
 * (VideoPlayerActivity): the type ExoPlayerFactory.newSimpleInstance takes. A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
