// Replacement for the android-networking library (not served here): multipart uploads handed on to OkHttp.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
