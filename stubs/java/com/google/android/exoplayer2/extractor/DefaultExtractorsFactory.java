/*
 * Stand-in for the old ExoPlayer 2 DefaultExtractorsFactory, written from the app's caller
 * (VideoPlayerActivity): only passed along to ExtractorMediaSource. A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
