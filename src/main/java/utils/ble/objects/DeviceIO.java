/*
 * Decodes two switch flags from the first byte of a characteristic value and parcels each as one
 * byte.
 */
package utils.ble.objects;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import utils.ble.BleUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceIO implements Parcelable {
    private boolean mIsTrigger;
    private boolean mIsFunction;

    /**
     * Bit index 7 of byte 0 sets the trigger flag and index 6 the function flag. Other bits and
     * any later bytes are ignored. A null characteristic leaves both flags false.
     */
    public DeviceIO(BluetoothGattCharacteristic iCharacteristic) {
        if (iCharacteristic != null) {
            mIsTrigger = BleUtils.isBitValueOn(iCharacteristic.getValue()[0], 7);
            mIsFunction = BleUtils.isBitValueOn(iCharacteristic.getValue()[0], 6);
        }
    }

    public boolean isTrigger() {
        return mIsTrigger;
    }

    public boolean isFunction() {
        return mIsFunction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag becomes one byte, 1 or 0. The Parcel constructor reads them in the same order and
     * treats any non-zero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.mIsTrigger ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFunction ? (byte) 1 : (byte) 0);
    }

    protected DeviceIO(Parcel in) {
        this.mIsTrigger = in.readByte() != 0;
        this.mIsFunction = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DeviceIO> CREATOR = new Parcelable.Creator<DeviceIO>() {
        public DeviceIO createFromParcel(Parcel source) {return new DeviceIO(source);}

        public DeviceIO[] newArray(int size) {return new DeviceIO[size];}
    };
}
