/*
 * Holds one visible device calendar's id, name, account name and account type, built from a
 * calendar provider row by CalendarManager.getAvailableCalendars; there are no setters, so the
 * values are only read back.
 */
package utils.calendarManager;

/**
 * Class represents the device's calendar entry.
 */
public class DeviceCalendar {
    /**
     * Read from the cursor with getInt; isCalendarExists widens it to long to compare it with the
     * id it is given.
     */
    private int mId;
    private String mName;
    private String mAccountName;
    private String mAccountType;

    public DeviceCalendar(int id, String name, String account, String accType) {
        this.mId = id;
        this.mName = name;
        this.mAccountName = account;
        this.mAccountType = accType;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getAccountType() {
        return mAccountType;
    }

}
