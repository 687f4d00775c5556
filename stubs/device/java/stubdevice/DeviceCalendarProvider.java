// Stand-in for the phone's calendar provider, for tests (see README, "Stand-ins").
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the device's calendar provider, which every phone has and Robolectric lacks (README,
 * "Stand-ins"): the calendars, events and reminders tables of CalendarContract in an in-memory
 * SQLite database, answering the app's queries, inserts, updates and deletes.
 */
public class DeviceCalendarProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    /** Registers the provider for CalendarContract's authority with the given visible calendars (ids 1, 2, ...). */
    public static DeviceCalendarProvider install(String... calendarNames) {
        DeviceCalendarProvider provider = Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
        for (String name : calendarNames) {
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.NAME, name);
            calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "dana@example.com");
            calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.example");
            provider.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, visible DEFAULT 1)");
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id, title, description, dtstart, dtend, eventTimezone, hasAlarm)");
        mDb.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id, method, minutes)");
        return true;
    }

    /** The rows of one table ("calendars", "events" or "reminders"). */
    public int count(String table) {
        return (int) DatabaseUtils.queryNumEntries(mDb, table);
    }

    /** The events by id, with their columns. */
    public Map<Long, ContentValues> events() {
        Map<Long, ContentValues> events = new TreeMap<>();
        try (Cursor cursor = mDb.query("events", null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ContentValues event = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, event);
                events.put(cursor.getLong(0), event);
            }
        }
        return events;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** A URI that ends in a row id names that row (the app gives no other selection with it). */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() < 2 ? selection : "_id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() < 2 ? selectionArgs : new String[]{uri.getLastPathSegment()};
    }
}
