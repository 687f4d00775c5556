package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.global.SilknApplication;
import utils.global.Treatment;

/**
 * Links a treatment of the current user with its device calendar event.
 */
public class CalendarTreatments {

    @JsonProperty( "AppUserId" )
    private int mAppUserId;

    @JsonProperty( "TreatmentId" )
    private int mTreatmentId;

    @JsonProperty( "DeviceCalendarEventId" )
    private long mDeviceCalendarEventId;

    //region Constructor

    public CalendarTreatments(Treatment iTreatment) {
        // getCurrentUser and iTreatment must be non-null. The user id is fixed when the object is
        // built.
        this.mAppUserId = SilknApplication.getInstance().getCurrentUser().getAppUserId();
        this.mTreatmentId = iTreatment.getTreatmentId();
        this.mDeviceCalendarEventId = iTreatment.getDeviceCalendarEventId();
    }

    //endregion

}
