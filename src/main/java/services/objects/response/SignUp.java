package services.objects.response;

/**
 * Sign-up returns the same content as a login.
 */
public class SignUp extends Login {
}
