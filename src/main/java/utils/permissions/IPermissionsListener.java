package utils.permissions;

/**
 * Receive response from requesting permissions
 */
public interface IPermissionsListener {

    /**
     * Permissions were granted by user.
     *
     * @param permissions The requested permissions
     */
    void doOnPermissionsGranted(String[] permissions);

    /**
     * Permissions were denied by user.
     *
     * @param permissions The requested permissions
     */
    void doOnPermissionsDenied(String[] permissions);
}
