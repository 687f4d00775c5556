package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import utils.global.Treatment;

/**
 * The reply to a treatment call for a user of the device calendar: the treatments whose calendar
 * events go and those whose events are made again.
 */
public class ResponseTreatments extends Response<ResponseTreatments.Treatments> {

    public static class Treatments {

        @JsonProperty("TreatmentsToDelete")
        private ArrayList<Treatment> mTreatmentsToDelete;

        @JsonProperty("TreatmentsToUpdate")
        private ArrayList<Treatment> mTreatmentsToUpdate;

        public ArrayList<Treatment> getTreatmentsToDelete() {
            return mTreatmentsToDelete;
        }

        public ArrayList<Treatment> getTreatmentsToUpdate() {
            return mTreatmentsToUpdate;
        }
    }
}
