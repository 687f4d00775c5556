/*
 * Wraps the given email as the only field of a password-reset body.
 */
package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestResetPassword {
    @JsonProperty("Email")
    private String mEmail;

    public RequestResetPassword(String email) {
        this.mEmail = email;
    }
}
