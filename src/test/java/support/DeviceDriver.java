package support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;
import ui.activities.MainActivity;

/**
 * Steps shared by the tests of the jobs with the BLE device: a logged-in owner of the BLE product
 * on the main screen, the dialogs the app shows, the Settings connect toggle.
 */
public final class DeviceDriver {

    public static final String PASSWORD = "Secret123";

    private DeviceDriver() {
    }

    /** A new account with the BLE product (3), logged in as its user would. */
    public static MainActivity logIn(String email) throws Exception {
        AppDriver.createAccount(email, PASSWORD, 3);
        return (MainActivity) AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);
    }

    /**
     * The same with the face (body part 1) planned on the server first, as from another phone:
     * skin tone 6 needs no test shots, so the first session starts at once.
     */
    public static MainActivity logInWithFacePlanned(String email) throws Exception {
        AppDriver.createAccount(email, PASSWORD, 3);
        AppDriver.callServer(email, PASSWORD, "/api/treatments/settreatmentarea", "{\"AppUserId\":"
                + StubServer.account(email).get("AppUserId") + ",\"BodyPartId\":1,\"SkinToneId\":6,\"HairToneId\":1,"
                + "\"TreatmentsCount\":0,\"MaxEnergyLevel\":1,\"TestsCount\":0,\"Status\":1}");
        return (MainActivity) AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The dialog in front. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog is showing");
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_silknDialog_message)).getText().toString();
    }

    /** Presses a button (R.id.btn_silknDialog_yes, _no or _neutral) of the dialog in front. */
    public static void press(int button) {
        dialog().findViewById(button).performClick();
        idle();
    }

    /** The fragment on top of the main screen. */
    public static Fragment top(MainActivity main) {
        Fragment top = main.getFragmentSwapper().getTopFragment();
        assertNotNull(top);
        return top;
    }

    /** Opens the Settings tab, the fifth. */
    public static Fragment openSettings(MainActivity main) {
        main.mLlTabBar.getChildAt(4).performClick();
        idle();
        return top(main);
    }

    /** Taps a CustomToggle, as its user does. */
    public static void tap(Fragment fragment, int toggle) {
        fragment.getView().findViewById(toggle).findViewById(R.id.llCustomToggleRoot).performClick();
        idle();
    }

    /** Opens the planned face from the Body parts tab: the screen before a session. */
    public static Fragment openFace(MainActivity main) {
        main.mLlTabBar.getChildAt(0).performClick();
        idle();
        top(main).getView().findViewById(R.id.btn_BodyPart_face).performClick();
        idle();
        return top(main);
    }

    /** Opens the face and presses Start: the session screen. */
    public static Fragment startSession(MainActivity main) {
        openFace(main).getView().findViewById(R.id.btn_treatmentBefore_start).performClick();
        idle();
        return top(main);
    }

    /**
     * Turns Settings' connect toggle on, agrees to connect, lets the scan run its five seconds and
     * agrees to connect to the one device found.
     */
    public static void connectInSettings(MainActivity main) {
        tap(openSettings(main), R.id.swch_settings_connectDisconnect);
        press(R.id.btn_silknDialog_yes);
        idleFor(5);
        press(R.id.btn_silknDialog_yes);
    }
}
