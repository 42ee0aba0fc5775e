/*
 * Stand-in for ThinDownloadManager, written from the app's callers: the download services only
 * create one and keep it in a field (the downloads themselves go through Pump).
 */
package com.thin.downloadmanager;

public class ThinDownloadManager {

    public ThinDownloadManager() {
    }
}
