package services.utils;

import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * The token request: its body is a form-encoded string, its reply JSON read into the given
 * class.
 */
public class TokenRequest<T> extends JacksonRequest<T> {
    private String mFormBody;

    public TokenRequest(int iMethod, String iUrl, Object iBody, Class<T> iResponseType,
                        Response.Listener<T> iListener, Response.ErrorListener iErrorListener) {
        super(iMethod, iUrl, iBody, iResponseType, iListener, iErrorListener);
    }

    public void setBody(String iFormBody) {
        mFormBody = iFormBody;
    }

    @Override
    public byte[] getBody() {
        return mFormBody != null ? mFormBody.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }
}
