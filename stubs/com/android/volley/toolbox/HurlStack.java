/*
 * Stand-in for VolleyPlus's com.android.volley.toolbox.HurlStack (VolleyPlus is served by no
 * registry). Performs one request over HttpURLConnection on the calling (worker) thread: the
 * request's method, headers, timeout and body with its content type, or for a
 * SimpleMultiPartRequest a multipart/form-data body of its string params and files, reporting the
 * bytes sent. Returns the status, headers and body of any answer; throws IOException when no
 * answer came.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.request.SimpleMultiPartRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HurlStack {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /**
     * Unlike the library's HurlStack, whose performRequest takes the request with extra headers
     * and hands the connection's answer back for the network layer to read, this one takes a
     * progress listener and reads the whole body itself into a NetworkResponse.
     */
    public NetworkResponse performRequest(Request<?> request, Response.ProgressListener progress)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);

            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }

            byte[] body = request.getBody();
            int method = request.getMethod();
            if (method == Request.Method.DEPRECATED_GET_OR_POST)
                method = body == null ? Request.Method.GET : Request.Method.POST;
            connection.setRequestMethod(METHODS[method]);

            if (request instanceof SimpleMultiPartRequest) {
                writeMultipart(connection, (SimpleMultiPartRequest) request, progress);
            } else if (body != null && (method == Request.Method.POST || method == Request.Method.PUT
                    || method == Request.Method.PATCH)) {
                connection.setDoOutput(true);
                if (request.getBodyContentType() != null)
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int status = connection.getResponseCode();
            if (status == -1)
                throw new IOException("No response code from " + request.getUrl());

            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty())
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
            }

            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(status, read(in), responseHeaders);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends each string param, then each file, as a part of a multipart/form-data body of known
     * length, calling progress after every chunk written.
     */
    private static void writeMultipart(HttpURLConnection connection, SimpleMultiPartRequest request,
                                       Response.ProgressListener progress) throws IOException {
        String boundary = "volley-" + System.currentTimeMillis();
        List<Object> parts = new ArrayList<>();
        for (Map.Entry<String, String> param : request.getMultipartParams().entrySet()) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> upload : request.getFilesToUpload().entrySet()) {
            File file = new File(upload.getValue());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + upload.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            parts.add(file);
            parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        long total = 0;
        for (Object part : parts)
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);

        OutputStream out = connection.getOutputStream();
        byte[] buffer = new byte[8192];
        long sent = 0;
        for (Object part : parts) {
            InputStream in = part instanceof File ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part);
            try {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    sent += count;
                    if (progress != null)
                        progress.onProgress(sent, total);
                }
            } finally {
                in.close();
            }
        }
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) return bytes.toByteArray();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
