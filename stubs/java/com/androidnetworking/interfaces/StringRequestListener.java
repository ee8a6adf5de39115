// Replacement for the android-networking library (not served here): multipart uploads handed on to OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
