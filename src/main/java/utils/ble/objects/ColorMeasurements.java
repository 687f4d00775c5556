/*
 * Decodes a characteristic value into six unsigned 16-bit readings and carries them across Android
 * parcels. The first three are raw colour measurements and the last three are thresholds, read at
 * byte offsets 0, 2, 4, 6, 8 and 10. The characteristic constructor fills the fields. The parcel
 * constructor restores them in the order writeToParcel wrote them, with the reserved int last.
 */
package utils.ble.objects;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import utils.ble.BleUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ColorMeasurements implements Parcelable {
    /**
     * Values are held as int, so an unsigned 16-bit reading of up to 65535 fits without turning
     * negative.
     */
    private int mRawMeasurementRed;
    private int mRawMeasurementGreen;
    private int mRawMeasurementBlue;
    private int mThresholdRed;
    private int mThresholdGreen;
    private int mThresholdBlue;
    private int mReserved;

    /**
     * A null characteristic leaves every field at 0. Each reading spans two bytes, so all six need
     * 12 bytes of value. Whenever the BleUtils lookup returns null for an offset, that field is
     * set to 0 instead of failing.
     */
    public ColorMeasurements(BluetoothGattCharacteristic iCharacteristic) {
        if (iCharacteristic != null) {
            // Offsets step by two because each reading is 16 bits wide: red raw at 0, green at 2
            // and blue at 4.
            Integer rawMeasurementRed = BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            mRawMeasurementRed = rawMeasurementRed == null ? 0 : rawMeasurementRed;

            Integer rawMeasurementGreen = BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 2);
            mRawMeasurementGreen = rawMeasurementGreen == null ? 0 : rawMeasurementGreen;

            Integer rawMeasurementBlue = BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 4);
            mRawMeasurementBlue =  rawMeasurementBlue == null ? 0 : rawMeasurementBlue;

            // Thresholds follow the three raw readings, at offsets 6, 8 and 10, in the same red,
            // green, blue order.
            Integer thresholdRed = BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 6);
            mThresholdRed = thresholdRed == null ? 0 : thresholdRed;

            Integer thresholdGreen = BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 8);
            mThresholdGreen = thresholdGreen == null ? 0 : thresholdGreen;

            Integer thresholdBlue = BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 10);
            mThresholdBlue = thresholdBlue != null ? thresholdBlue : 0;
        }
    }

    public int getRawMeasurementRed() {
        return mRawMeasurementRed;
    }

    public int getRawMeasurementGreen() {
        return mRawMeasurementGreen;
    }

    public int getRawMeasurementBlue() {
        return mRawMeasurementBlue;
    }

    public int getThresholdRed() {
        return mThresholdRed;
    }

    public int getThresholdGreen() {
        return mThresholdGreen;
    }

    public int getThresholdBlue() {
        return mThresholdBlue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parcel carries no field names, so this order must match the Parcel constructor exactly. A
     * new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mRawMeasurementRed);
        dest.writeInt(this.mRawMeasurementGreen);
        dest.writeInt(this.mRawMeasurementBlue);
        dest.writeInt(this.mThresholdRed);
        dest.writeInt(this.mThresholdGreen);
        dest.writeInt(this.mThresholdBlue);
        dest.writeInt(this.mReserved);
    }

    /**
     * Reads the seven ints back in the order writeToParcel wrote them, including the reserved
     * value.
     */
    protected ColorMeasurements(Parcel in) {
        this.mRawMeasurementRed = in.readInt();
        this.mRawMeasurementGreen = in.readInt();
        this.mRawMeasurementBlue = in.readInt();
        this.mThresholdRed = in.readInt();
        this.mThresholdGreen = in.readInt();
        this.mThresholdBlue = in.readInt();
        this.mReserved = in.readInt();
    }

    /**
     * The Android Parcelable contract needs this to rebuild instances, and it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ColorMeasurements> CREATOR = new Parcelable.Creator<ColorMeasurements>() {
        public ColorMeasurements createFromParcel(Parcel source) {return new ColorMeasurements(source);}

        public ColorMeasurements[] newArray(int size) {return new ColorMeasurements[size];}
    };
}
