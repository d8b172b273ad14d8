/*
 * Stand-in for VolleyPlus's com.android.volley.error.VolleyError (VolleyPlus is served by no
 * registry). networkResponse holds the server's answer for an error status, and is null when no
 * answer came (no network, refused, timed out).
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
