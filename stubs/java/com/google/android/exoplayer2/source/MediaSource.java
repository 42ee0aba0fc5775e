/*
 * Stand-in for the old ExoPlayer 2 MediaSource, written from the app's caller
 * (VideoPlayerActivity). A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 * isAvailable is the stand-in's own check, called by SimpleExoPlayer.prepare off the main thread.
 */
package com.google.android.exoplayer2.source;

import android.content.Context;

public interface MediaSource {

    /** True when the media can be opened. Blocks (it may use the network). */
    boolean isAvailable(Context context);
}
