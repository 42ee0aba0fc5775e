/*
 * Stand-in for the old ExoPlayer 2 DefaultHttpDataSourceFactory(userAgent), written from the app's
 * caller (VideoPlayerActivity). A video renderer is NOT rebuilt: the stand-in player only keeps the state VideoPlayerActivity reads.
 * Its DataSource opens the Uri with HttpURLConnection, sending the user agent, and fails on a
 * non-2xx answer.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;

            @Override
            public long open(Uri uri) throws IOException {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                return connection.getContentLengthLong();
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        };
    }
}
