package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import utils.global.SilknApplication;
import utils.global.Treatment;

/**
 * This object is the representation of the treatments calendar event ids that are send to the server
 */
public class RequestSetTreatmentsCalendarIDs {

    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("Treatments")
    private ArrayList<CalendarTreatments> mTreatments;


    //region Constructor

    public RequestSetTreatmentsCalendarIDs(ArrayList<Treatment> iTreatments) {

        this.mTreatments = new ArrayList<>();
        // The same user id is also written into every CalendarTreatments item.
        this.mAppUserId = SilknApplication.getInstance().getCurrentUser().getAppUserId();
        // iTreatments must be non-null. An empty list sends an empty Treatments array.
        for (Treatment treatment : iTreatments) {
            mTreatments.add(new CalendarTreatments(treatment));
        }

    }

    //endregion

}
