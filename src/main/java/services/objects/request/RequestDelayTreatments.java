package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.global.SilknApplication;

public class RequestDelayTreatments {
    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("BodyPartId")
    private int mBodyPartId;

    public RequestDelayTreatments(int bodyPartId) {
        // getUser_2 must be non-null. The user id is fixed at construction, not at send time.
        this.mAppUserId = SilknApplication.getInstance().getUser_2().getAppUserId();
        this.mBodyPartId = bodyPartId;
    }
}
