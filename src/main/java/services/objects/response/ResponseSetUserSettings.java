package services.objects.response;

/**
 * The settings call returns the user's devices and both databases, as a login does.
 */
public class ResponseSetUserSettings extends Response<Login> {
}
