/*
 * Receives an alarm broadcast, takes a static wake lock, and forwards the note text, serialized
 * BodyPart and notification id from the alarm intent's extras to AlarmService in a new service
 * intent, under the same three keys.
 */
package service.notifications.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import service.notifications.AlarmService;
import service.notifications.WakeIntentService;

import utils.global.BodyPart;

public class OnAlarmReceiver extends BroadcastReceiver {

    private BodyPart mBodyPart = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        WakeIntentService.acquireStaticLock(context);

        Bundle extras = intent.getExtras();
        // Only the note text changes in transit: it is trimmed of surrounding whitespace, while
        // the body part and id are passed on as read.
        String text = extras.getString("note_body").trim();
        mBodyPart = (BodyPart)extras.getSerializable("BODY_PART");
        int uniqueNotificationId = extras.getInt("UNIQUE_ID");
        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.putExtra("note_body", text);
        serviceIntent.putExtra("BODY_PART", mBodyPart);
        serviceIntent.putExtra("UNIQUE_ID", uniqueNotificationId);
        context.startService(serviceIntent);
    }
}
