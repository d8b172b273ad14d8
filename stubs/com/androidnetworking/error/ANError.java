/*
 * Stand-in for Fast Android Networking's com.androidnetworking.error.ANError (the library is
 * served by no registry): why a request failed, or that it was cancelled (no cause).
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError() {
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
