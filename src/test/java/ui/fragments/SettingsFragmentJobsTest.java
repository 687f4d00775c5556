/*
 * Drives the settings tab (tab index 4) of a logged-in main activity end to end against the stub
 * server. Each test creates an account, logs in, changes settings through the real views and
 * dialogs, and presses save. It then checks the result in shared preferences and in the stub
 * server's user record, and where relevant in scheduled alarms, device calendar events or the next
 * app start. Saving is asynchronous, so every check of persisted state comes after an
 * AppDriver.waitUntil on one saved value. The private helpers at the bottom wrap the repeated
 * steps: tapping a custom toggle, choosing from a list fragment, reading text, finding a
 * NumberPicker, filling the password dialog and planning a body part.
 */
package ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;
import support.AppDriver;
import stubdevice.DeviceCalendarProvider;
import ui.activities.MainActivity;
import utils.PreferencesUtils;
import utils.calendarManager.DeviceCalendar;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.SilknApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentJobsTest {

    @Test
    public void genderToggleReThemesAtOnceAndIsSaved() throws Exception {
        AppDriver.createAccount("gender@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("gender@example.com", "secret1");
        // Tab index 4 is the settings tab; getView returns the fragment's root, so every later
        // findViewById searches only inside the settings layout.
        View settings = AppDriver.openTab(main, 4).getView();
        int male = main.getResources().getColor(R.color.Male);

        // The three asserts below check the gender change before any save: the save button's
        // colour, the fifth tab-bar child's colour and the activity's theme resource id.
        toggle(settings, R.id.swch_settings_gender);

        assertEquals(male, ((ColorDrawable) settings.findViewById(R.id.btn_settings_save).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.tab_chosen_male), ((ColorDrawable) main.mLlTabBar.getChildAt(4).getBackground()).getColor());
        assertEquals(R.style.MaleTheme, (int) shadowOf(main).callGetThemeResId());
        // The save goes to the server asynchronously, so the test waits for the preference to read
        // 0 before it reads the server's user record.
        settings.findViewById(R.id.btn_settings_save).performClick();
        AppDriver.waitUntil("the saved gender", () -> PreferencesUtils.getSharedPreferencesInt(main, "userGender") == 0);
        assertEquals(0, userOnServer("gender@example.com").get("userGender"));
    }

    @Test
    public void languageCountryAndProductRowsAreSavedAndTheLanguageAppliesOnTheNextStart() throws Exception {
        DeviceCalendarProvider.install("Personal");
        AppDriver.createAccount("rows@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("rows@example.com", "secret1");
        View settings = AppDriver.openTab(main, 4).getView();

        // Each choose call opens the row's list fragment, taps the item and checks that the
        // settings fragment is back on top; nothing is persisted until save is pressed.
        choose(main, settings, R.id.rl_settings_language, LanguagesFragment.class, R.id.lv_languages, "Français");
        choose(main, settings, R.id.rl_settings_country, CountriesFragment.class, R.id.lv_countries, "France");
        choose(main, settings, R.id.rl_settings_silknDevice, SilknProductSelectFragment.class, R.id.lv_silknDevice, "Lumira Mini");
        assertEquals("Français", text(settings, R.id.tv_settings_language));
        assertEquals("France", text(settings, R.id.tv_settings_country));
        assertEquals("Lumira Mini", text(settings, R.id.tv_settings_SilkinDevice));
        settings.findViewById(R.id.btn_settings_save).performClick();

        // The test expects Français to be stored as language 2, France as country 7 and the chosen
        // product as 21; the language preference is the value waited on before the rest is read.
        AppDriver.waitUntil("the saved language", () -> PreferencesUtils.getSharedPreferencesInt(main, "userLanguage") == 2);
        // A language change shows a dialog titled with RestartLanguageChange, because the new
        // language only takes effect on the next start, which the last lines check.
        assertEquals(main.getString(R.string.RestartLanguageChange), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTitle));
        Map<String, Object> user = userOnServer("rows@example.com");
        assertEquals(2, user.get("userLanguage"));
        assertEquals(7, user.get("userCountry"));
        assertEquals(21, user.get("productId"));
        assertEquals(7, PreferencesUtils.getSharedPreferencesInt(main, "userCountry"));
        assertEquals(21, PreferencesUtils.getSharedPreferencesInt(main, "userSilknDevice"));

        // launch starts a fresh app instance and startNext follows it to the next activity, which
        // must already use the French locale and hold the current user with language 2.
        MainActivity next = (MainActivity) AppDriver.startNext(AppDriver.launch());
        assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(2, SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId());
    }

    @Test
    public void failedSaveRestoresTheLanguage() throws Exception {
        // This second account exists only so that its email is already taken when the other
        // account tries to save it.
        AppDriver.createAccount("taken@example.com", "secret1", 5);
        AppDriver.createAccount("failing@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("failing@example.com", "secret1");
        View settings = AppDriver.openTab(main, 4).getView();

        choose(main, settings, R.id.rl_settings_language, LanguagesFragment.class, R.id.lv_languages, "Deutsch");
        ((EditText) settings.findViewById(R.id.et_settings_email)).setText("taken@example.com");
        // The taken email makes the server reject the whole save, including the Deutsch choice
        // made above.
        settings.findViewById(R.id.btn_settings_save).performClick();

        // After the failure the in-memory user's language goes back to 1, and neither the server
        // nor the preferences keep the Deutsch choice.
        AppDriver.waitUntil("the language back", () -> SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId() == 1);
        assertEquals(1, userOnServer("failing@example.com").get("userLanguage"));
        assertEquals(1, PreferencesUtils.getSharedPreferencesInt(main, "userLanguage"));
    }

    @Test
    public void reminderSettingsAreSavedAndResetTheReminders() throws Exception {
        AppDriver.createAccount("reminders@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("reminders@example.com", "secret1");
        // A treatment planned for tomorrow gives the reminder settings something to schedule
        // alarms for.
        planFirstBodyPartForTomorrow(main);
        View settings = AppDriver.openTab(main, 4).getView();

        settings.findViewById(R.id.rl_settings_reminder_hour).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is stored as minutes since midnight: 8 × 60 + 30 = 510, the value checked after
        // the save.
        timePicker.updateTime(8, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Turning this switch on hides the interval row; switching it back shows the row again so
        // the interval can be picked.
        toggle(settings, R.id.swch_settings_cancelInterval);
        assertEquals(View.GONE, settings.findViewById(R.id.ll_settings_reminderInterval).getVisibility());
        toggle(settings, R.id.swch_settings_cancelInterval);
        settings.findViewById(R.id.rl_settings_reminderIntervals).performClick();
        AlertDialog intervalPicker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker numbers = numberPicker(intervalPicker.getWindow().getDecorView());
        numbers.setValue(6);
        // NumberPicker.setValue does not call the change listener, so the shadow's listener is
        // called by hand with old value 5 and new value 6.
        shadowOf(numbers).getOnValueChangeListener().onValueChange(numbers, 5, 6);
        intervalPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending tasks lets the work posted by the dialog finish before
        // the next toggles.
        shadowOf(Looper.getMainLooper()).idle();
        toggle(settings, R.id.swch_settings_reminder);
        toggle(settings, R.id.swch_settings_vibrate);
        toggle(settings, R.id.swch_settings_cancel_reminder);
        // Turning off the cancel-reminder switch hides the notifications block.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_settings_notifications).getVisibility());
        assertEquals("08:30", text(settings, R.id.tv_settings_reminderHour));
        // Picker value 6 is shown as "2 h" but saved as 6, both on the server and in preferences.
        assertEquals("2 h", text(settings, R.id.tv_settings_reminderInterval));
        settings.findViewById(R.id.btn_settings_save).performClick();

        AppDriver.waitUntil("the saved hour", () -> PreferencesUtils.getSharedPreferencesInt(main, "userReminderHour") == 510);
        Map<String, Object> user = userOnServer("reminders@example.com");
        assertEquals(510, user.get("userReminderHour"));
        assertEquals(6, user.get("userReminderInterval"));
        assertEquals(false, user.get("reminder"));
        assertEquals(false, user.get("vibrate"));
        assertEquals(false, user.get("isNotification"));
        assertEquals(6, PreferencesUtils.getSharedPreferencesInt(main, "userReminderInterval"));
        assertFalse(PreferencesUtils.getSharedPreferencesBoolean(main, "vibrate"));
        assertFalse(PreferencesUtils.getSharedPreferencesBoolean(main, "is_notification"));
        // Each alarm becomes a "day HH:mm" string and the list is sorted, so the comparison does
        // not depend on the order the alarms were scheduled in.
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) SilknApplication.getInstance().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // to the nearest minute: the app drops the seconds of the moment it sets each alarm
            alarms.add(new SimpleDateFormat("d HH:mm", Locale.ROOT).format(new Date(alarm.getTriggerAtMs() + 30000)));
        }
        Collections.sort(alarms);
        // Tomorrow's day of month is computed the same way as the planned date: now plus 86400000
        // ms, which is 24 hours.
        String tomorrow = new SimpleDateFormat("d ", Locale.ROOT).format(new Date(System.currentTimeMillis() + 86400000L));
        // Three alarms two hours apart starting at the new 08:30 hour: 08:30, 10:30 and 12:30.
        assertEquals(Arrays.asList(tomorrow + "08:30", tomorrow + "10:30", tomorrow + "12:30"), alarms);
    }

    @Test
    public void deviceCalendarChosenInTheSettingsGetsTheTreatments() throws Exception {
        // Two device calendars are installed, so the chooser lists "Personal" at index 0 and
        // "Work" at index 1.
        DeviceCalendarProvider calendars = DeviceCalendarProvider.install("Personal", "Work");
        AppDriver.createAccount("calendar@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("calendar@example.com", "secret1");
        planFirstBodyPartForTomorrow(main);
        View settings = AppDriver.openTab(main, 4).getView();

        // Turning off the app calendar opens a chooser listing the device calendars.
        toggle(settings, R.id.swch_settings_calendarType);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Work", ((DeviceCalendar) shadowOf(chooser).getAdapter().getItem(1)).getName());
        shadowOf(chooser).clickOnItem(1);
        // Once a device calendar is chosen, the interval, sound and vibrate row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_settings_intervalSoundAndVibrate).getVisibility());
        settings.findViewById(R.id.btn_settings_save).performClick();

        AppDriver.waitUntil("the saved calendar", () -> !PreferencesUtils.getSharedPreferencesBoolean(main, "is_appCalendarType"));
        // The chosen "Work" calendar is saved as id 2 in preferences and on the server.
        assertEquals(2L, PreferencesUtils.getSharedPreferencesLong(main, "deviceCalendarId"));
        assertEquals(false, userOnServer("calendar@example.com").get("isAppCalendarType"));
        assertEquals(2, userOnServer("calendar@example.com").get("deviceCalendarId"));
        // The event ids follow the settings in a second call.
        AppDriver.waitUntil("the event ids on the server", () -> StubServer.userRows("calendar@example.com", "TREATMENTS").stream()
                .allMatch(treatment -> treatment.get("DeviceCalendarEventId") instanceof Number id && id.intValue() > 0));
        // Every treatment on the server must have its own event in the chosen device calendar, so
        // the two counts are equal.
        assertEquals(StubServer.userRows("calendar@example.com", "TREATMENTS").size(), calendars.count("events"));
    }

    @Test
    public void passwordChangeIsUsedByTheNextLogin() throws Exception {
        AppDriver.createAccount("password@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("password@example.com", "secret1");
        View settings = AppDriver.openTab(main, 4).getView();

        // Correct old password and matching new ones; the helper returns the dialog's root view
        // for the click below.
        View dialog = openPasswordDialog(settings, "secret1", "secret2", "secret2");
        dialog.findViewById(R.id.btnYes).performClick();

        AppDriver.waitUntil("the new password on the server", () -> "secret2".equals(StubServer.account("password@example.com").get("Password")));
        // The dialog closes only after the save ends, so waiting here keeps the logout from
        // starting while the change is still in progress.
        AppDriver.waitUntil("the dialog to close", () -> !dialog.isShown());
        assertEquals("secret2", PreferencesUtils.getSharedPreferences(main, "userPassword"));
        // Logging out and logging in again with secret2 must reach MainActivity, which proves the
        // server now accepts the new password.
        main.mActionBarView.findViewById(R.id.btn_actionBar_logout).performClick();
        assertTrue(AppDriver.logIn(AppDriver.startNext(main), "password@example.com", "secret2") instanceof MainActivity);
    }

    @Test
    public void passwordDialogNamesAWrongOldPasswordOrAMismatch() throws Exception {
        AppDriver.createAccount("mismatch@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("mismatch@example.com", "secret1");
        View settings = AppDriver.openTab(main, 4).getView();

        // A wrong old password is rejected with its own message; the next call opens a fresh
        // dialog with the right old password but new passwords that differ.
        openPasswordDialog(settings, "wrong", "secret2", "secret2").findViewById(R.id.btnYes).performClick();
        assertEquals(main.getString(R.string.error_Change_Password_old_password), latestMessage());
        openPasswordDialog(settings, "secret1", "secret2", "secret3").findViewById(R.id.btnYes).performClick();
        assertEquals(main.getString(R.string.error_Change_Password_mismatch), latestMessage());
        // Neither failed attempt reaches the server, so the stored password is still secret1.
        assertEquals("secret1", StubServer.account("mismatch@example.com").get("Password"));
    }

    /** Plans body part 1 with its first treatment tomorrow, as the treatment plan's Treat button does. */
    private static void planFirstBodyPartForTomorrow(MainActivity main) {
        // Body part 1 gets skin tone and hair colour ids and a next date 24 hours ahead before
        // setTreatmentArea sends it.
        BodyPart part = DBManager.getBodyPartById(1);
        part.setSkinToneId(2);
        part.setHairColorId(2);
        part.setNextTreatmentDate(new Date(System.currentTimeMillis() + 86400000L));
        // A one-element array lets the lambda set a flag that waitUntil polls; the error callback
        // fails the test instead of letting the wait time out.
        boolean[] planned = new boolean[1];
        main.getMainController().setTreatmentArea(part, response -> planned[0] = true, error -> { throw new AssertionError(error); });
        AppDriver.waitUntil("the plan", () -> planned[0]);
    }

    private static View openPasswordDialog(View settings, String oldPassword, String newPassword, String repeated) {
        settings.findViewById(R.id.rl_settings_password).performClick();
        // The latest dialog is the password dialog just opened, and its decor view is the root
        // that holds the three fields.
        View dialog = ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_passwordChangeDialog_oldPassword)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.et_passwordChangeDialog_newPassword)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.et_passwordChangeDialog_newPasswordVerify)).setText(repeated);
        return dialog;
    }

    private static String latestMessage() {
        // Reads the message of whichever dialog was shown last, so it must be called right after
        // the action that shows it.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_silknDialog_message);
    }

    private static void toggle(View settings, int toggle) {
        // The custom toggle reacts to clicks on its inner root layout, not on the outer view that
        // carries the given id.
        settings.findViewById(toggle).findViewById(R.id.llCustomToggleRoot).performClick();
    }

    private static NumberPicker numberPicker(View view) {
        // This is a depth-first search that returns the first NumberPicker in child order, or null
        // if there is none.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        // The ViewGroup check is part of the loop condition, so a view that is not a group skips
        // the loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = numberPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void choose(MainActivity main, View settings, int row, Class<? extends Fragment> listFragment, int list, String item) {
        settings.findViewById(row).performClick();
        Fragment top = AppDriver.topFragment(main);
        // The fragment's toString is the assert message, so a failure names the fragment actually
        // on top.
        assertTrue(top.toString(), listFragment.isInstance(top));
        // clickFirstItemContainingText matches a substring, so the first row containing the text
        // is the one tapped.
        shadowOf((ListView) top.getView().findViewById(list)).clickFirstItemContainingText(item);
        assertTrue(AppDriver.topFragment(main) instanceof SettingsFragment);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> userOnServer(String email) {
        // The stub account keeps the user record under "User"; the unchecked cast assumes it is a
        // string-keyed map.
        return (Map<String, Object>) StubServer.account(email).get("User");
    }
}
