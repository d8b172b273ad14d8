/*
 * Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (the library is
 * served by no registry): only the file download the chat uses, and cancelling it by tag.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.internal.ANRequestQueue;

public class AndroidNetworking {
    /**
     * Downloads url into the file fileName in the folder dirPath (made when missing).
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * Cancels every running request whose tag equals tag; each one's listener gets onError.
     */
    public static void forceCancel(Object tag) {
        ANRequestQueue.getInstance().cancelRequestWithGivenTag(tag, true);
    }
}
