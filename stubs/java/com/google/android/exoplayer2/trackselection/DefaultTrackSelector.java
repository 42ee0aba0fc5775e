/*
 * Stand-in for the old ExoPlayer 2 DefaultTrackSelector, written from the app's caller
 * (VideoPlayerActivity): only handed to ExoPlayerFactory. A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
