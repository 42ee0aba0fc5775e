/*
 * Stand-in for the old ExoPlayer 2 ExtractorMediaSource, written from the app's caller
 * (VideoPlayerActivity). A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 * It only checks that the Uri can be opened: a file Uri (or a bare path) must exist, a content Uri
 * must open through the ContentResolver, any other Uri is opened with the DataSource.Factory. The
 * extractors factory, handler and listener are accepted and not used (the app passes null for both
 * of the last two).
 */
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public interface EventListener {
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public boolean isAvailable(Context context) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).isFile();
        }
        if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in != null;
            } catch (IOException | RuntimeException e) {
                Log.e("ExtractorMediaSource", "cannot open " + uri + ": " + e);
                return false;
            }
        }
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(uri);
            return true;
        } catch (IOException e) {
            Log.e("ExtractorMediaSource", "cannot open " + uri + ": " + e);
            return false;
        } finally {
            dataSource.close();
        }
    }
}
