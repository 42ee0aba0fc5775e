/*
 * Stand-in for the Pump download library, written from the app's callers (FileDownloadService,
 * FileMultipleDownloadService): newRequest(url, filePath) gives the request builder, shutdown()
 * stops the shared download threads once the running downloads finish.
 */
package com.huxq17.download;

import com.huxq17.download.core.DownloadRequest;

public class Pump {

    private Pump() {
    }

    public static DownloadRequest newRequest(String url, String filePath) {
        return new DownloadRequest(url, filePath);
    }

    public static void shutdown() {
        DownloadRequest.shutdown();
    }
}
