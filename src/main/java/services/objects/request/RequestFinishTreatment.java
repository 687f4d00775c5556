package services.objects.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import utils.Utils;
import utils.ble.objects.ColorMeasurements;
import utils.ble.objects.TreatmentDynamicInformation;
import utils.global.SilknApplication;

/**
 * This object is the representation of the treatment data that is send to the server once the treatment ends
 */
public class RequestFinishTreatment {

    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("DeviceId")
    private int mDeviceId;

    @JsonProperty("BodyPartId")
    private int mBodyPartId;

    @JsonProperty("TreatmentId")
    private int mTreatmentId;

    @JsonProperty("IsTest")
    private boolean mIsTest;

    @JsonProperty("StartTime")
    private String mStartTime;

    @JsonProperty("FinishTime")
    private String mFinishTime;

    @JsonProperty("TreatmentRGB")
    private TreatmentRGB mTreatmentRGB;


    @JsonProperty("TreatmentCounter")
    private TreatmentCounter mTreatmentCounter;

    //region Constructor

    public RequestFinishTreatment(int bodyPartId, int treatmentId, boolean iIsTest, long startDateInMiliSec,
                                  long finishDateInMiliSec, ColorMeasurements colorMeasurement,
                                  TreatmentDynamicInformation treatmentDynamics) {
        // getCurrentUser must be non-null. The user id and device id are read once, when the request is
        // built.
        this.mAppUserId = SilknApplication.getInstance().getCurrentUser().getAppUserId();
        this.mDeviceId = SilknApplication.getInstance().getCurrentUser().getCurrentUserDeviceIdOrZero();
        this.mBodyPartId = bodyPartId;
        this.mTreatmentId = treatmentId;
        this.mIsTest = iIsTest;
        // The times arrive as epoch milliseconds and are sent as date-and-time strings in the
        // server DB format.
        this.mStartTime = Utils.convertDateAndTimeToStringInServerDbFormat(new Date(startDateInMiliSec));
        this.mFinishTime = Utils.convertDateAndTimeToStringInServerDbFormat(new Date(finishDateInMiliSec));

        // With null measurements or dynamics, the matching nested object is left null instead of
        // being built with zeros.
        if(colorMeasurement != null){
            this.mTreatmentRGB = new TreatmentRGB(colorMeasurement);
        }
        if(treatmentDynamics != null){
            this.mTreatmentCounter = new TreatmentCounter(treatmentDynamics);
        }

    }

    //endregion

    //region Getters & Setters

    @JsonIgnore
    public boolean isTest() {
        // @JsonIgnore keeps Jackson from writing a separate "test" property next to IsTest.
        return mIsTest;
    }

    //endregion
}
