package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import utils.global.BodyPart;
import utils.global.Treatment;

/**
 * This object is the representation of an important user data that is send to the server
 * in a form of body parts and treatments.
 */
public class RequestUploadUserData {
    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("BodyParts")
    ArrayList<BodyPart> mBodyParts;

    @JsonProperty("Treatments")
    ArrayList<Treatment> mTreatments;

    //region Constructor

    /**
     * Explicit constructor
     */
    public RequestUploadUserData(int iAppUserId, ArrayList<BodyPart> iBodyParts,
                                 ArrayList<Treatment> iTreatments) {
        this.mAppUserId = iAppUserId;
        // Both lists are kept by reference, not copied, so changes made to them before sending
        // show up in the body.
        this.mBodyParts = iBodyParts;
        this.mTreatments = iTreatments;
    }

    //endregion

}
