package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.global.SilknApplication;

public class RequestDelayTreatments {
    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("BodyPartId")
    private int mBodyPartId;

    public RequestDelayTreatments(int bodyPartId) {
        // getCurrentUser must be non-null. The user id is fixed at construction, not at send time.
        this.mAppUserId = SilknApplication.getInstance().getCurrentUser().getAppUserId();
        this.mBodyPartId = bodyPartId;
    }
}
