/*
 * Stand-in for VolleyPlus's com.android.volley.toolbox.HttpHeaderParser (VolleyPlus is served by
 * no registry): only the charset lookup the string requests use.
 */
package com.android.volley.toolbox;

import java.util.Map;

public class HttpHeaderParser {
    /**
     * The charset parameter of the Content-Type header, or UTF-8 when there is none (Volley's own
     * default is ISO-8859-1; UTF-8 is what this app's server sends).
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset"))
                    return pair[1].trim();
            }
        }
        return "UTF-8";
    }
}
