/*
 * The sign-up reply; its content is a SignUp, shaped like a login.
 */
package services.objects.response;

public class ResponseSignUp extends Response<SignUp> {
}
