// Stand-in for the Volley library's RequestQueue: only the members the app calls.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each added request over HTTP on a worker thread, retrying after timeouts as its retry
 * policy allows, and delivers the parsed result or the error on the main thread. A non-2xx reply
 * becomes a VolleyError carrying the reply as its networkResponse.
 */
public class RequestQueue {
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike Volley, where added requests wait until start() runs the dispatchers and may be
     * answered from its cache, this stub sends each request as soon as it is added and never uses
     * a cache.
     */
    public <T> Request<T> add(final Request<T> request) {
        mExecutor.execute(() -> {
            Response<T> response;
            try {
                NetworkResponse reply = perform(request);
                if (reply.statusCode >= 200 && reply.statusCode < 300) {
                    response = request.parseNetworkResponse(reply);
                } else {
                    response = Response.error(request.parseNetworkError(new VolleyError(reply)));
                }
            } catch (Exception e) {
                response = Response.error(request.parseNetworkError(new VolleyError(e)));
            }
            final Response<T> outcome = response;
            mMainHandler.post(() -> {
                if (outcome.isSuccess()) {
                    request.deliverResponse(outcome.result);
                } else {
                    request.deliverError(outcome.error);
                }
            });
        });
        return request;
    }

    private static NetworkResponse perform(Request<?> request) throws IOException {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeoutMs = policy.mInitialTimeoutMs;
        for (int retries = 0; ; retries++) {
            try {
                return send(request, timeoutMs);
            } catch (SocketTimeoutException e) {
                if (retries >= policy.mMaxNumRetries) {
                    throw e;
                }
                timeoutMs += (int) (timeoutMs * policy.mBackoffMultiplier);
            }
        }
    }

    private static NetworkResponse send(Request<?> request, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            return new NetworkResponse(statusCode, readAll(in), headers);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        return bytes.toByteArray();
    }
}
