/*
 * Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its
 * DownloadBuilder (the library is served by no registry): a download request. A worker thread
 * fetches the URL over HttpURLConnection into the given folder and file; progress, completion and
 * errors reach the listeners on the main thread. Cancelling stops the transfer and gives the
 * listener onError, as the library does; each request tells its listener once.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.internal.ANRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;
    private DownloadListener downloadListener;
    private volatile boolean cancelled;
    /**
     * Read and written on the main thread only.
     */
    private boolean delivered;

    private ANRequest(DownloadBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
        this.tag = builder.tag;
    }

    public Object getTag() {
        return tag;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public void startDownload(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        ANRequestQueue.getInstance().addRequest(this);
    }

    public void cancel(boolean forceCancel) {
        cancelled = true;
        deliver(new ANError());
    }

    /**
     * Runs on a worker thread of ANRequestQueue.
     */
    public void download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                throw new IOException("HTTP " + status + " for " + url);

            final long total = connection.getContentLength();
            File dir = new File(dirPath);
            dir.mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    final long downloaded = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!delivered && !cancelled && progressListener != null)
                                progressListener.onProgress(downloaded, total);
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
            deliver(null);
        } catch (IOException e) {
            deliver(new ANError(e));
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Tells the listener on the main thread, once: onError for an error, else onDownloadComplete
     * (skipped when cancelled, whose error comes instead).
     */
    private void deliver(final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delivered || (error == null && cancelled)) return;
                delivered = true;

                if (downloadListener == null) return;
                if (error != null)
                    downloadListener.onError(error);
                else
                    downloadListener.onDownloadComplete();
            }
        });
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * Accepted for the call; downloads run in the order they start.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
