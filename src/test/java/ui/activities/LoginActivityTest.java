/*
 * Tests the login screen against the stub server. They cover a good login, a wrong password, an
 * upload of old data that fails and is then cancelled, and the forgotten-password dialog with a
 * valid and an invalid email. Each test creates its account on the server first when it needs one,
 * then drives the screen through AppDriver. It types into the EditTexts, clicks the buttons and
 * waits for the resulting dialog or activity. openForgotPasswordAndSend holds the steps that the
 * two forgotten-password tests share.
 */
package ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import support.AppDriver;
import ui.fragments.body.BodyPartFragment;
import utils.PreferencesUtils;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.User;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logInOpensMainWithTheUserDevicesAndDatabasesFromTheServer() throws Exception {
        String email = "login+opens.main@example.com";
        AppDriver.createAccount(email, "secret1", 5);

        MainActivity main = (MainActivity) AppDriver.logIn(AppDriver.startToLogin(), email, "secret1");

        // The main screen must land on the body parts tab, shown in the tab content frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_tabContent) instanceof BodyPartFragment);
        Map<String, Object> account = StubServer.account(email);
        // The user id and database version are read from the server's account record, and the app
        // must have stored both in its preferences.
        assertEquals(account.get("AppUserId"), PreferencesUtils.getSharedPreferencesInt(main, "appUserId"));
        assertEquals(account.get("UserDbVersion"), PreferencesUtils.getSharedPreferencesInt(main, "userDbVersion"));
        User user = SilknApplication.getInstance().getCurrentUser();
        assertEquals("Lumira Go", user.getSilknProduct().getProductName());
        Map<?, ?> device = (Map<?, ?>) ((List<?>) account.get("Devices")).get(0);
        // The current device id must equal that of the first device in the account's Devices list.
        assertEquals(device.get("DeviceId"), user.getCurrentUserDeviceIdOrZero());
        // Nine body parts show that the downloaded database was installed and opened.
        assertEquals("the user database's body parts", 9, DBManager.getAllBodyParts().size());
    }

    @Test
    public void wrongPasswordShowsInvalidUserNameOrPassword() throws Exception {
        String email = "login.wrong.password@example.com";
        AppDriver.createAccount(email, "secret1", 5);
        Activity login = AppDriver.startToLogin();

        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret2");
        login.findViewById(R.id.btn_login_done).performClick();

        // waitForDialog throws if the invalid-credentials message never shows, so this line is
        // itself an assertion.
        AppDriver.waitForDialog(login.getString(R.string.user_name_or_password_invalid));
        // A failed login must start no activity and leave the user signed out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SilknApplication.getInstance().isUserSignedUp());
    }

    @Test
    public void cancelAfterTheOldDataFailedToUploadClosesThePleaseWait() throws Exception {
        String email = "login.upload.fails@example.com";
        AppDriver.createAccount(email, "secret1", 5);
        // The copy that the app keeps of an earlier version's database until it is uploaded.
        SplashActivityTest.writeOldUserDatabase();
        // The old data is written under the name "user" and then moved to "userOld", where login
        // finds it and tries to upload it.
        AppDriver.context().getDatabasePath("user").renameTo(AppDriver.context().getDatabasePath("userOld"));
        Activity login = AppDriver.startToLogin();
        // Refusing the upload endpoint makes the login's upload step fail and brings up the retry
        // dialog.
        StubServer.refuse("/api/data/uploaddata");
        try {
            ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
            ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
            login.findViewById(R.id.btn_login_done).performClick();
            // The latest dialog is looked up again on each pass, because the please-wait dialog
            // comes first and the retry dialog comes later. The condition holds once the yes
            // button reads Retry.
            AppDriver.waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_silknDialog_yes) != null
                    && login.getString(R.string.retry).contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_silknDialog_yes)).getText()));
            // The no button of the retry dialog is the cancel this test is about.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_silknDialog_no).performClick();
        } finally {
            StubServer.refuse("");
        }

        // None of the dialogs shown so far may still be showing with the please-wait message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.tv_silknDialog_message);
            assertFalse(dialog.isShowing() && login.getString(R.string.PleaseWait).contentEquals(message.getText()));
        }
        // Cancelling must leave the user not signed up.
        assertFalse(SilknApplication.getInstance().isUserSignedUp());
    }

    @Test
    public void forgottenPasswordSendsTheTypedEmail() throws Exception {
        String email = "login.forgotten.password@example.com";
        AppDriver.createAccount(email, "secret1", 5);
        Activity login = AppDriver.startToLogin();

        Dialog forgot = openForgotPasswordAndSend(login, email);

        AppDriver.waitForDialog(login.getString(R.string.reset_password_success));
        // A successful reset closes the forgot-password dialog.
        assertFalse(forgot.isShowing());
    }

    @Test
    public void forgottenPasswordWithAnInvalidEmailSaysSoAndStaysOpen() throws Exception {
        Activity login = AppDriver.startToLogin();

        // The address has no @ sign.
        Dialog forgot = openForgotPasswordAndSend(login, "dana.example.com");

        AppDriver.waitForDialog(login.getString(R.string.invalid_email));
        // An invalid email leaves the forgot-password dialog open, so the user can correct the
        // address.
        assertTrue(forgot.isShowing());
    }

    private static Dialog openForgotPasswordAndSend(Activity login, String email) {
        login.findViewById(R.id.tv_login_forgotPassword).performClick();
        // The click creates the dialog at once, so the latest shown dialog is the forgot-password
        // one.
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.et_forgotPassword_email)).setText(email);
        forgot.findViewById(R.id.btn_forgotPassword_yes).performClick();
        // The dialog is returned so the caller can check whether it is still showing after the
        // reply.
        return forgot;
    }
}
