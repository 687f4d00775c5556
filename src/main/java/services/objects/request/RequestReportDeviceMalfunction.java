package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.ble.objects.DeviceErrors;
import utils.global.SilknApplication;

public class RequestReportDeviceMalfunction {

    @JsonProperty( "DeviceId" )
    private int mDeviceId;

    @JsonProperty( "MalfunctionCode" )
    private DeviceErrors.eDeviceError mMalfunctionCode;

    public RequestReportDeviceMalfunction(DeviceErrors iDeviceErrors){
        this.mDeviceId = SilknApplication.getInstance().getCurrentUser().getCurrentUserDeviceIdOrZero();
        // Only the first error code is sent. iDeviceErrors and getCurrentUser must be non-null.
        this.mMalfunctionCode = iDeviceErrors.getErrorCode1();
    }


}
