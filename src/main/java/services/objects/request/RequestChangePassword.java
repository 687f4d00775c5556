package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.global.SilknApplication;

public class RequestChangePassword {
    @JsonProperty("Email")
    private String mEmail;

    public RequestChangePassword() {
        // The email is read from getCurrentUser at construction, so a user must be set.
        this.mEmail = SilknApplication.getInstance().getCurrentUser().getEmail();
    }
}
