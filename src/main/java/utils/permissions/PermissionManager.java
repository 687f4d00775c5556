package utils.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import ui.activities.SplashActivity;

/**
 * Application permission manager. It checks if permission is denied,
 * if explanation is required and asks user for permission.
 */
public class PermissionManager {

    /**
     * Fits in a short, so the code stays within 16 bits; handlePermissionResponse matches replies
     * by this value.
     */
    private static final short REQUEST_CODE_PERMISSIONS = 32589;

    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    public static void requestApplicationPermissionIfNeeded(Activity activity, String permission, IPermissionsListener listener) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(permission);
        requestApplicationPermissionsIfNeeded(activity, permissions, listener);
    }

    /**
     * Request permissions if needed.
     */
    public static void requestApplicationPermissionsIfNeeded(Activity activity, ArrayList<String> permissions, IPermissionsListener listener) {
        // Returns without calling the listener, so a caller passing null gets no callback at all.
        if (activity == null || permissions == null || listener == null) {
            return;
        }
        ArrayList<String> permissionsAllowed = new ArrayList<>();
        for (String permission : permissions
                ) {
            // Permissions not declared by the app are dropped silently: they are neither requested
            // nor reported to the listener.
            if (isPermissionUsedByApplication(activity, permission)) {
                if (!isPermissionGranted(activity, permission)) {
                    shouldRequestPermissionWithExplanation(activity, permission);
                    permissionsAllowed.add(permission);
                }
            }
        }
        // The listener is called here only when nothing needs asking; otherwise the answer arrives
        // later through handlePermissionResponse.
        if (permissionsAllowed.size() > 0) {
            requestPermissions(activity, permissionsAllowed.toArray(new String[]{}));
        } else {
            // An empty array means nothing was requested, not that the given permissions were
            // granted.
            listener.doOnPermissionsGranted(new String[]{});
        }
    }

    /**
     * Asks user for permission.
     */
    private static void requestPermission(Activity activity, String permission) {
        requestPermissions(activity, new String[]{permission});
    }

    /**
     * Asks user for permissions.
     */
    private static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS);
    }

    /**
     * Handle permission responses.
     */
    public static void handlePermissionResponse(int requestCode, String[] permissions, int[] grantResults, IPermissionsListener listener) {
        // Replies with another request code or with empty arrays produce no callback.
        if (requestCode != REQUEST_CODE_PERMISSIONS
                || permissions == null || permissions.length <= 0
                || grantResults == null || grantResults.length <= 0) {
            return;
        }
        // Any denied permission decides the callback, which then gets the denied ones.
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.doOnPermissionsGranted(permissions);
        } else {
            listener.doOnPermissionsDenied(denied.toArray(new String[]{}));
        }
    }

    /**
     * Check whether it is necessary to explain user why the permission is necessary.
     */
    private static boolean shouldRequestPermissionWithExplanation(Activity activity, String permission) {
        if (activity == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Get whether permission is granted or not.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean granted = false;
        if (context != null && !TextUtils.isEmpty(permission)
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
        // The notification permission is treated as granted where the app cannot ask for it: below
        // Android 13, or while the app targets an earlier SDK, for which the system asks itself
        if (permission.equals(Manifest.permission.POST_NOTIFICATIONS) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU)) {
            return true;
        }
        return granted;
    }

    /**
     * Get whether permission is used by the application.
     */
    private static boolean isPermissionUsedByApplication(Activity activity, String permission) {
        try {
            // Any failure here, including a missing package, counts as not used.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String perm :
                        packageInfo.requestedPermissions
                        ) {
                    if (perm.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Get all application permissions.
     */
    public static String[] getAllApplicationPermissions(Context context) {
        String[] permissions = null;
        try {
            permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (Exception e) {
        }
        // Never returns null, so callers can iterate the result directly.
        if (permissions == null) {
            permissions = new String[]{};
        }
        return permissions;
    }

    /**
     * Get all ungranted permissions.
     */
    public static ArrayList<String> getAllUngrantedPermissions(SplashActivity context) {
        ArrayList<String> ungrantedPermissions = new ArrayList<>();
        for (String permission : getAllApplicationPermissions(context)) {
            // Where the app cannot ask for the notification permission, it is reported as granted,
            // so it never appears in this list.
            if (!isPermissionGranted(context, permission)) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions;
    }
}
