/*
 * Copies the five per-level counters from a TreatmentDynamicInformation into a Jackson-serialized
 * object, which RequestFinishTreatment nests under the TreatmentCounter key.
 */
package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.ble.objects.TreatmentDynamicInformation;

public class TreatmentCounter {

    @JsonProperty("CounterOfLevel1")
    private int mCounterOfLevel1;

    @JsonProperty("CounterOfLevel2")
    private int mCounterOfLevel2;

    @JsonProperty("CounterOfLevel3")
    private int mCounterOfLevel3;

    @JsonProperty("CounterOfLevel4")
    private int mCounterOfLevel4;

    @JsonProperty("CounterOfLevel5")
    private int mCounterOfLevel5;


    public TreatmentCounter(TreatmentDynamicInformation iTreatmentDynamicInformation) {

        // On null input every counter keeps the int default of 0, so the object still serializes
        // with five zero values.
        if( iTreatmentDynamicInformation != null ){
            this.mCounterOfLevel1 = iTreatmentDynamicInformation.getCounterOfLevel1();
            this.mCounterOfLevel2 = iTreatmentDynamicInformation.getCounterOfLevel2();
            this.mCounterOfLevel3 = iTreatmentDynamicInformation.getCounterOfLevel3();
            this.mCounterOfLevel4 = iTreatmentDynamicInformation.getCounterOfLevel4();
            this.mCounterOfLevel5 = iTreatmentDynamicInformation.getCounterOfLevel5();
        }

    }

}
