/*
 * The reset-password reply, whose content is a Boolean from the server.
 */
package services.objects.response;

public class ResponseResetPassword extends Response<Boolean> {
}
