/*
 * Stand-in for VolleyPlus's com.android.volley.request.SimpleMultiPartRequest (VolleyPlus is
 * served by no registry). HurlStack sends its string params and files as multipart/form-data and
 * reports the bytes sent to onProgress (on the main looper), which hands them to the progress
 * listener. The answer's body is delivered as a String, as StringRequest does.
 */
package com.android.volley.request;

import com.android.volley.Response;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends StringRequest implements Response.ProgressListener {
    private final Map<String, String> multipartParams = new LinkedHashMap<>();
    private final Map<String, String> filesToUpload = new LinkedHashMap<>();
    private Response.ProgressListener progressListener;

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addStringParam(String name, String value) {
        multipartParams.put(name, value);
    }

    /**
     * Sends the file at filePath as the part called name.
     */
    public void addFile(String name, String filePath) {
        filesToUpload.put(name, filePath);
    }

    public Map<String, String> getMultipartParams() {
        return multipartParams;
    }

    public Map<String, String> getFilesToUpload() {
        return filesToUpload;
    }

    public void setOnProgressListener(Response.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize) {
        if (progressListener != null)
            progressListener.onProgress(transferredBytes, totalSize);
    }
}
