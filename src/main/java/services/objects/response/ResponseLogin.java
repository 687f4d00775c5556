/*
 * The login reply; a valid one has error code 0 and a user.
 */
package services.objects.response;

public class ResponseLogin extends Response<Login> {

    public boolean isValidLoginResponse() {
        return getErrorCode() == 0 && getContent() != null && getContent().getUser() != null;
    }
}
