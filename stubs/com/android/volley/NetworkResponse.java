/*
 * Stand-in for VolleyPlus's com.android.volley.NetworkResponse (VolleyPlus is served by no
 * registry): the status code, headers and body bytes of an HTTP answer.
 */
package com.android.volley;

import java.util.Map;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    /**
     * Keys are case-insensitive; a header sent more than once keeps its first value.
     */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
