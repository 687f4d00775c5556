package utils.calendarManager;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import utils.Utils;
import utils.global.SilknApplication;
import utils.global.Treatment;

/**
 * A class handles connection to the user calendar.
 */
public class CalendarManager {

    //The duration in milliseconds of all the events created in the calendar.
    private static final long sf_EVENT_DURATION = 1000 * 60 * 15;

    /**
     * Add new event in the user calendar.
     *
     * @param treatment - a treatment to set in the user calendar.
     */
    public static Treatment addEvent(Treatment treatment) {

        // Every exception in here is printed and swallowed, including a null user at the getCurrentUser()
        // call below or a null insert result. The treatment is then returned unchanged, apart from
        // any event id already set.
        try {
            Calendar beginTime = Calendar.getInstance();

            // Index 0 of the result is used as hour of day and index 1 as minute.
            int[] timesArray = Utils.convertMinutesToHoursAndMinutes(SilknApplication.getInstance().getCurrentUser().getReminderHour());

            // The day comes from the treatment and the time of day from the user's reminder
            // setting. Seconds and milliseconds are zeroed so the event starts exactly on the
            // minute.
            beginTime.setTime(treatment.getTreatmentDate());
            beginTime.set(Calendar.HOUR_OF_DAY, timesArray[0]);
            beginTime.set(Calendar.MINUTE, timesArray[1]);
            beginTime.set(Calendar.SECOND, 0);
            beginTime.set(Calendar.MILLISECOND, 0);

            // This is the same default zone Calendar.getInstance used, so DTSTART and
            // EVENT_TIMEZONE agree.
            TimeZone timeZone = TimeZone.getDefault();
            boolean isReminderSoundOn = true;
            if (SilknApplication.getInstance().getCurrentUser() != null) {
                if (!SilknApplication.getInstance().getCurrentUser().isReminderSound()) {
                    isReminderSoundOn = false;
                }
            }

            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, SilknApplication.getInstance().getCurrentUser().getDeviceCalendarId());
            event.put(CalendarContract.Events.TITLE, SilknApplication.getInstance().getString(R.string.app_name));
            event.put(CalendarContract.Events.DESCRIPTION, SilknApplication.getInstance().getString(R.string.reminder_title));
            event.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
            // The end is 15 minutes after the start, since sf_EVENT_DURATION is 1000 * 60 * 15 =
            // 900,000 ms.
            event.put(CalendarContract.Events.DTEND, beginTime.getTimeInMillis() + sf_EVENT_DURATION);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            // The event carries an alarm only when reminder sound is on. The reminder row below
            // follows the same flag.
            event.put(CalendarContract.Events.HAS_ALARM, isReminderSoundOn);
            // Without WRITE_CALENDAR nothing is inserted, and the treatment's event id is left
            // untouched.
            if (ActivityCompat.checkSelfPermission(SilknApplication.getInstance().getApplicationContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                Uri uri = SilknApplication.getInstance().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
                // The new event's row id is the last path segment of the returned URI.
                long id = Utils.parseStringToLongOrDefault(uri.getLastPathSegment());
                // The id is stored before the reminder insert, so a failure there still leaves the
                // event id on the treatment.
                treatment.setDeviceCalendarEventId(id);

                if (id > -1 && isReminderSoundOn) {
                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.EVENT_ID, id);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    // 0 minutes means the alert fires at the event start.
                    reminders.put(CalendarContract.Reminders.MINUTES, 0);
                    SilknApplication.getInstance().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return treatment;
    }

    /**
     * Remove specific event from the user calendar.
     *
     * @param treatment - a treatment to remove from the user calendar.
     */
    public static Treatment removeEvent(Treatment treatment) {
        String[] selectionArgs = new String[]{Long.toString(treatment.getDeviceCalendarEventId())};

        // The id is reset to -1 only when the delete is allowed. Without WRITE_CALENDAR the
        // treatment keeps its id.
        if (ActivityCompat.checkSelfPermission(SilknApplication.getInstance().getApplicationContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            SilknApplication.getInstance().getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "_id = ?", selectionArgs);
            treatment.setDeviceCalendarEventId(-1);
        }

        return treatment;
    }

    /**
     * Update the event description in the calendar.
     *
     * @param description - the new description.
     * @param treatment   - relevant treatment to edit the description in the calendar.
     */
    public static Treatment updateDescription(Treatment treatment, String description) {
        // The new description for the event
        if (!TextUtils.isEmpty(description) && treatment.getDeviceCalendarEventId() > -1
                && ActivityCompat.checkSelfPermission(SilknApplication.getInstance().getApplicationContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DESCRIPTION, description);

            // Appending the id to the events URI limits the update to that row. The null selection
            // adds no further filter.
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, treatment.getDeviceCalendarEventId());
            int rows = SilknApplication.getInstance().getContentResolver().update(updateUri, values, null, null);
            Log.i("check", "Updated " + rows + " calendar entry.");
        }

        return treatment;
    }

    //Method to get the default calendar
    public static long getDefaultCalendarId() {
        String projection[] = {"_id"};
        long id = -1;
        if (ActivityCompat.checkSelfPermission(SilknApplication.getInstance().getApplicationContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // Returns the _id of the first row the provider yields, with no sort order or
            // visibility filter. Returns -1 without READ_CALENDAR or when no row comes back.
            Cursor calCursor = SilknApplication.getInstance().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);
            if (calCursor.moveToFirst()) {
                id = calCursor.getLong(0);
            }
            calCursor.close();
        }
        return id;
    }

    /**
     * Method to get a list of all calendars in the user's device.
     *
     * @return the visible calendars, empty if none or without permission.
     */
    public static ArrayList<DeviceCalendar> getAvailableCalendars() {
        ArrayList<DeviceCalendar> availableCalendars = new ArrayList<>();
        String[] projection = new String[]{CalendarContract.Calendars._ID,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE};
        // Only visible calendars are listed, ordered by _id ascending.
        String where = CalendarContract.Calendars.VISIBLE + " = 1";
        String sortBy = CalendarContract.Calendars._ID + " ASC";
        if (ActivityCompat.checkSelfPermission(SilknApplication.getInstance().getApplicationContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor calCursor = SilknApplication.getInstance().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, where, null, sortBy);
            if (calCursor.moveToFirst()) {
                do {
                    // _ID is read with getInt, so the id is held as an int.
                    int calID = calCursor.getInt(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
                    String calName = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.NAME));
                    String calAccount = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                    String calType = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                    DeviceCalendar newDeviceCalendar = new DeviceCalendar(calID, calName, calAccount, calType);
                    availableCalendars.add(newDeviceCalendar);

                } while (calCursor.moveToNext());
            }
            calCursor.close();
        }
        return availableCalendars;
    }

    /**
     * Check if a specific calendar exists in the user's device.
     *
     * @param calendarId - the calendar id to be tested.
     *
     * @return true if the calendar is exists in the user's device, false otherwise.
     */
    public static boolean isCalendarExists(long calendarId) {

        // Built on getAvailableCalendars, so a hidden calendar or missing READ_CALENDAR gives
        // false even when the id exists.
        ArrayList<DeviceCalendar> calendars = getAvailableCalendars();
        for (DeviceCalendar calendar : calendars) {
            if (calendar.getId() == calendarId) {
                return true;
            }
        }

        return false;
    }
}
