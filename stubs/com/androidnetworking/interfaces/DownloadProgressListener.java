/*
 * Stand-in for Fast Android Networking's com.androidnetworking.interfaces.DownloadProgressListener
 * (the library is served by no registry). Called on the main thread; totalBytes is -1 when the
 * server gives no length.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
