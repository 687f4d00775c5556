package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import android.widget.EditText;
import android.widget.TextView;

import com.ewavemobile.silkn.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ui.activities.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its user and host would: starts it from its launcher intent, grants what it
 * asks for, and lets the main looper run while the stand-in server answers.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the launcher intent names. */
    public static Activity launch() throws ClassNotFoundException {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Runs the main looper (its clock too) until the condition holds, for up to 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 1000) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Answers the activity's last permission request as a user who allows everything. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits for the activity to start one of the app's activities and returns that intent. */
    public static Intent nextStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> {
            // The system's permission screen is skipped.
            while ((next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() == null) {
            }
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * Creates an account on the stand-in server as a sign-up from another phone would: a woman in
     * country 23 who speaks en_US, with the given product, reminders in the app's calendar.
     */
    public static void createAccount(String email, String password, int productId) throws Exception {
        String user = "{\"userName\":\"Dana\",\"userEmail\":\"" + email + "\",\"userGender\":1,"
                + "\"productId\":" + productId + ",\"productSN\":\"\",\"userCountry\":23,\"userLanguage\":1,"
                + "\"userReminderHour\":1020,\"userReminderInterval\":5,\"reminder\":true,\"vibrate\":true,"
                + "\"isNotification\":true,\"isAppCalendarType\":true,\"isReminderIntervals\":true,\"deviceCalendarId\":0}";
        post("/api/register/signup", user, "Password", password);
    }

    /** Calls a web-service endpoint for the account as another phone of its user would: token first. */
    public static void callServer(String email, String password, String path, String json) throws Exception {
        String token = new ObjectMapper().readTree(post("/getauth", "grant_type=password&username=" + email, "Password", password))
                .path("access_token").asText();
        post(path, json, "Authorization", "Bearer " + token);
    }

    private static byte[] post(String path, String body, String header, String value) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("silkn.wsBaseUrl") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty(header, value);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(path + " answered " + connection.getResponseCode());
        }
        return connection.getInputStream().readAllBytes();
    }

    /** Starts the app, grants its permissions and returns the login screen it opens. */
    public static Activity startToLogin() throws Exception {
        Activity splash = launch();
        waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        grantRequestedPermissions(splash);
        return startNext(splash);
    }

    /** Types the credentials into the login screen, presses Log in and returns the screen it opens. */
    public static Activity logIn(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_done).performClick();
        return startNext(login);
    }

    /** Stops the activity and starts it again, as leaving the app and opening it again does. */
    public static void leaveAndReturn(Activity activity) {
        Instrumentation host = new Instrumentation();
        host.callActivityOnStop(activity);
        host.callActivityOnRestart(activity);
        host.callActivityOnStart(activity);
    }

    /** Builds the activity that the given one starts next, as the system would. */
    public static Activity startNext(Activity activity) throws Exception {
        Intent next = nextStartedActivity(activity);
        Class<? extends Activity> nextClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(nextClass, next).setup().get();
        // Lets the services that it binds connect.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Waits until a shown dialog of the app (a SilknDialog) says the message, and returns it. */
    public static Dialog waitForDialog(String message) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog saying \"" + message + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.tv_silknDialog_message);
                if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the app, logs in through its login screen and returns the main screen once its controller is there. */
    public static MainActivity logInToMain(String email, String password) throws Exception {
        MainActivity main = (MainActivity) logIn(startToLogin(), email, password);
        waitUntil("the main controller", () -> main.getMainController() != null);
        return main;
    }

    /** Clicks the main screen's tab (0 body parts ... 4 settings) and returns the fragment that it shows. */
    public static Fragment openTab(MainActivity main, int tab) {
        main.mLlTabBar.getChildAt(tab).performClick();
        return topFragment(main);
    }

    /** Lets the main looper run, then returns the fragment on top of the main screen. */
    public static Fragment topFragment(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentSwapper().getTopFragment();
    }
}
