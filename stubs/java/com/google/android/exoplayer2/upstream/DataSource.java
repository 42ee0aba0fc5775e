/*
 * Stand-in for the old ExoPlayer 2 DataSource and DataSource.Factory, written from the app's caller
 * (VideoPlayerActivity). A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 * ExtractorMediaSource uses it to check that a network Uri can be opened.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /** Opens the Uri and returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
