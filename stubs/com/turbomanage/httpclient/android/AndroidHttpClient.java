/*
 * Stand-in for basic-http-client's Android module (com.turbomanage.httpclient.android), which no
 * registry serves: an AsyncHttpClient for a base URL that runs each request on a thread of its own
 * and hands the response, or the error, to the AsyncCallback on the main thread.
 */
package com.turbomanage.httpclient.android;

import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

/**
 * Runs each request through client.tryMany on a new thread and posts its response or exception to
 * the callback on the main looper.
 */
public class AndroidHttpClient extends AsyncHttpClient {

    public AndroidHttpClient(String baseUrl) {
        super(new AsyncRequestExecutorFactory() {
            @Override
            public AsyncRequestExecutor getAsyncRequestExecutor(final AsyncHttpClient client, final AsyncCallback callback) {
                return new AsyncRequestExecutor() {
                    @Override
                    public void execute(final HttpRequest request) {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        // This stub starts a raw thread per request, whereas the library runs
                        // requests in an AsyncTask.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final HttpResponse response = client.tryMany(request);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onComplete(response);
                                        }
                                    });
                                } catch (final Exception e) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(e);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                };
            }
        }, baseUrl);
    }
}
