package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import utils.global.SilknApplication;
import utils.global.SilknProduct;

/**
 * This object is the representation of the ble data that is send to the server every time
 * when we connect to a BLE Device
 */
public class RequestPairBleDevice {

    @JsonProperty("AppUserId")
    private int mAppUserId;

    @JsonProperty("ProductId")
    private SilknProduct mProduct;

    @JsonProperty("ProductSN")
    private String mProductSN;

    //region Constructor

    public RequestPairBleDevice() {
        // All three values come from getCurrentUser at construction, so a user must be set.
        // RequestSetBleData relies on this constructor.
        this.mAppUserId = SilknApplication.getInstance().getCurrentUser().getAppUserId();
        this.mProduct = SilknApplication.getInstance().getCurrentUser().getSilknProduct();
        this.mProductSN = SilknApplication.getInstance().getCurrentUser().getSilknProductSerialNumber();
    }


    //endregion



}
