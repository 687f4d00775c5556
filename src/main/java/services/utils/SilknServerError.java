package services.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.error.VolleyError;

/**
 * A failure the server explained: getMessage() is the server's text, meant for the user.
 */
public class SilknServerError extends VolleyError {
    public SilknServerError(String iMessage, NetworkResponse iResponse) {
        super(iMessage, iResponse);
    }
}
