// Stand-in for the Volley library's ParseError: only the members the app calls.
package com.android.volley.error;

/** A reply arrived but could not be turned into the expected result. */
public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
