/*
 * Holds one app user's profile and reminder settings, and is the object Jackson maps to and from
 * the server's user JSON. Fields carry the JSON names; every accessor is marked @JsonIgnore, so
 * the JSON shape comes from the annotated fields alone. The two enums are written as their ordinal
 * and read back through range-checked factories that fall back to defaults. The full constructor
 * resolves language first, then product and country through DBManager using that language's id.
 * Setting the device list can replace the product with the one reported by the current device, and
 * the three header builders turn the stored password and token into request headers.
 */
package utils.global;

import android.text.TextUtils;

import com.ewavemobile.silkn.R;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;

import services.objects.response.UserDevice;

import utils.Utils;
import utils.calendarManager.CalendarManager;

public class User {
    //region METHODS - GLOBALS
    //region ENUMS
    public enum eGender {
        Male,
        Female;

        @JsonValue
        public int ordinalValue() {
            return ordinal();
        }

        @JsonCreator
        public static eGender fromOrdinalValueOrDefault(int value) {
            return value >= 0 && value < eGender.values().length ? eGender.values()[value] : DEFAULT_USER_GENDER;
        }
    }

    /**
     * Each constant carries its length in minutes, but JSON uses its position instead; for example
     * TwoHours is sent as 6 while getValueInMinutes returns 120.
     */
    public enum eReminderInterval {
        None(0),
        FiveMinutes(5),
        TenMinutes(10),
        FifteenMinutes(15),
        ThirtyMinutes(30),
        OneHour(60),
        TwoHours(60 * 2),
        ThreeHours(60 * 3),
        FourHours(60 * 4),
        FiveHours(60 * 5);
        //endregion

        //region CLASS MEMBERS
        private int mValueInMinutes;
        //endregion

        //region CLASS CTOR
        private eReminderInterval(int value) {
            mValueInMinutes = value;
        }

        public int getValueInMinutes() {
            return mValueInMinutes;
        }

        // Picker label for this interval, or empty when the resource array has no entry for it
        public String getStringForSelectedValue() {
            // The picker array is indexed by ordinal, so its entries must stay in the same order
            // as the constants above.
            String[] pickerValues = SilknApplication.getInstance().getResources()
                    .getStringArray(R.array.ReminderIntervalPickerValues);
            return ordinal() < pickerValues.length ? pickerValues[ordinal()] : "";
        }

        @JsonValue
        public int ordinalValue() {
            return ordinal();
        }

        @JsonCreator
        public static eReminderInterval fromOrdinalValueOrDefault(int value) {
            // Out-of-range input such as 10 or -1 falls back to OneHour, so an unknown value from
            // the server still yields a usable interval.
            return value >= 0 && value < eReminderInterval.values().length ? eReminderInterval.values()[value] : DEFAULT_USER_REMINDER_INTERVAL;
        }
    }
    //endregion

    //region CLASS MEMBER CONSTANTS
    private static final int DEFAULT_USER_REMINDER_HOUR = 1020;
    /**
     * Also the value kept by the constructor and setReminderInterval when they receive an index
     * outside the enum.
     */
    private static final eReminderInterval DEFAULT_USER_REMINDER_INTERVAL = eReminderInterval.OneHour;
    private static final eGender DEFAULT_USER_GENDER = eGender.Female;

    //endregion

    //region CLASS MEMBERS
    @JsonProperty("appUserId")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private int mAppUserId;

    @JsonProperty("userName")
    private String mName;

    @JsonProperty("productId")
    private SilknProduct mSilknProduct;

    @JsonProperty("productSN")
    private String mSilknProductSerialNumber;

    @JsonProperty("userGender")
    private eGender mGender = DEFAULT_USER_GENDER;

    @JsonProperty("userEmail")
    private String mEmail;

    @JsonProperty("userCountry")
    private Country mCountry;


    @JsonProperty("userPasswordHashed")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String userPasswordHashed;

    @JsonProperty("userPasswordSalt")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String userPasswordSalt;

    @JsonProperty("updatedBy")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String mUpdatedBy;

    @JsonProperty("dbVersionDate")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String mDbVersionDate;

    @JsonProperty("lastUpdated")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String mLastUpdated;

    @JsonProperty("userReminderHour")
    private int mReminderHour = DEFAULT_USER_REMINDER_HOUR;

    @JsonProperty("userReminderInterval")
    private eReminderInterval mReminderInterval = DEFAULT_USER_REMINDER_INTERVAL;

    @JsonProperty("reminder")
    private boolean mIsReminderSound = true;

    @JsonProperty("vibrate")
    private boolean mIsVibrate = true;

    @JsonProperty("isNotification")
    private boolean mIsNotification = true;

    @JsonProperty("isAppCalendarType")
    private boolean mIsAppCalendarType = true;

    @JsonProperty("isReminderIntervals")
    private boolean mIsReminderIntervals = false;

    @JsonProperty("deviceCalendarId")
    private long mDeviceCalendarId;

    @JsonProperty("userLanguage")
    private Language mLanguage;

    /**
     * The password, token, last BLE address and device list are never written to or read from
     * JSON; they live only in memory and reach the server through the header builders.
     */
    @JsonIgnore
    private String mPassword;

    @JsonIgnore
    private String mToken;

    @JsonIgnore
    private String mLastBleMacAddress;

    @JsonProperty("dbVersion")
    private int mDbVersion = -1;

    @JsonIgnore
    private ArrayList<UserDevice> mUserDevices;
    //endregion

    //region CLASS CTOR
    public User() {
    }

    public User(String name, int silknDeviceId, String email, eGender gender, int countryId, int reminderHour, int reminderIntervalIndex,
            boolean isReminderSound, boolean isVibrate, boolean isNotification, boolean isReminderIntervals, boolean isAppCalendarType,
            long deviceCalendarId, int languageId, String token, String lastBLEMACAddress, String password, String silknProductSerialNumber,
            int appUserId, int dbVersion) {
        // Language must be resolved first, because the product and country lookups below are keyed
        // by its id.
        this.mLanguage = DBManager.getLanguageById(languageId);
        this.mName = name;
        this.mSilknProduct = DBManager
                .getSilknProductById(this.mLanguage.getLanguageId(), getAlternativeSilknDeviceIdIfNeeded(silknDeviceId));
        this.mEmail = email;
        this.mGender = gender;
        this.mCountry = DBManager.getCountryById(this.mLanguage.getLanguageId(), countryId);
        // A negative hour keeps DEFAULT_USER_REMINDER_HOUR rather than storing an invalid value.
        if (reminderHour >= 0) {
            this.mReminderHour = reminderHour;
        }
        // Same bound check as setReminderInterval: an index of 3 gives FifteenMinutes, while 12
        // keeps OneHour.
        if (reminderIntervalIndex >= 0 && reminderIntervalIndex < eReminderInterval.values().length) {
            this.mReminderInterval = eReminderInterval.values()[reminderIntervalIndex];
        }
        this.mIsReminderSound = isReminderSound;
        this.mIsVibrate = isVibrate;
        this.mIsNotification = isNotification;
        this.mIsReminderIntervals = isReminderIntervals;
        this.mIsAppCalendarType = isAppCalendarType;
        // A calendar id that no longer exists on the device is swapped for the default calendar,
        // so reminders always point at a calendar CalendarManager knows.
        this.mDeviceCalendarId = CalendarManager.isCalendarExists(deviceCalendarId) ? deviceCalendarId : CalendarManager.getDefaultCalendarId();
        this.mToken = token;
        this.mLastBleMacAddress = lastBLEMACAddress;
        this.mPassword = password;
        this.mSilknProductSerialNumber = silknProductSerialNumber;
        this.mAppUserId = appUserId;
        this.mDbVersion = dbVersion;
    }
    //endregion

    //region CLASS HELPER METHODS
    @JsonIgnore
    private static int getAlternativeSilknDeviceIdIfNeeded(int deviceId) {
        // Only 7 and 8 are remapped; every other id, including 4, passes through unchanged.
        if (deviceId == 7 || deviceId == 8) {
            return 4;
        }
        return deviceId;
    }
    //endregion

    //region CLASS PROPERTIES
    @JsonIgnore
    public int getAppUserId() {
        return this.mAppUserId;
    }

    @JsonIgnore
    public String getName() {
        return this.mName;
    }

    @JsonIgnore
    public SilknProduct getSilknProduct() {
        return this.mSilknProduct;
    }

    @JsonIgnore
    public String getEmail() {
        return this.mEmail;
    }

    @JsonIgnore
    public eGender getGender() {
        return this.mGender;
    }

    @JsonIgnore
    public Country getCountry() {
        return this.mCountry;
    }

    @JsonIgnore
    public Language getLanguage() {
        return this.mLanguage;
    }

    @JsonIgnore
    public int getReminderHour() {
        return this.mReminderHour;
    }

    @JsonIgnore
    public eReminderInterval getReminderInterval() {
        return this.mReminderInterval;
    }

    @JsonIgnore
    public boolean isReminderSound() {
        return this.mIsReminderSound;
    }

    @JsonIgnore
    public boolean isVibrate() {
        return this.mIsVibrate;
    }

    @JsonIgnore
    public boolean isReminderIntervals() {
        return this.mIsReminderIntervals;
    }

    @JsonIgnore
    public boolean isAppCalendarType() {
        return this.mIsAppCalendarType;
    }

    @JsonIgnore
    public long getDeviceCalendarId() {
        return this.mDeviceCalendarId;
    }

    @JsonIgnore
    public void setName(String name) {
        this.mName = name;
    }

    @JsonIgnore
    public void setSilknDevice(SilknProduct silknProduct) {
        this.mSilknProduct = silknProduct;
    }

    @JsonIgnore
    public void setEmail(String email) {
        this.mEmail = email;
    }

    @JsonIgnore
    public void setGender(eGender gender) {
        this.mGender = gender;
    }

    @JsonIgnore
    public void setCountry(Country country) {
        this.mCountry = country;
    }

    @JsonIgnore
    public void setLanguage(Language language) {
        this.mLanguage = language;
    }

    @JsonIgnore
    public void setReminderHour(int reminderHour) {
        if (reminderHour >= 0) {
            this.mReminderHour = reminderHour;
        }
    }

    @JsonIgnore
    public String getPassword() {
        return this.mPassword;
    }

    @JsonIgnore
    public void setReminderInterval(int index) {
        if (index >= 0 && index < eReminderInterval.values().length) {
            this.mReminderInterval = eReminderInterval.values()[index];
        }
    }

    @JsonIgnore
    public void setReminderSound(boolean isReminderSound) {
        this.mIsReminderSound = isReminderSound;
    }

    @JsonIgnore
    public void setVibrate(boolean vibrate) {
        this.mIsVibrate = vibrate;
    }

    @JsonIgnore
    public boolean isNotification() {
        return mIsNotification;
    }

    @JsonIgnore
    public void setNotification(boolean notification) {
        this.mIsNotification = notification;
    }

    @JsonIgnore
    public void setIsReminderIntervals(boolean reminderIntervals) {
        this.mIsReminderIntervals = reminderIntervals;
    }

    @JsonIgnore
    public void setIsAppCalendarType(boolean appCalendarType) {
        this.mIsAppCalendarType = appCalendarType;
    }

    /**
     * The int is widened to long, and unlike the constructor there is no existence check or
     * default-calendar fallback.
     */
    @JsonIgnore
    public void setDeviceCalendarId(int deviceCalendarId) {
        this.mDeviceCalendarId = deviceCalendarId;
    }

    @JsonIgnore
    public void setPassword(String password) {
        this.mPassword = password;
    }

    @JsonIgnore
    public String getToken() {
        return this.mToken;
    }

    @JsonIgnore
    public void setToken(String token) {
        this.mToken = token;
    }

    @JsonIgnore
    public String getLastBleMacAddress() {
        return this.mLastBleMacAddress;
    }

    @JsonIgnore
    public void setLastBleMacAddress(String lastBleMacAddress) {
        this.mLastBleMacAddress = lastBleMacAddress;
    }

    @JsonIgnore
    public ArrayList<UserDevice> getUserDevices() {
        return this.mUserDevices;
    }

    @JsonIgnore
    public void setUserDevices(ArrayList<UserDevice> userDevices) {
        // The list reference is stored as given, and the product is re-derived from it only when
        // both the list and a language are present.
        this.mUserDevices = userDevices;
        if (this.mUserDevices != null && this.mLanguage != null) {
            int productIdFromCurrentDevice = 0;
            // The loop does not stop at a match, so if several devices are flagged current the
            // last one's product id wins.
            for (UserDevice device : this.mUserDevices) {
                if (device.isCurrentDevice()) {
                    productIdFromCurrentDevice = device.getProductId();
                }
            }
            // A product id of 0 or less, or no current device, leaves the existing product
            // untouched.
            if (productIdFromCurrentDevice > 0) {
                // The product is replaced by whatever fromProductIdOrNull returns for this
                // language and product id.
                this.mSilknProduct = SilknProduct.fromProductIdOrNull(this.mLanguage.getLanguageId(), productIdFromCurrentDevice);
            }
        }
    }

    @JsonIgnore
    public int getCurrentUserDeviceIdOrZero() {
        // Returns the first device flagged current, and 0 when the list is null, empty or has no
        // current device.
        if (mUserDevices != null) {
            for (UserDevice device : mUserDevices) {
                if (device.isCurrentDevice()) {
                    return device.getDeviceId();
                }
            }
        }
        return 0;
    }
    //endregion

    //region CLASS METHODS
    @JsonIgnore
    public boolean isHasValidValues() {
        // True only when the name is non-empty, the email passes Utils.isValidEmail and a gender
        // is set; any one failing makes the user invalid.
        return !(TextUtils.isEmpty(this.mName) || !Utils.isValidEmail(this.mEmail) || this.mGender == null);
    }
    //endregion

    @JsonIgnore
    public void setDbVersion(int dbVersion) {
        this.mDbVersion = dbVersion;
    }

    @JsonIgnore
    public int getDbVersion() {
        return this.mDbVersion;
    }

    @JsonIgnore
    public String getDbVersionDate() {
        return this.mDbVersionDate;
    }

    @JsonIgnore
    public String getSilknProductSerialNumber() {
        return this.mSilknProductSerialNumber;
    }

    @JsonIgnore
    public void setSilknProductSerialNumber(String silknProductSerialNumber) {
        this.mSilknProductSerialNumber = silknProductSerialNumber;
    }

    @JsonIgnore
    public HashMap<String, String> generatePasswordOnlyRequestHeaders() {
        // Returns a new map on each call, so callers may add further headers without affecting
        // later requests.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Password", this.mPassword);
        return headers;
    }

    @JsonIgnore
    public HashMap<String, String> generateLoginRequestHeaders() {
        // Combines both credentials: the stored password under Password and the token as a Bearer
        // Authorization value.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Password", this.mPassword);
        headers.put("Authorization", "Bearer " + this.mToken);
        return headers;
    }

    @JsonIgnore
    public HashMap<String, String> generateGeneralRequestHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Sends only the token; the password is not included.
        headers.put("Authorization", "Bearer " + this.mToken);
        return headers;
    }
}
