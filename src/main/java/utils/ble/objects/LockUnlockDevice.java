/*
 * Models a device's lock setting as two one-byte fields, a mode and a state, decoded from a
 * characteristic value and encoded back by toByteArray. Both enums map their first constant to
 * byte value 48 and their second to 49. Decoding falls back to Released and Locked whenever a byte
 * is unknown or cannot be read. The object crosses parcels as two enum ordinals, with -1 for null.
 */
package utils.ble.objects;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LockUnlockDevice implements Parcelable {
    private eLockMode mLockMode;
    private eLockState mLockState;

    private static final byte EMPTY_BYTE = (byte) 0x00;

    public enum eLockMode {
        Released(48), Lock(49);

        private byte mLockModeValue;

        private eLockMode(int iLockModeValue) {
            mLockModeValue = (byte) iLockModeValue;
        }

        public byte getLockModeValue() {
            return mLockModeValue;
        }

        /**
         * Returns null when no constant has the given byte, and the constructor replaces that null
         * with a default.
         */
        private static eLockMode getLockModeByValue(byte iValue) {
            for (eLockMode currentLockMode : eLockMode.values()) {
                if (currentLockMode.getLockModeValue() == iValue) {
                    return currentLockMode;
                }
            }

            return null;
        }
    }

    public enum eLockState {
        Unlocked(48), Locked(49);

        private byte mLockStateValue;

        private eLockState(int iLockStateValue) {
            mLockStateValue = (byte) iLockStateValue;
        }

        public byte getLockStateValue() {
            return mLockStateValue;
        }

        private static eLockState getLockStateByValue(byte iValue) {
            for (eLockState currentLockState : eLockState.values()) {
                if (currentLockState.getLockStateValue() == iValue) {
                    return currentLockState;
                }
            }

            return null;
        }
    }

    /**
     * A null characteristic or an empty value leaves both fields null, so both setters must be
     * called before toByteArray. Byte 0 selects the mode and byte 1 the state. With a one-byte
     * value, reading value[1] throws, and the catch sets both fields to Released and Locked,
     * overriding any mode already read. An unknown byte such as 0x32 also falls back to those
     * defaults.
     */
    public LockUnlockDevice(BluetoothGattCharacteristic iCharacteristic) {
        if (iCharacteristic != null) {
            try {
                if (iCharacteristic.getValue().length > 0) {
                    byte[] value = iCharacteristic.getValue();
                    mLockMode = LockUnlockDevice.eLockMode.getLockModeByValue(value[0]);
                    mLockState = LockUnlockDevice.eLockState.getLockStateByValue(value[1]);

                    if (mLockMode == null) {
                        mLockMode = eLockMode.Released;
                    }

                    if (mLockState == null) {
                        mLockState = eLockState.Locked;
                    }
                }
            } catch (Exception e) {
                mLockMode = eLockMode.Released;
                mLockState = eLockState.Locked;
            }
        }
    }

    public eLockMode getLockMode() {
        return mLockMode;

    }

    public eLockState getLockState() {
        return mLockState;
    }

    /**
     * Encodes in the order the constructor decodes, mode then state. For example, Lock with
     * Unlocked gives {49, 48}. Both fields must be non-null.
     */
    public byte[] toByteArray() {
        return new byte[]{
                mLockMode.getLockModeValue(),
                mLockState.getLockStateValue()
        };
    }

    /**
     * Stores ordinals, so reordering either enum changes what an existing parcel restores; the
     * Parcel constructor reads them in this order and maps -1 back to null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mLockMode == null ? -1 : this.mLockMode.ordinal());
        dest.writeInt(this.mLockState == null ? -1 : this.mLockState.ordinal());
    }

    protected LockUnlockDevice(Parcel in) {
        int lockModeOrdinal = in.readInt();
        this.mLockMode = lockModeOrdinal == -1 ? null : eLockMode.values()[lockModeOrdinal];
        int lockStateOrdinal = in.readInt();
        this.mLockState = lockStateOrdinal == -1 ? null : eLockState.values()[lockStateOrdinal];
    }

    /**
     * Setters let a caller change either field before encoding with toByteArray.
     */
    public void setLockMode(eLockMode iLockMode) {
        mLockMode = iLockMode;
    }

    public void setLockState(eLockState iLockState) {
        mLockState = iLockState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LockUnlockDevice> CREATOR = new Parcelable.Creator<LockUnlockDevice>() {
        public LockUnlockDevice createFromParcel(Parcel source) {return new LockUnlockDevice(source);}

        public LockUnlockDevice[] newArray(int size) {return new LockUnlockDevice[size];}
    };
}
