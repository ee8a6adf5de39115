// Replacement for the android-networking library (not served here): multipart uploads handed on to OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A multipart POST sent off the main thread. Progress is reported as the body is written, and
 * every answer arrives on the main thread.
 */
public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final MultipartBody body;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, MultipartBody body) {
        this.url = url;
        this.body = body;
    }

    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            body.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            // This stub sends every file as application/octet-stream. The library picks a content
            // type from the file name.
            body.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.get("application/octet-stream"), file));
            return this;
        }

        /**
         * This stub ignores the priority, and every request goes straight to OkHttp. The library
         * uses the priority to order its request queue.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.build());
        }
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        client.newCall(new Request.Builder().url(url).post(new ProgressBody()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body().string();
                if (!response.isSuccessful()) {
                    // In this stub, an unsuccessful answer becomes an ANError that only wraps an
                    // IOException naming the status. The library's ANError also carries the error
                    // code and the response body.
                    deliverError(listener, new ANError(new IOException("HTTP " + response.code())));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(text);
                    }
                });
            }
        });
    }

    private void deliverError(final StringRequestListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** The multipart body, counting the bytes as OkHttp writes them. */
    private class ProgressBody extends RequestBody {
        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    if (uploadProgressListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadProgressListener.onProgress(done, total);
                            }
                        });
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
