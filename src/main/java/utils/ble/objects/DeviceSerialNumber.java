/*
 * Holds a serial number read as a string from a characteristic value and parcels it as a single
 * string.
 */
package utils.ble.objects;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceSerialNumber implements Parcelable {
    private String mSerialNumber;

    /**
     * getStringValue(0) uses the platform API to decode the value from byte 0 onward as a string.
     * A null characteristic leaves the serial null, and Parcel's writeString and readString carry
     * that null through a parcel.
     */
    public DeviceSerialNumber(BluetoothGattCharacteristic iCharacteristic) {
        if (iCharacteristic != null) {
            mSerialNumber = iCharacteristic.getStringValue(0);
        }
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mSerialNumber);
    }

    protected DeviceSerialNumber(Parcel in) {
        this.mSerialNumber = in.readString();
    }

    public static final Parcelable.Creator<DeviceSerialNumber> CREATOR = new Parcelable.Creator<DeviceSerialNumber>() {
        public DeviceSerialNumber createFromParcel(Parcel source) {return new DeviceSerialNumber(source);}

        public DeviceSerialNumber[] newArray(int size) {return new DeviceSerialNumber[size];}
    };
}
