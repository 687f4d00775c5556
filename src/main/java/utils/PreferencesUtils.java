/*
 * Stores app settings and a User's profile in one private SharedPreferences file through static
 * helpers. Typed getters return a fixed default (null, false or 0) when a key is missing, and each
 * typed setter commits its value on its own. String lists are spread over numbered keys, one per
 * element, and read back until the first missing index. saveUserData flattens a User into
 * primitives, writing -1 for absent enum or object fields, and tryLoadUser rebuilds a User from
 * the same keys, returning null if building fails or the result is judged invalid. Version
 * counters and the last token update time use the same file through short wrappers.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import utils.global.SilknApplication;
import utils.global.User;

/**
 * All members are static and reach the file through the Context passed in, so no state is kept
 * between calls.
 */
public final class PreferencesUtils {
    /**
     * Public so callers can build the same element keys that getSharedPreferencesArrayKey
     * produces.
     */
    public static final String ARRAY_PREFERENCES_KEY_INDEX_DELIMITER = ".";

    /**
     * Name of the single preferences file that every method here opens with MODE_PRIVATE.
     */
    private static final String sf_SHARED_PREFS = "SilknSharedPrefs";
    private static final String sf_SILKN_DB_LAST_VERSION = "SilknDbLastVersion";
    private static final String sf_USER_DB_VERSION = "userDbVersion";
    private static final String sf_USER_DB_L4COUNTER = "userDbL4counter";

    /**
     * The user keys below are written by saveUserData and read back by tryLoadUser, so a key
     * renamed in one place must match in the other.
     */
    private static final String sf_USER_NAME = "userName";
    private static final String sf_USER_SILKN_DEVICE = "userSilknDevice";
    private static final String sf_USER_EMAIL = "userEmail";
    private static final String sf_USER_GENDER = "userGender";
    private static final String sf_USER_COUNTRY = "userCountry";
    private static final String sf_USER_REMINDER_HOUR = "userReminderHour";
    private static final String sf_USER_REMINDER_INTERVAL = "userReminderInterval";
    private static final String sf_IS_USER_REMINDER_SOUND = "reminder";
    private static final String sf_IS_USER_VIBRATE = "vibrate";
    private static final String sf_IS_NOTIFICATION = "is_notification";
    private static final String sf_IS_REMINDER_INTERVALS = "is_reminderIntervals";
    private static final String sf_IS_APP_CALENDAR_TYPE = "is_appCalendarType";
    private static final String sf_DEVICE_CALENDAR_ID = "deviceCalendarId";
    private static final String sf_USER_LANGUAGE = "userLanguage";
    private static final String sf_USER_TOKEN = "userToken";
    private static final String sf_USER_LAST_BLE_MAC_ADDRESS = "lastBleMacAddress";
    private static final String sf_USER_PASSWORD = "userPassword";
    private static final String sf_USER_LAST_BLE_SERIAL_NUMBER = "lastBleSerialNumber";
    private static final String sf_APP_USER_ID = "appUserId";
    private static final String sf_LAST_TOKEN_UPDATE = "lastTokenUpdate";
    private static final String sf_SEVERE_SIDE_EFFECTS = "severeSideEffects";

    /**
     * Returns null when the key is absent. SharedPreferences throws ClassCastException if the key
     * holds a non-String value.
     */
    public static String getSharedPreferences(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * A missing key reads as false, which cannot be told apart from a stored false.
     */
    public static boolean getSharedPreferencesBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * A missing key reads as 0, so tryLoadUser gets 0 for any int field that was never saved, not
     * the -1 that saveUserData writes for absent values.
     */
    public static int getSharedPreferencesInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static float getSharedPreferencesFloat(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getFloat(key, 0);
    }

    public static long getSharedPreferencesLong(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    /**
     * Passing a null value makes the editor remove the key, so a later getSharedPreferences call
     * returns null.
     */
    public static void setSharedPreference(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the caller waits for the disk write. Its boolean success
        // result is dropped.
        editor.commit();
    }

    public static void setSharedPreference(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setSharedPreference(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void setSharedPreference(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Used for epoch-millisecond times and the device calendar id, which need the full long range.
     */
    public static void setSharedPreference(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Replaces the whole list stored under key with the given elements, one String key per
     * element.
     */
    public static void setSharedPreferences(Context context, String key, ArrayList<String> value) {
        // Old elements must be cleared first. Otherwise, after storing ["a","b","c"] and then
        // ["x"], "key.1" and "key.2" would survive and be read back as part of the new list.
        PreferencesUtils.removeSharedPreferencesArray(context, key);
        int indx = 0;
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String arrayKey;
        // For key "tags" and ["a","b"], this stages "tags.0"="a" and "tags.1"="b". A null element
        // is stored as a removal, so reading the list back stops at that index.
        for(String val : value) {
            arrayKey = PreferencesUtils.getSharedPreferencesArrayKey(key, indx);
            editor.putString(arrayKey, val);
            ++indx;
        }
        // One commit covers every element, so all of them are written together after the separate
        // removal commit has run.
        editor.commit();
    }

    /**
     * Rebuilds a list by reading "key.0", "key.1" and so on until the first index with no value.
     */
    public static ArrayList<String> getSharedPreferencesStringsArray(Context context, String key) {
        ArrayList<String> retList = new ArrayList<>();
        int indx = 0;
        String arrayKey;
        String prfsVal = PreferencesUtils.getSharedPreferences(context,
                PreferencesUtils.getSharedPreferencesArrayKey(key, indx));
        while(prfsVal != null) {
            retList.add(prfsVal);
            arrayKey = PreferencesUtils.getSharedPreferencesArrayKey(key, ++indx);
            prfsVal = PreferencesUtils.getSharedPreferences(context, arrayKey);
        }
        // An empty result is turned into null, so callers see null, not an empty list, when
        // "key.0" is absent.
        if(retList.size() < 1) {
            retList = null;
        }
        return retList;
    }

    /**
     * Walks indices from 0 and stops at the first missing one, so elements after a gap in the
     * numbering are left in place.
     */
    private static void removeSharedPreferencesArray(Context context, String key) {
        int indx = 0;
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.sf_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String arrayKey = PreferencesUtils.getSharedPreferencesArrayKey(key, indx);
        String prfsVal = PreferencesUtils.getSharedPreferences(context, arrayKey);
        // Removals are only staged on the editor until commit, but the loop moves by index, so it
        // does not depend on reading back its own pending removals.
        while(prfsVal != null) {
            editor.remove(arrayKey);
            arrayKey = PreferencesUtils.getSharedPreferencesArrayKey(key, ++indx);
            prfsVal = PreferencesUtils.getSharedPreferences(context, arrayKey);
        }
        editor.commit();
    }

    // Array elements are stored under "<key>.<index>"
    private static String getSharedPreferencesArrayKey(String key, int indx) {
        // The index is appended in plain decimal with no padding, so index 10 gives "key.10".
        return key + PreferencesUtils.ARRAY_PREFERENCES_KEY_INDEX_DELIMITER + indx;
    }

    /**
     * Writes each field with its own commit through the application instance, so no Context
     * argument is needed.
     */
    public static void saveUserData(User user) {
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_NAME, user.getName());
        // Object and enum fields are flattened to an int id or ordinal, with -1 marking a null
        // value.
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_SILKN_DEVICE,
                user.getSilknProduct() == null ? -1 : user.getSilknProduct().getProductId());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_EMAIL, user.getEmail());
        // Storing the ordinal ties saved data to the enum's declaration order, and tryLoadUser
        // maps it back through fromOrdinalValueOrDefault.
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_GENDER, user.getGender() == null ? -1 : user.getGender().ordinal());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_COUNTRY, user.getCountry() == null ? -1 : user.getCountry().getId());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_REMINDER_HOUR, user.getReminderHour());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_REMINDER_INTERVAL, user.getReminderInterval() == null ? -1 : user.getReminderInterval().ordinal());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_IS_USER_REMINDER_SOUND, user.isReminderSound());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_IS_USER_VIBRATE, user.isVibrate());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_IS_NOTIFICATION, user.isNotification());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_IS_REMINDER_INTERVALS, user.isReminderIntervals());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_IS_APP_CALENDAR_TYPE, user.isAppCalendarType());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_DEVICE_CALENDAR_ID, user.getDeviceCalendarId());
        // The language id is stored as an int, with -1 when no language is set.
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_LANGUAGE, user.getLanguage() != null ? user.getLanguage().getLanguageId() : -1);
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_TOKEN, user.getToken());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_LAST_BLE_MAC_ADDRESS, user.getLastBleMacAddress());
        // The password string is stored as given, in the same private file as the other fields.
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_PASSWORD, user.getPassword());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_LAST_BLE_SERIAL_NUMBER, user.getSilknProductSerialNumber());
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_APP_USER_ID, user.getAppUserId());
        // This writes the same key as setUserDbLastVersion, so whichever call runs last decides
        // the stored value.
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_DB_VERSION, user.getDbVersion());
    }

    /**
     * Returns a User built from stored values, or null when nothing usable is stored.
     */
    public static User tryLoadUser() {
        User loadedUser = null;
        try {
            // The arguments are positional and must follow the User constructor's parameter order.
            // Swapping two keys of the same type, such as two ints, would compile and silently mix
            // the fields. Missing ints read as 0 and missing strings as null.
            loadedUser = new User(
                    PreferencesUtils.getSharedPreferences(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_NAME),
                    PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_SILKN_DEVICE),
                    PreferencesUtils.getSharedPreferences(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_EMAIL),
                    User.eGender.fromOrdinalValueOrDefault(PreferencesUtils.getSharedPreferencesInt(
                            SilknApplication.getInstance(), PreferencesUtils.sf_USER_GENDER)),
                    PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_COUNTRY),
                    PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_REMINDER_HOUR),
                    PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_REMINDER_INTERVAL),
                    PreferencesUtils.getSharedPreferencesBoolean(SilknApplication.getInstance(),
                            PreferencesUtils.sf_IS_USER_REMINDER_SOUND),
                    PreferencesUtils.getSharedPreferencesBoolean(SilknApplication.getInstance(),
                            PreferencesUtils.sf_IS_USER_VIBRATE),
                    PreferencesUtils.getSharedPreferencesBoolean(SilknApplication.getInstance(),
                            PreferencesUtils.sf_IS_NOTIFICATION),
                    PreferencesUtils.getSharedPreferencesBoolean(SilknApplication.getInstance(),
                            PreferencesUtils.sf_IS_REMINDER_INTERVALS),
                    PreferencesUtils.getSharedPreferencesBoolean(SilknApplication.getInstance(),
                            PreferencesUtils.sf_IS_APP_CALENDAR_TYPE),
                    PreferencesUtils.getSharedPreferencesLong(SilknApplication.getInstance(),
                            PreferencesUtils.sf_DEVICE_CALENDAR_ID),
                    PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_LANGUAGE),
                    PreferencesUtils.getSharedPreferences(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_TOKEN),
                    PreferencesUtils.getSharedPreferences(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_LAST_BLE_MAC_ADDRESS),
                    PreferencesUtils.getSharedPreferences(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_PASSWORD),
                    PreferencesUtils.getSharedPreferences(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_LAST_BLE_SERIAL_NUMBER),
                    PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                            PreferencesUtils.sf_APP_USER_ID),
                    PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                            PreferencesUtils.sf_USER_DB_VERSION)
                    );
            // The User decides validity itself. An instance that is not valid, for example one
            // built from an empty file, is discarded so callers only get null or a usable user.
            if(!loadedUser.isHasValidValues()) {
                loadedUser = null;
            }
        }
        catch (Exception exc) {
            // Any failure while building, including a ClassCastException when a key holds the
            // wrong type, is logged and turned into a null result instead of being thrown.
            exc.printStackTrace();
            loadedUser = null;
        }
        return loadedUser;
    }

    /**
     * Stored separately from the user's own db version key.
     */
    public static void setSilknDbLastVersion(int version) {
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_SILKN_DB_LAST_VERSION, version);
    }

    /**
     * Returns 0 until setSilknDbLastVersion has been called at least once.
     */
    public static int getSilknDbLastVersion() {
        return PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(),
                PreferencesUtils.sf_SILKN_DB_LAST_VERSION);
    }

    public static void setUserDbLastVersion(int version) {
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_USER_DB_VERSION, version);
    }

    /**
     * Stored as epoch milliseconds, and a null date is stored as 0. For example, a date 1500 ms
     * after the epoch is stored as 1500.
     */
    public static void setLastTokenUpdate(Date date) {
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(),
                PreferencesUtils.sf_LAST_TOKEN_UPDATE, date == null ? 0 : date.getTime());
    }

    /**
     * Returns 0 both when no update was ever recorded and when null was passed to
     * setLastTokenUpdate.
     */
    public static long getLastTokenUpdate() {
        return PreferencesUtils.getSharedPreferencesLong(SilknApplication.getInstance(),
                PreferencesUtils.sf_LAST_TOKEN_UPDATE);
    }
}
