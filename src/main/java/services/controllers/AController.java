/*
 * Holds a Volley request queue shared by controller subclasses and offers one lookup of the
 * caller's public IP info. Requests are queued only after a queue has been set; until then calls
 * return without contacting either listener.
 */
package services.controllers;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import services.objects.response.ResponseIpInfo;
import services.utils.JacksonRequest;

public class AController {
    private RequestQueue mRequestQueue;

    private static final int CONNECTION_TIME_OUT = 1500;
    /**
     * Can be overridden through a JVM system property, which is read once when the class loads.
     */
    private static final String IP_INFO_URL = System.getProperty("silkn.ipInfoUrl", "http://ipinfo.io/json");

    public static final int NETWORK_RESPONSE_SUCCESS = 200;
    public static final int NETWORK_RESPONSE_BAD_REQUEST = 400;

    public void setVolleyRequestQueue(RequestQueue iVolleyRequestQueue) {
        this.mRequestQueue = iVolleyRequestQueue;
    }

    protected boolean isRequestQueueNull() {
        return mRequestQueue == null;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public void getIpAddress(Response.Listener<ResponseIpInfo> iListener,
                              Response.ErrorListener iErrorListener) {
        if (!isRequestQueueNull()) {
            JacksonRequest request = new JacksonRequest<>(Request.Method.GET,
                    IP_INFO_URL,
                    null,
                    ResponseIpInfo.class,
                    iListener,
                    iErrorListener);
            // A short timeout of 1500 ms with one retry and a backoff multiplier of 1.0, so a slow
            // IP service fails quickly.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    CONNECTION_TIME_OUT,
                    1,
                    1.0F));
            getRequestQueue().add(request);
        }
    }
}
