/*
 * Stand-in for Pump's DownloadInfo, written from the app's callers: the state of one download as
 * the listener reads it (id, bytes written, total length, speed). DownloadRequest fills it in from
 * its download thread.
 */
package com.huxq17.download.core;

public class DownloadInfo {
    volatile String id;
    volatile long completedSize;
    volatile long contentLength = -1;
    volatile long speed;

    DownloadInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getContentLength() {
        return contentLength;
    }

    /** Bytes per second of the current transfer, e.g. "512.0KB/s". */
    public String getSpeed() {
        if (speed < 1024) {
            return speed + "B/s";
        } else if (speed < 1024 * 1024) {
            return String.format("%.1fKB/s", speed / 1024.0);
        }
        return String.format("%.1fMB/s", speed / (1024.0 * 1024.0));
    }
}
