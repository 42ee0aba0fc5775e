/*
 * Stand-in for the old ExoPlayer 2 DefaultBandwidthMeter, written from the app's caller
 * (VideoPlayerActivity): measures nothing, only passed along. A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
