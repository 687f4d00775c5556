package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.global.SilknApplication;

public class RequestChangePassword {
    @JsonProperty("Email")
    private String mEmail;

    public RequestChangePassword() {
        // The email is read from getUser_2 at construction, so a user must be set.
        this.mEmail = SilknApplication.getInstance().getUser_2().getEmail();
    }
}
