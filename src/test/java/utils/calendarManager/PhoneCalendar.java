package utils.calendarManager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.Map;
import java.util.TreeMap;

/**
 * The phone's calendar (the host's part): one visible calendar, and the events and reminders that
 * apps insert into it, kept by id.
 */
public class PhoneCalendar extends ContentProvider {

    public static final long CALENDAR_ID = 3;

    public final Map<Long, ContentValues> mEvents = new TreeMap<>();
    public final Map<Long, ContentValues> mReminders = new TreeMap<>();
    private long mNextId = 100;

    /** Registers the phone's calendar provider. */
    public static PhoneCalendar install() {
        return Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
    }

    private Map<Long, ContentValues> table(Uri uri) {
        return uri.getPathSegments().get(0).equals("reminders") ? mReminders : mEvents;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor calendars = new MatrixCursor(new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE});
        calendars.addRow(new Object[] {CALENDAR_ID, "Personal", "dana@example.com", "local"});
        return calendars;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        table(uri).put(mNextId, values);
        return ContentUris.withAppendedId(uri, mNextId++);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return table(uri).remove(Long.parseLong(selectionArgs[0])) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
