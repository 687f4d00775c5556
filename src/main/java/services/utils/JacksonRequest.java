package services.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A web service request whose body is the given object as JSON and whose reply is read into
 * the given class. Reply fields the class does not know are ignored.
 */
public class JacksonRequest<T> extends Request<T> {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Object mBody;
    private final Class<T> mResponseType;
    private final Response.Listener<T> mListener;
    private HashMap<String, String> mHeaders;

    public JacksonRequest(int iMethod, String iUrl, Object iBody, Class<T> iResponseType,
                          Response.Listener<T> iListener, Response.ErrorListener iErrorListener) {
        super(iMethod, iUrl, iErrorListener);
        mBody = iBody;
        mResponseType = iResponseType;
        mListener = iListener;
    }

    /**
     * Null leaves the request without extra headers.
     */
    public void setHeaders(HashMap<String, String> iHeaders) {
        mHeaders = iHeaders;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders != null ? mHeaders : new HashMap<String, String>();
    }

    /**
     * A null body object sends no body at all, not the JSON text "null".
     */
    @Override
    public byte[] getBody() {
        if (mBody == null) {
            return null;
        }
        try {
            return MAPPER.writeValueAsBytes(mBody);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse iResponse) {
        try {
            return Response.success(MAPPER.readValue(iResponse.data, mResponseType));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * A failed reply whose JSON body has a "Message" text becomes a SilknServerError with that
     * message; any other failure is passed on as it is.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError iError) {
        if (iError.networkResponse != null) {
            try {
                JsonNode message = MAPPER.readTree(iError.networkResponse.data).path("Message");
                if (message.isTextual()) {
                    return new SilknServerError(message.asText(), iError.networkResponse);
                }
            } catch (IOException e) {
                // Not JSON: the plain error stands.
            }
        }
        return iError;
    }

    @Override
    protected void deliverResponse(T iResponse) {
        mListener.onResponse(iResponse);
    }
}
