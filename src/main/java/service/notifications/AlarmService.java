/*
 * Builds and posts a treatment reminder from the extras of an intent handled under the wake lock
 * of WakeIntentService. The current user's settings decide whether it shows at all and whether it
 * sounds or vibrates. From Android O on, that choice picks one of four notification channels;
 * earlier it goes into the builder's defaults. UNIQUE_ID is both the pending intent's request code
 * and the notification id, so reminders with different ids stay apart while a new one with the
 * same id replaces the old.
 */
package service.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ewavemobile.silkn.R;

import ui.activities.SplashActivity;

import utils.global.BodyPart;
import utils.global.SilknApplication;
import utils.global.User;

/**
 * Posts a treatment reminder when an alarm fires (OnAlarmReceiver starts it with "note_body",
 * "BODY_PART" and "UNIQUE_ID"). Tapping the notification opens the splash with the reminder's body
 * part.
 */
public class AlarmService extends WakeIntentService
{
    private static final String CHANNEL_ID_PREFIX = "treatment_reminders";

    public AlarmService()
    {
        super("AlarmService");
    }

    @Override
    protected void doWakefulWork(Intent intent)
    {
        User user = SilknApplication.getInstance().getCurrentUser();
        // With no user the reminder still shows, with sound and vibration; only a user who turned
        // notifications off gets nothing.
        if (intent == null || (user != null && !user.isNotification()))
        {
            return;
        }
        boolean sound = user == null || user.isReminderSound();
        boolean vibrate = user == null || user.isVibrate();
        // A missing extra gives 0, so all such reminders share one notification and one pending
        // intent.
        int uniqueId = intent.getIntExtra("UNIQUE_ID", 0);

        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        splashIntent.putExtra("is_treatment_reminder", true);
        splashIntent.putExtra("BODY_PART", (BodyPart) intent.getSerializableExtra("BODY_PART"));
        // A pending intent that already exists with this request code keeps its identity but takes
        // these new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, uniqueId, splashIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // A channel's sound and vibration are fixed once made, so each combination has its own.
            String channelId = CHANNEL_ID_PREFIX + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
            // With sound off and vibrate on the id is "treatment_reminders_vibrate"; each of the
            // four combinations gets its own id.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.reminder_title), NotificationManager.IMPORTANCE_HIGH);
            if (!sound)
            {
                // A new channel has a default sound, so it must be cleared here to make the
                // channel silent.
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, channelId);
        }
        else
        {
            // Before channels, sound and vibration are set on each notification: sound alone gives
            // DEFAULT_SOUND, neither gives 0.
            builder = new Notification.Builder(this)
                    .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
        }

        builder.setSmallIcon(R.drawable.tabbar_body_parts_female)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("note_body"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(uniqueId, builder.build());
    }
}
