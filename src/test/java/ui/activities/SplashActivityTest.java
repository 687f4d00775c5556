/*
 * Covers what the splash screen does on start: it downloads the public database, asks for
 * permissions, and then opens login, sign-up or main depending on the user that is stored.
 * AppDriver launches the activities and grants permissions, and StubServer serves or refuses the
 * requests and records the accounts. storeUser writes the public database and a stored user the
 * way the app itself would, and writeOldUserDatabase builds the earlier version's user database.
 * Together they cover a stored user who is logged in, a stored user who is wiped after a failed
 * login, and a user from the earlier version who signs up again and has the old rows uploaded.
 */
package ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.ewavemobile.silkn.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import services.objects.response.ResponseDataBases;
import stubserver.StubServer;
import support.AppDriver;
import ui.fragments.body.BodyPartFragment;
import utils.GeneralMethods;
import utils.PreferencesUtils;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.User;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startDownloadsThePublicDatabaseAndOpensLogin() throws Exception {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);

        // Waits for the permission request, which arrives only after the start work has begun.
        AppDriver.waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        // The languages are already in the database before any permission is granted, so the
        // download does not wait for the permissions.
        assertFalse("languages from the downloaded database", DBManager.getAllLanguages().isEmpty());
        AppDriver.grantRequestedPermissions(splash);

        Intent next = AppDriver.nextStartedActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // isShown proves the login layout was inflated and is visible, not only that the activity
        // was created.
        assertTrue(login.findViewById(R.id.btn_login_done).isShown());
    }

    @Test
    public void deniedPermissionsAreNamedAndNothingOpens() throws Exception {
        Activity splash = AppDriver.launch();
        AppDriver.waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        String[] requested = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[requested.length];
        // Leaves the first result at 0, which is PERMISSION_GRANTED, and denies all the others.
        // With three permissions requested, the results are {0, -1, -1}.
        Arrays.fill(results, 1, results.length, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, requested, results);

        // Only the denied permissions, index 1 onward, are named, one per line, under the
        // permission error text.
        String named = String.join("\n", Arrays.copyOfRange(requested, 1, requested.length));
        AppDriver.waitForDialog(splash.getString(R.string.permision_error) + "\n" + named);
        // The splash screen stays open on its error dialog rather than closing.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void failedDownloadShowsTheServersError() throws Exception {
        // The stub server refuses the public-data path, so the download fails with the server's
        // maintenance message.
        StubServer.refuse("/api/register/getpublicdata");
        try {
            Activity splash = AppDriver.launch();

            AppDriver.waitForDialog("The service is down for maintenance.");
            // No next screen is started after the failed download.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            StubServer.refuse("");
        }
    }

    @Test
    public void storedUserIsLoggedInAndOpensMainOnTheBodyPartTab() throws Exception {
        String email = "splash.stays.logged.in@example.com";
        AppDriver.createAccount(email, "secret1", 5);
        // Stores a user who has the server's real AppUserId and the right password, so the splash
        // screen can log them in.
        storeUser(email, "secret1", (Integer) StubServer.account(email).get("AppUserId"), 1);

        // With a stored user, the splash screen continues straight to MainActivity.
        MainActivity main = (MainActivity) AppDriver.startNext(AppDriver.launch());

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_tabContent) instanceof BodyPartFragment);
        // As in the tab bar elsewhere, the selected tab is the disabled one.
        assertFalse("the body-part tab is the selected one", main.findViewById(R.id.ll_main_tab_bodyPart).isEnabled());
        assertFalse("a token from the server", SilknApplication.getInstance().getCurrentUser().getToken().isEmpty());
        // The nine body parts come from the user database that the login downloads, not from the
        // public one.
        assertEquals("the user database from the login", 9, DBManager.getAllBodyParts().size());
    }

    @Test
    public void failedLoginOfTheStoredUserWipesItAndOpensLogin() throws Exception {
        String email = "splash.password.changed@example.com";
        AppDriver.createAccount(email, "secret1", 5);
        // The stored password does not match the server's, so the login made from the splash
        // screen fails.
        storeUser(email, "an-old-password", (Integer) StubServer.account(email).get("AppUserId"), 1);
        Activity splash = AppDriver.launch();

        AppDriver.waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        AppDriver.grantRequestedPermissions(splash);

        assertEquals(LoginActivity.class.getName(), AppDriver.nextStartedActivity(splash).getComponent().getClassName());
        assertFalse(SilknApplication.getInstance().isUserSignedUp());
        // The failed login removes the stored user, including the email kept in preferences.
        assertNull("the stored email", PreferencesUtils.getSharedPreferences(splash, "userEmail"));
    }

    @Test
    public void signedUpUserWithoutAnAppUserIdOpensLogin() throws Exception {
        // An AppUserId of 0 marks a user with no server account, so the app goes to login instead
        // of logging in.
        storeUser("splash.no.app.user.id@example.com", "secret1", 0, 1);

        assertTrue(AppDriver.startToLogin() instanceof LoginActivity);
    }

    @Test
    public void earlierVersionUserSignsUpAgainAndUploadsTheOldData() throws Exception {
        String email = "splash.earlier.version@example.com";
        // The old user database has to exist before the migration below copies it aside.
        writeOldUserDatabase();
        // No password, no AppUserId and database version 0 make this a user carried over from the
        // earlier version.
        storeUser(email, null, 0, 0);
        // The application ran its start (load the stored user, copy the old user database aside)
        // before this test stored them; it runs it again, as the next start of the app would.
        SilknApplication.getInstance().tryLoadUserData();
        GeneralMethods.migrateOldUserDbIfNeeded();
        Activity splash = AppDriver.launch();
        AppDriver.waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        AppDriver.grantRequestedPermissions(splash);

        Activity signup = AppDriver.startNext(splash);
        assertTrue(signup instanceof SignupActivity);
        // The dialog explaining the new app has to be dismissed before the form is used.
        AppDriver.waitForDialog(signup.getString(R.string.new_app_text)).dismiss();
        // The form is filled in from the stored user: name, email and product 5, which shows as
        // Lumira Go.
        assertEquals("Dana", ((EditText) signup.findViewById(R.id.et_signup_name)).getText().toString());
        assertEquals(email, ((EditText) signup.findViewById(R.id.et_signup_email)).getText().toString());
        assertEquals("Lumira Go", ((TextView) signup.findViewById(R.id.tvSilkinDevice)).getText().toString());
        ((EditText) signup.findViewById(R.id.et_signup_password)).setText("secret1");
        signup.findViewById(R.id.cb_signup_termsAndConditions).performClick();
        signup.findViewById(R.id.btn_signup_done).performClick();

        assertTrue(AppDriver.startNext(signup) instanceof MainActivity);
        // Only body part 2 had SkinToneId 3 in the old database, so this row carries its uploaded
        // values.
        Map<String, Object> bodyPart = StubServer.userRows(email, "BODY_PARTS").get(1);
        assertEquals(3, bodyPart.get("SkinToneId"));
        assertEquals("20240315", bodyPart.get("NextTreatmentDate"));
        List<Object> dates = new ArrayList<>();
        for (Map<String, Object> treatment : StubServer.userRows(email, "TREATMENTS")) {
            // Each treatment is reduced to "body part id, date", so its order and content can be
            // compared in one step.
            dates.add(treatment.get("TreatmentBodyPartId") + " " + treatment.get("TreatmentDate"));
        }
        assertEquals(List.of("2 20240301", "2 20240315"), dates);
        // The old database is deleted once its rows have been uploaded.
        assertFalse("the old database is gone once uploaded", DBManager.isUserDbOldExists());
    }

    /**
     * Stores a user as the app does (through its User and PreferencesUtils), after putting the
     * public database that an earlier start left where the app keeps it (its update code). The
     * user has no gender, which is stored as -1.
     */
    private static void storeUser(String email, String password, int appUserId, int dbVersion) throws Exception {
        // Fetches the public database straight from the stub server, whose base URL the test run
        // passes in as the silkn.wsBaseUrl system property.
        HttpURLConnection connection = (HttpURLConnection)
                new URL(System.getProperty("silkn.wsBaseUrl") + "/api/register/getpublicdata").openConnection();
        connection.setRequestProperty("Key", "YOUR_API_KEY");
        try (InputStream in = connection.getInputStream()) {
            // Unknown properties are ignored, so only the fields that ResponseDataBases declares
            // are read.
            ResponseDataBases response = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(in, ResponseDataBases.class);
            // Writes the public database through the app's own update code, as an earlier start
            // would have done.
            DBManager.updateSilknDbIfNeeded(response.getContent().getSilknDB());
        }
        PreferencesUtils.saveUserData(new User("Dana", 5, email, null, 23, 1020, 5, true, true, true, true, true,
                0, 1, null, null, password, null, appUserId, dbVersion));
    }

    /** The earlier version's "user" database (data.md §8): BodyParts 1..9 and Treatments. */
    static void writeOldUserDatabase() {
        // "user" is the name of the earlier version's database file.
        File file = AppDriver.context().getDatabasePath("user");
        // The databases directory may not exist yet in a fresh test context, and opening the file
        // would fail without it.
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE BodyParts (BodyPartId INTEGER PRIMARY KEY, SkinToneId INTEGER, HairColorId INTEGER, TreatmentsCount INTEGER, "
                    + "PreviousTreatmentDate TEXT, NextTreatmentDate TEXT, EnergyLevelId INTEGER, TestsCount INTEGER, IsSevereSideEffect INTEGER, "
                    + "Status INTEGER, IsTreatmentSuspended INTEGER)");
            db.execSQL("CREATE TABLE Treatments (TreatmentId INTEGER PRIMARY KEY, TreatmentDate TEXT, TreatmentBodyPartId INTEGER, "
                    + "TreatmentStatus INTEGER, DeviceCalendarEventId INTEGER)");
            // One row per body part, ids 1 to 9, all with zeroed or null fields.
            for (int id = 1; id <= 9; id++) {
                db.execSQL("INSERT INTO BodyParts VALUES (?, 0, 0, 0, NULL, NULL, 0, 0, 0, 0, 0)", new Object[] {id});
            }
            // Only body part 2 gets real values; the upload test looks for exactly these values on
            // the server.
            db.execSQL("UPDATE BodyParts SET SkinToneId = 3, HairColorId = 2, TreatmentsCount = 1, PreviousTreatmentDate = '20240301', "
                    + "NextTreatmentDate = '20240315', EnergyLevelId = 4, TestsCount = 2, Status = 1 WHERE BodyPartId = 2");
            // Two treatments for body part 2, one per date, with calendar event id -1.
            db.execSQL("INSERT INTO Treatments VALUES (1, '20240301', 2, 1, -1), (2, '20240315', 2, 0, -1)");
        }
    }
}
