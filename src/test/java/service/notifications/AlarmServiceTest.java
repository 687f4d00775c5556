/*
 * Checks the treatment reminder from end to end. After a plan is set, the test reads the alarms
 * the app scheduled from the shadow AlarmManager and compares their trigger times with the
 * reminder hour. It then fires one alarm by hand and runs the AlarmService intent that the
 * receiver started. Finally it follows the posted notification's tap through the splash to the
 * body part's treatment screen. A second test seeds a suspended body part on the server before
 * login and looks for its single resume reminder.
 */
package service.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import support.AppDriver;
import stubdevice.DeviceCalendarProvider;
import ui.activities.SplashActivity;
import ui.fragments.body.BodyPartFragment;
import ui.fragments.body.TreatmentBeforeStartFragment;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    /**
     * As a JUnit rule it wraps every test method of the class, and both of them change the local
     * time.
     */
    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    @Test
    public void reminderFiresANotificationThatOpensThePartsTreatment() throws Exception {
        setLocalTime(10, 0);
        DeviceCalendarProvider.install("Personal");
        Activity main = logIn("reminder@example.com");
        // After the sync that the plan brings, the reminder and its two repeats an hour apart.
        plan(main, R.id.btn_BodyPart_face, 6, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // The index checks below rely on this order: the reminder is at index 0 and its repeats
        // are at 1 and 2.
        assertEquals(3, scheduled.size());
        long reminder = atReminderHour(today());
        // To the second: the app drops the seconds of the moment it sets the alarm.
        assertEquals(reminder, scheduled.get(0).triggerAtTime, 1000);
        // The last repeat must be two hours after the first, 2 × 3,600,000 = 7,200,000 ms, within
        // the same 1000 ms delta.
        assertEquals(reminder + 2 * 3600000, scheduled.get(2).triggerAtTime, 1000);

        // The alarm goes off: the receiver starts the service, which posts the notification.
        scheduled.get(0).operation.send();
        // Running the main looper delivers the broadcast that send() queued, so the receiver has
        // started its service before the started-services queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started services are taken off the queue one by one, and any that come before the
        // AlarmService intent are dropped.
        do {
            started = shadowOf(main.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(AlarmService.class.getName()));
        // Robolectric only records started services, so the intent is replayed into a new
        // AlarmService and handleIntent runs on the test thread.
        Robolectric.buildIntentService(AlarmService.class, started).create().handleIntent();
        List<Notification> notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(main.getString(R.string.reminder_treatment_time), notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Its tap opens the splash, and then that body part's treatment.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Activity reminded = AppDriver.startNext(splash);
        assertTrue(top(reminded) instanceof TreatmentBeforeStartFragment);
        assertEquals("FACE", text(reminded, R.id.tv_treatmentBefore_bodyPart));
        // Opening the reminder must also cancel the PendingIntent of the alarm that fired.
        assertTrue(shadowOf(scheduled.get(0).operation).isCanceled());

        // Back to the body parts, which stay when the app is left and opened again.
        reminded.onBackPressed();
        AppDriver.leaveAndReturn(reminded);
        assertTrue(top(reminded) instanceof BodyPartFragment);
    }

    @Test
    public void suspendedPartIsRemindedToResumeAWeekAfterItsDate() throws Exception {
        setLocalTime(10, 0);
        String email = "reminder-suspended@example.com";
        // The suspension is written on the server before the app logs in, so it reaches the app
        // only through the login data.
        AppDriver.createAccount(email, PASSWORD, 5);
        callServer(email, "/api/treatments/settreatmentarea", "{\"BodyPartId\":1,\"SkinToneId\":6,\"HairToneId\":2,"
                + "\"NextTreatmentDate\":\"" + today().plusDays(1) + "\",\"IsTreatmentSuspended\":true}");
        Activity main = AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);
        plan(main, R.id.btn_BodyPart_back, 6, 2);

        // The next date is tomorrow and the reminder comes a week after it, so the expected day is
        // today().plusDays(8).
        long resume = atReminderHour(today().plusDays(8));
        int resumes = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            Intent reminder = shadowOf(alarm.operation).getSavedIntent();
            // Only alarms whose saved intent carries UNIQUE_ID 5876 (1 + 5875) are counted; an
            // intent without the extra reads as 0.
            if (reminder.getIntExtra("UNIQUE_ID", 0) == 1 + 5875) {
                resumes++;
                assertEquals(resume, alarm.triggerAtTime, 1000);
                assertEquals(main.getString(R.string.reminderResumeTreatmentsAfterStop), reminder.getStringExtra("note_body"));
            }
        }
        // Exactly one match means the resume reminder is neither missing nor set twice.
        assertEquals(1, resumes);
    }
}
