/*
 * Stand-in for the old ExoPlayer 2 AdaptiveTrackSelection.Factory(BandwidthMeter), written from the
 * app's caller (VideoPlayerActivity): only passed to DefaultTrackSelector. A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
