/*
 * Stand-in for VolleyPlus's com.android.volley.toolbox.Volley (VolleyPlus is served by no
 * registry): makes a RequestQueue over the given HurlStack, or a new one when it is null.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        return new RequestQueue(stack != null ? stack : new HurlStack());
    }
}
