/*
 * Checks the logout path from the Settings tab. A reminder alarm is scheduled first, and the test
 * checks that the logout button appears only on that tab. After the click it checks that login
 * opens and main finishes. It also checks that the sign-up flag and stored email are gone, that
 * each remaining alarm is cancelled and that the user database file no longer exists.
 */
package ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import support.AppDriver;
import utils.GeneralMethods;
import utils.PreferencesUtils;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.SilknApplication;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void logOutFromTheSettingsTabWipesTheUserAndItsRemindersAndDatabaseAndOpensLogin() throws Exception {
        String email = "logout.from.settings@example.com";
        AppDriver.createAccount(email, "secret1", 5);
        MainActivity main = (MainActivity) AppDriver.logIn(AppDriver.startToLogin(), email, "secret1");
        // A reminder as the treatment plan sets one: the next treatment of body part 1 is tomorrow.
        BodyPart bodyPart = DBManager.getBodyPartById(1);
        // 24 × 60 × 60 × 1000 = 86,400,000 ms ahead. The L suffix keeps the product in long
        // arithmetic.
        bodyPart.setNextTreatmentDate(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L));
        GeneralMethods.setReminder(main, bodyPart);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // An alarm must exist first, or the cancellation loop at the end would pass with nothing
        // to check.
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        View logout = main.mActionBarView.findViewById(R.id.btn_actionBar_logout);
        // The logout button is hidden on the body parts tab, so it can only be reached from
        // Settings.
        assertEquals(View.GONE, logout.getVisibility());

        main.findViewById(R.id.ll_main_tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper lets the tab switch finish before the button's visibility is
        // checked.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();

        // The logout click starts LoginActivity and finishes main, so the user can't go back into
        // it.
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStartedActivity(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(SilknApplication.getInstance().isUserSignedUp());
        assertNull("the stored email", PreferencesUtils.getSharedPreferences(main, "userEmail"));
        for (ShadowAlarmManager.ScheduledAlarm reminder : alarms.getScheduledAlarms()) {
            // Cancelled as the app does it (FLAG_CANCEL_CURRENT), so it never fires.
            assertTrue("no reminder left to fire", shadowOf(reminder.operation).isCanceled());
        }
        // Logout must remove the file of the database named "user".
        assertFalse("the user database", main.getDatabasePath("user").exists());
    }
}
