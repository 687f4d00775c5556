// Stand-in for the Volley library's NetworkResponse: only the members the app calls.
package com.android.volley;

import java.util.Map;

/** A raw HTTP reply: status code, body bytes (never null) and headers. */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
