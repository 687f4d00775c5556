/*
 * Copies raw red, green and blue measurements and their thresholds from a ColorMeasurements into a
 * Jackson-serialized object, which RequestFinishTreatment nests under the TreatmentRGB key.
 */
package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.ble.objects.ColorMeasurements;

public class TreatmentRGB {
    @JsonProperty("RawMeasurementRed")
    private int mRawMeasurementRed;

    @JsonProperty("RawMeasurementGreen")
    private int mRawMeasurementGreen;

    @JsonProperty("RawMeasurementBlue")
    private int mRawMeasurementBlue;

    @JsonProperty("ThresholdRed")
    private int mThresholdRed;

    @JsonProperty("ThresholdGreen")
    private int mThresholdGreen;

    @JsonProperty("ThresholdBlue")
    private int mThresholdBlue;

    public TreatmentRGB(ColorMeasurements iColorMeasurements) {
        // On null input all six fields stay at the int default of 0 and are still serialized.
        if( iColorMeasurements != null ){
            this.mRawMeasurementRed = iColorMeasurements.getRawMeasurementRed();
            this.mRawMeasurementGreen = iColorMeasurements.getRawMeasurementGreen();
            this.mRawMeasurementBlue = iColorMeasurements.getRawMeasurementBlue();
            this.mThresholdRed = iColorMeasurements.getThresholdRed();
            this.mThresholdGreen = iColorMeasurements.getThresholdGreen();
            this.mThresholdBlue = iColorMeasurements.getThresholdBlue();
        }

    }

}
