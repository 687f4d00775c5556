package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.ble.objects.TreatmentDynamicInformation;

/**
 * This object is the representation of the ble data that is send to the server every time
 * when we connect to a BLE Device
 */
public class RequestSetBleData extends RequestPairBleDevice {

    @JsonProperty("MaxPulse")
    private int mMaxPulse;

    @JsonProperty("CurrentPulses")
    private int mCurrentPulses;

    @JsonProperty("IsDeviceLocked")
    private boolean mIsDeviceLocked;

    //region Constructor

    public RequestSetBleData(boolean isDeviceLocked,
                             TreatmentDynamicInformation treatmentDynamicInformation) {
        // super() reads the user id, product and serial number from getCurrentUser, so a user must be
        // set.
        super();
        // The pulse counts stay 0 when no treatment information is available.
        this.mMaxPulse = 0;
        this.mCurrentPulses = 0;
        this.mIsDeviceLocked = isDeviceLocked;

        if (treatmentDynamicInformation != null) {
            this.mMaxPulse = treatmentDynamicInformation.getMaxPulsesAllowed();
            this.mCurrentPulses = treatmentDynamicInformation.getTotalCounter();
        }
    }



    //endregion


}
