/*
 * Decodes a device error characteristic into five error slots, mapping each slot from one unsigned
 * byte to an eDeviceError constant. eDeviceError pairs each wire code with string resource IDs for
 * a message and for a positive and a negative dialog button, with 0 where there is none. Unknown
 * or absent codes map to ERROR_NO_ERROR. The object crosses Android parcels as each slot's enum
 * ordinal, or -1 for null, read back in the same order.
 */
package utils.ble.objects;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.ewavemobile.silkn.R;
import com.fasterxml.jackson.annotation.JsonValue;

import utils.ble.BleUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceErrors implements Parcelable {
    private eDeviceError mErrorCode1; //Bit0 + Bit1 + Bit2 + Bit3 + Bit4 + Bit5 + Bit6 + Bit7
    private eDeviceError mErrorCode2; //Bit0 + Bit1 + Bit2 + Bit3 + Bit4 + Bit5 + Bit6 + Bit7
    private eDeviceError mErrorCode3; //Bit0 + Bit1 + Bit2 + Bit3 + Bit4 + Bit5 + Bit6 + Bit7
    private eDeviceError mErrorCode4; //Bit0 + Bit1 + Bit2 + Bit3 + Bit4 + Bit5 + Bit6 + Bit7
    private eDeviceError mErrorCode5; //Bit0 + Bit1 + Bit2 + Bit3 + Bit4 + Bit5 + Bit6 + Bit7
    private eDeviceError mMessageData;

    /**
     * Wire codes fall in the groups 0x0A–0x10, 0x14–0x17, 0x1E–0x1F, 0x32–0x38 and 0x46. A code in
     * a gap, such as 0x11, has no constant and decodes as ERROR_NO_ERROR. Declaration order
     * matters because parcels store ordinal(), so inserting or reordering constants changes which
     * error an already-written parcel restores.
     */
    public enum eDeviceError {
        /**
         * Code 0 with every resource ID 0; getDeviceErrorOrNoErrorDefault also returns it for any
         * code it cannot find.
         */
        ERROR_NO_ERROR(0x00, 0, 0, 0),

        /**
         * Most hardware errors share one customer-service message and a single positive button,
         * and their negative button ID is 0.
         */
        ERROR_HV_OVP(0x0A,
                R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_HV_TOO_HIGH(0x0B,
                R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_HV_TOO_LOW(0x0C,
                R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_HV_DISCHARGE(0x0D,
                R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_CHARGE_TIMEOUT(0x0E, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_HV_DELTA_TOO_LOW(0x0F, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_HV_DELTA_TOO_HIGH(0x10, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        /**
         * Temperature and stuck-key errors each carry their own message and both a positive and a
         * negative button.
         */
        ERROR_TEMP_TOO_LOW(0x14, R.string.error_device_20,
                R.string.error_device_button_remind_me_later,
                R.string.error_device_button_send_to_support),

        ERROR_TEMP_TOO_HIGH(0x15, R.string.error_device_21,
                R.string.error_device_button_remind_me_later,
                R.string.error_device_button_send_to_support),

        ERROR_FAN_SPEED_TOO_LOW(0x16, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_FAN_SPEED_TOO_HIGH(0x17, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_TOO_MANY_FAILED_IGNITIONS(0x1E, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_UNEXPECTED_IGNITION(0x1F, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_UNCAL_COLOR(0x32, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_I2C_COMMUNICATION(0x33, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_FLASH_MEMORY_WRITE(0x34, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_FUNCTION_BUTTON_STUCK_IN(0x35, R.string.error_device_53,
                R.string.error_device_button_release_button_manually,
                R.string.error_device_button_send_to_support),

        ERROR_CHECKSUM_ERROR(0x36, R.string.ble_error_customer_service,
                R.string.error_device_button_send_auto_mail, 0),

        ERROR_TRIGGER_KEY_STUCK_IN(0x38, R.string.error_device_56,
                R.string.error_device_button_release_trigger_manually,
                R.string.error_device_button_send_to_support),

        /**
         * Like ERROR_NO_ERROR, this constant has no message or button IDs.
         */
        ERROR_MICRO_CURRENT(0x46, 0, 0, 0);

        private int mErrorCode;

        private int mPositiveButtonResourceId;
        private int mNegativeButtonResourceId;
        private int mErrorMessageResourceId;

        eDeviceError(int iErrorCode, int iErrorMessageResourceId, int iPositiveButtonResourceId, int iNegativeButtonResourceId) {
            mErrorCode = iErrorCode;
            mErrorMessageResourceId = iErrorMessageResourceId;
            mPositiveButtonResourceId = iPositiveButtonResourceId;
            mNegativeButtonResourceId = iNegativeButtonResourceId;
        }

        @JsonValue
        public int getErrorCode() {
            return mErrorCode;
        }

        public int getPositiveButtonResourceId() {
            return mPositiveButtonResourceId;
        }

        public int getNegativeButtonResourceId() {
            return mNegativeButtonResourceId;
        }

        public int getErrorMessageResourceId() {
            return mErrorMessageResourceId;
        }

        /**
         * Scans values() in declaration order and returns the constant whose code equals the
         * argument. Codes are unique, so at most one matches. A null argument fails the check
         * before the int comparison unboxes it and so returns ERROR_NO_ERROR. A code with no
         * constant, such as 0x11, returns ERROR_NO_ERROR as well.
         */
        public static eDeviceError getDeviceErrorOrNoErrorDefault(Integer iErrorCode) {
            eDeviceError messageError = ERROR_NO_ERROR;
            for (eDeviceError currentDeviceError : eDeviceError.values()) {
                if (iErrorCode != null && currentDeviceError.getErrorCode() == iErrorCode) {
                    messageError = currentDeviceError;
                    break;
                }
            }

            return messageError;
        }

    }

    /**
     * Each byte is read as an unsigned 8-bit value and looked up on its own. Codes are not
     * deduplicated, so the same error can appear in more than one slot. A missing byte is no error.
     */
    public DeviceErrors(BluetoothGattCharacteristic iCharacteristic) {
        // A null characteristic leaves all five slots null, not ERROR_NO_ERROR, and writeToParcel
        // then writes -1 for each.
        if (iCharacteristic != null) {
            // Bytes 0 to 4 fill slots 1 to 5 in order. For example, 0x15 in byte 2 makes
            // getErrorCode3() return ERROR_TEMP_TOO_HIGH.
            mErrorCode1 = eDeviceError.getDeviceErrorOrNoErrorDefault(BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            mErrorCode2 = eDeviceError.getDeviceErrorOrNoErrorDefault(BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 1));
            mErrorCode3 = eDeviceError.getDeviceErrorOrNoErrorDefault(BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 2));
            mErrorCode4 = eDeviceError.getDeviceErrorOrNoErrorDefault(BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 3));
            mErrorCode5 = eDeviceError.getDeviceErrorOrNoErrorDefault(BleUtils.getByteArrayToInt(iCharacteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 4));
        }
    }

    public eDeviceError getErrorCode1() {
        return mErrorCode1;
    }

    public eDeviceError getErrorCode2() {
        return mErrorCode2;
    }

    public eDeviceError getErrorCode3() {
        return mErrorCode3;
    }

    public eDeviceError getErrorCode4() {
        return mErrorCode4;
    }

    public eDeviceError getErrorCode5() {
        return mErrorCode5;
    }

    public eDeviceError getMessageData() {
        return mMessageData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six ints, one ordinal per field with -1 for null. The Parcel constructor reads them
     * in this same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mErrorCode1 == null ? -1 : this.mErrorCode1.ordinal());
        dest.writeInt(this.mErrorCode2 == null ? -1 : this.mErrorCode2.ordinal());
        dest.writeInt(this.mErrorCode3 == null ? -1 : this.mErrorCode3.ordinal());
        dest.writeInt(this.mErrorCode4 == null ? -1 : this.mErrorCode4.ordinal());
        dest.writeInt(this.mErrorCode5 == null ? -1 : this.mErrorCode5.ordinal());
        dest.writeInt(this.mMessageData == null ? -1 : this.mMessageData.ordinal());
    }

    /**
     * values()[ordinal] assumes the parcel was written with this same enum declaration order, and
     * -1 restores null.
     */
    protected DeviceErrors(Parcel in) {
        int errorCode1Ordinal = in.readInt();
        this.mErrorCode1 = errorCode1Ordinal == -1 ? null : eDeviceError.values()[errorCode1Ordinal];
        int errorCode2Ordinal = in.readInt();
        this.mErrorCode2 = errorCode2Ordinal == -1 ? null : eDeviceError.values()[errorCode2Ordinal];
        int errorCode3Ordinal = in.readInt();
        this.mErrorCode3 = errorCode3Ordinal == -1 ? null : eDeviceError.values()[errorCode3Ordinal];
        int errorCode4Ordinal = in.readInt();
        this.mErrorCode4 = errorCode4Ordinal == -1 ? null : eDeviceError.values()[errorCode4Ordinal];
        int errorCode5Ordinal = in.readInt();
        this.mErrorCode5 = errorCode5Ordinal == -1 ? null : eDeviceError.values()[errorCode5Ordinal];
        int messageDataOrdinal = in.readInt();
        this.mMessageData = messageDataOrdinal == -1 ? null : eDeviceError.values()[messageDataOrdinal];
    }

    /**
     * Delegates to the protected Parcel constructor, as the Android Parcelable contract needs.
     */
    public static final Parcelable.Creator<DeviceErrors> CREATOR = new Parcelable.Creator<DeviceErrors>() {
        public DeviceErrors createFromParcel(Parcel source) {return new DeviceErrors(source);}

        public DeviceErrors[] newArray(int size) {return new DeviceErrors[size];}
    };
}
