package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The token call's reply (an OAuth2 password grant).
 */
public class ResponseTokenForWs {

    @JsonProperty("access_token")
    private String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }
}
