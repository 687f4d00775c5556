/*
 * Builds a login body that pairs the given email with the stored Silkn DB version.
 */
package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.PreferencesUtils;

public class RequestLogin {

    @JsonProperty("Email")
    private String mEmail;

    @JsonProperty("SilknDBVersion")
    private int mDBVersion;

    public RequestLogin(String email) {
        // The version is read from preferences at construction, not at send time.
        this.mDBVersion = PreferencesUtils.getSilknDbLastVersion();
        this.mEmail = email;
    }
}
