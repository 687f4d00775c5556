// Stand-in for the Volley library's VolleyError: only the members the app calls.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** A failed request; networkResponse holds the server's reply when there was one. */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        this((String) null, null);
    }

    public VolleyError(String message) {
        this(message, null);
    }

    public VolleyError(NetworkResponse response) {
        this(null, response);
    }

    public VolleyError(String message, NetworkResponse response) {
        super(message);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
