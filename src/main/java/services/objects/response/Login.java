package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import utils.global.User;

/**
 * The user as the server holds it, the user's devices and both databases.
 */
public class Login extends ResponseDataBases.DataBases {

    @JsonProperty("User")
    private User mUser;

    @JsonProperty("UserDevices")
    private ArrayList<UserDevice> mUserDevices;

    public User getUser() {
        return mUser;
    }

    public ArrayList<UserDevice> getUserDevices() {
        return mUserDevices;
    }
}
