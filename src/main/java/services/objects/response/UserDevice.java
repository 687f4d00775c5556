package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A device of the user; the current one gives the user's product.
 */
public class UserDevice {

    @JsonProperty("DeviceId")
    private int mDeviceId;

    @JsonProperty("ProductId")
    private int mProductId;

    @JsonProperty("IsCurrentDevice")
    private boolean mIsCurrentDevice;

    public int getDeviceId() {
        return mDeviceId;
    }

    public int getProductId() {
        return mProductId;
    }

    public boolean isCurrentDevice() {
        return mIsCurrentDevice;
    }
}
