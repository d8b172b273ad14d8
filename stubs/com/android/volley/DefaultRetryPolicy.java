/*
 * Stand-in for VolleyPlus's com.android.volley.DefaultRetryPolicy (VolleyPlus is served by no
 * registry). It carries the timeout only: this stand-in never retries (the app asks for 0 retries).
 */
package com.android.volley;

public class DefaultRetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    private final int timeoutMs;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
    }

    public int getCurrentTimeout() {
        return timeoutMs;
    }
}
