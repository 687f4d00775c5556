/*
 * Copies a user's id and one body part's treatment state into a flat object that Jackson
 * serializes as the body of a body-part update. Every value is read once in the constructor, so
 * later changes to the User or BodyPart do not show up in an already built request. Both
 * constructor arguments must be non-null.
 */
package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.Utils;
import utils.global.BodyPart;
import utils.global.User;

/**
 * This object is the representation of the body part data that is send to the server to update it
 */
public class RequestSetTreatmentArea {

    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("BodyPartId")
    private int mBodyPartId;

    @JsonProperty("SkinToneId")
    private int mSkinToneId;

    @JsonProperty("HairToneId")
    private int mHairToneId;

    @JsonProperty("TreatmentsCount")
    private int mTreatmentCount;

    @JsonProperty("PrevTreatmentDate")
    private String mPrevTreatmentDate;

    @JsonProperty("NextTreatmentDate")
    private String mNextTreatmentDate;

    @JsonProperty("MaxEnergyLevel")
    private int mMaxEnergyLevel;

    @JsonProperty("TestsCount")
    private int mTestsCount;

    @JsonProperty("IsSevereSide")
    private boolean mIsSevereSide;

    @JsonProperty("Status")
    private BodyPart.eBodyPartStatus mStatus;

    @JsonProperty("IsTreatmentSuspended")
    private boolean mIsTreatmentSuspended;

    @JsonProperty("IsSevereDiscomfort")
    private boolean mIsSevereDiscomfort;



    //region Constructor

    public RequestSetTreatmentArea(User iUser, BodyPart iBodyPart ) {
        this.mAppUserId = iUser.getAppUserId();
        this.mBodyPartId = iBodyPart.getBodyPartId();
        this.mSkinToneId = iBodyPart.getSkinToneId();
        // The hair tone field is filled from the body part's hair color id.
        this.mHairToneId = iBodyPart.getHairColorId();
        this.mTreatmentCount = iBodyPart.getTreatmentsCount();
        // Both dates are sent as strings in the server DB format that Utils produces.
        this.mPrevTreatmentDate = Utils.convertDateToStringInServerDbFormat(iBodyPart.getPreviousTreatmentDate());
        this.mNextTreatmentDate = Utils.convertDateToStringInServerDbFormat(iBodyPart.getNextTreatmentDate());
        // An energy level id of 0 is sent as 1, so 0 becomes 1 while 3 stays 3.
        this.mMaxEnergyLevel = iBodyPart.getEnergyLevelId() == 0 ? 1 : iBodyPart.getEnergyLevelId();
        this.mTestsCount = iBodyPart.getTestsCount();
        this.mIsSevereSide = iBodyPart.isSevereSideEffect();
        this.mStatus = iBodyPart.getStatus();
        this.mIsTreatmentSuspended = iBodyPart.isTreatmentSuspended();
        this.mIsSevereDiscomfort = iBodyPart.isSevereDiscomfort();
    }

    //endregion

}
