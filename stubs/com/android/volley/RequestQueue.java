/*
 * Stand-in for VolleyPlus's com.android.volley.RequestQueue (VolleyPlus is served by no registry).
 * Each added request runs on this queue's pool of worker threads through the HurlStack and is
 * parsed there; the response or error is then delivered on the main looper, unless the request
 * was cancelled. A 2xx status is a response. Any other status is a VolleyError that carries the
 * NetworkResponse; a failure to connect or read is a VolleyError whose networkResponse is null.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
    private final HurlStack stack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "volley-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public RequestQueue(HurlStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) return;

        Response<T> response;
        try {
            NetworkResponse networkResponse = stack.performRequest(request, progressListener(request));
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299)
                throw new VolleyError(networkResponse);
            response = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError e) {
            response = Response.error(request.parseNetworkError(e));
        } catch (IOException | RuntimeException e) {
            response = Response.error(request.parseNetworkError(new VolleyError(e)));
        }

        final Response<T> result = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) return;

                if (result.isSuccess())
                    request.deliverResponse(result.result);
                else
                    request.deliverError(result.error);
            }
        });
    }

    /**
     * Upload progress of a request that listens for it, handed on on the main looper.
     */
    private Response.ProgressListener progressListener(final Request<?> request) {
        if (!(request instanceof Response.ProgressListener)) return null;

        final Response.ProgressListener target = (Response.ProgressListener) request;
        return new Response.ProgressListener() {
            @Override
            public void onProgress(final long transferredBytes, final long totalSize) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!request.isCanceled())
                            target.onProgress(transferredBytes, totalSize);
                    }
                });
            }
        };
    }
}
