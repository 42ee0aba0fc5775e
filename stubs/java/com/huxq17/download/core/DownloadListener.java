/*
 * Stand-in for Pump's DownloadListener, written from the app's callers: a concrete class the app
 * subclasses anonymously (calling super). DownloadRequest calls it on the main thread.
 */
package com.huxq17.download.core;

public class DownloadListener {
    DownloadInfo downloadInfo;

    public DownloadListener() {
    }

    public void onProgress(int progress) {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
