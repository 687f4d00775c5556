package services.objects.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import utils.global.BodyPart;
import utils.global.SilknApplication;

/**
 * This object is the representation of the summary user data that is send to the server
 */
public class RequestSummaryTreatment {

    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("DeviceId")
    private int mDeviceId;

    @JsonProperty("BodyPartId")
    private int mBodyPartId;

    @JsonProperty("TreatmentId")
    private int mTreatmentId;

    @JsonProperty("EnergyLevel")
    private int mEnergyLevel;

    @JsonProperty("Discomfort")
    private int mDiscomfort;

    @JsonProperty("SideEffects")
    private int mSideEffects;

    @JsonProperty("IsTest")
    private boolean mIsTest;


    //region Constructor

    public RequestSummaryTreatment(BodyPart iBodyPart, int iTreatmentId, int iSideEffectsId,
                                   int iDiscomfortId, boolean iIsTest) {

        // getCurrentUser must be non-null. The user id and device id are read once here.
        this.mAppUserId = SilknApplication.getInstance().getCurrentUser().getAppUserId();
        this.mDeviceId = SilknApplication.getInstance().getCurrentUser().getCurrentUserDeviceIdOrZero();
        this.mBodyPartId = iBodyPart.getBodyPartId();
        this.mTreatmentId = iTreatmentId;
        // The energy level is sent as stored, without the 0-to-1 mapping used in
        // RequestSetTreatmentArea.
        this.mEnergyLevel = iBodyPart.getEnergyLevelId();
        this.mDiscomfort = iDiscomfortId;
        this.mSideEffects = iSideEffectsId;
        this.mIsTest = iIsTest;

    }

    //endregion

    //region Getters & Setters

    @JsonIgnore
    public int getSideEffects() {
        return mSideEffects;
    }

    /**
     * The ignored getters keep Jackson from adding extra properties. The fields are serialized
     * only under their JsonProperty names.
     */
    @JsonIgnore
    public int getDiscomfort() {
        return mDiscomfort;
    }

    @JsonIgnore
    public boolean isTest() {
        return mIsTest;
    }

    //endregion
}
