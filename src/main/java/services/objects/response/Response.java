package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The web service's reply envelope: an error code (0 = OK) and the call's content.
 */
public class Response<C> {

    @JsonProperty("ErrorCode")
    private int mErrorCode;

    @JsonProperty("Content")
    private C mContent;

    public int getErrorCode() {
        return mErrorCode;
    }

    public C getContent() {
        return mContent;
    }
}
