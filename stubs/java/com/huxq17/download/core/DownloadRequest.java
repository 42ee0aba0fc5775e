/*
 * Stand-in for Pump's request builder, written from the app's callers: listener, setId,
 * forceReDownload, setRetry, submit. submit() downloads the URL with HttpURLConnection on a shared
 * background pool into a ".part" file next to filePath, renames it when complete, and calls the
 * listener (onProgress with a percent, then onSuccess or onFailed) on the main thread. A file that
 * already exists is not fetched again unless forceReDownload(true). The public constructor and
 * shutdown() are used by Pump.
 */
package com.huxq17.download.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRequest {
    private static ExecutorService executor;

    private final String url;
    private final String filePath;
    private String id;
    private DownloadListener listener;
    private boolean forceReDownload;
    private int retryCount;
    private int retryDelay;

    public DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        this.id = url;
    }

    public DownloadRequest listener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest setId(String id) {
        this.id = id;
        return this;
    }

    public DownloadRequest forceReDownload(boolean force) {
        this.forceReDownload = force;
        return this;
    }

    /** Tries again up to retryCount times after a failure, waiting retryDelay milliseconds. */
    public DownloadRequest setRetry(int retryCount, int retryDelay) {
        this.retryCount = retryCount;
        this.retryDelay = retryDelay;
        return this;
    }

    public void submit() {
        if (url == null || filePath == null) {
            throw new IllegalArgumentException("url and filePath are required");
        }
        final DownloadInfo info = new DownloadInfo(id);
        if (listener != null) {
            listener.downloadInfo = info;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor().execute(new Runnable() {
            @Override
            public void run() {
                download(info, mainHandler);
            }
        });
    }

    /** Lets the running downloads finish, then ends the pool; the next submit starts a new one. */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        return executor;
    }

    private void download(DownloadInfo info, Handler mainHandler) {
        File file = new File(filePath);
        if (file.exists() && !forceReDownload) {
            info.completedSize = file.length();
            info.contentLength = file.length();
            post(mainHandler, -1, true);
            return;
        }
        for (int attempt = 0; ; attempt++) {
            try {
                fetch(file, info, mainHandler);
                post(mainHandler, -1, true);
                return;
            } catch (IOException e) {
                Log.e("Pump", "download " + url + " failed: " + e);
                if (attempt >= retryCount) {
                    break;
                }
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        post(mainHandler, -1, false);
    }

    private void fetch(File file, DownloadInfo info, Handler mainHandler) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        File part = new File(file.getPath() + ".part");
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            info.contentLength = connection.getContentLengthLong();
            info.completedSize = 0;
            info.speed = 0;
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            long start = System.currentTimeMillis();
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    long completed = info.completedSize + read;
                    info.completedSize = completed;
                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed > 0) {
                        info.speed = completed * 1000 / elapsed;
                    }
                    if (info.contentLength > 0) {
                        int percent = (int) (completed * 100 / info.contentLength);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(mainHandler, percent, false);
                        }
                    }
                }
            }
            if (info.contentLength > 0 && info.completedSize != info.contentLength) {
                throw new IOException("incomplete: " + info.completedSize + "/" + info.contentLength);
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("cannot replace " + file);
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
        } finally {
            connection.disconnect();
            // Every attempt that ends early, by failure or interruption, deletes the .part file,
            // so a retry or a new submit downloads from byte zero again; the Pump library instead
            // resumes a broken download from where it stopped.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    /** progress >= 0 posts onProgress(progress); otherwise onSuccess or onFailed. */
    private void post(Handler mainHandler, final int progress, final boolean success) {
        final DownloadListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progress >= 0) {
                    target.onProgress(progress);
                } else if (success) {
                    target.onSuccess();
                } else {
                    target.onFailed();
                }
            }
        });
    }
}
