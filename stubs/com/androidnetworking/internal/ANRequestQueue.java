/*
 * Stand-in for Fast Android Networking's com.androidnetworking.internal.ANRequestQueue (the
 * library is served by no registry): runs the requests on a pool of worker threads and keeps the
 * running ones so they can be cancelled by tag.
 */
package com.androidnetworking.internal;

import com.androidnetworking.common.ANRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ANRequestQueue {
    private static final ANRequestQueue instance = new ANRequestQueue();

    private final Set<ANRequest> currentRequests = new HashSet<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "download-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ANRequestQueue getInstance() {
        return instance;
    }

    public void addRequest(final ANRequest request) {
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        // Tasks run in the order they are added on three daemon threads; the library's queue runs
        // downloads by their Priority instead.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.download();
                synchronized (currentRequests) {
                    currentRequests.remove(request);
                }
            }
        });
    }

    public void cancelRequestWithGivenTag(Object tag, boolean forceCancel) {
        ArrayList<ANRequest> requests;
        synchronized (currentRequests) {
            requests = new ArrayList<>(currentRequests);
        }
        for (ANRequest request : requests) {
            if (request.getTag() != null && request.getTag().equals(tag))
                request.cancel(forceCancel);
        }
    }
}
