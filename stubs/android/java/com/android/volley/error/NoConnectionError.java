// Stand-in for the Volley library's NoConnectionError: only the members the app calls.
package com.android.volley.error;

/** No network connection was available. */
public class NoConnectionError extends VolleyError {
    public NoConnectionError() {
        super();
    }
}
