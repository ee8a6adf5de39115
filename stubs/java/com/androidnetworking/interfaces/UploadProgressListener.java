// Replacement for the android-networking library (not served here): multipart uploads handed on to OkHttp.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
