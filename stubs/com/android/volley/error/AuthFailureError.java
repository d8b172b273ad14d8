/*
 * Stand-in for VolleyPlus's com.android.volley.error.AuthFailureError (VolleyPlus is served by no
 * registry): the checked error that Request.getHeaders() and getBody() may throw.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
