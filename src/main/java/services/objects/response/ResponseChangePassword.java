/*
 * The change-password reply, whose content is a Boolean from the server.
 */
package services.objects.response;

public class ResponseChangePassword extends Response<Boolean> {
}
