/*
 * Stand-in for the old ExoPlayer 2 BandwidthMeter, written from the app's caller
 * (VideoPlayerActivity): only passed to AdaptiveTrackSelection.Factory. A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
