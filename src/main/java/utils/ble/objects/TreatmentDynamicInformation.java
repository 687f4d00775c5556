package utils.ble.objects;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import utils.PreferencesUtils;
import utils.ble.BleUtils;
import utils.global.SilknApplication;

/**
 * Object holds all the treatment's dynamic information.
 * The dynamic info includes the real time counters during treatment (total counter and level counters).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TreatmentDynamicInformation implements Parcelable {

    /**
     * Counters table (default device type):
     * Name: TreatmentDynamicInformation
     * <p/>
     * Field 1: Message Opcode
     * Size: 1
     * Format: Uint8
     * <p/>
     * Field 2: Max Pulse Allowed
     * Size: 4
     * Format: uint32
     * Max Value: 0- 0xFFFFFFFF
     * <p/>
     * Field 3: Total Accumulated Counters
     * Size: 4
     * Format: uint32
     * Max Value: 0- 4294967295
     * <p/>
     * Field 4: Real Time Counters - Current Level
     * Size: 1
     * Format: uint8
     * Max Value: 0- 255
     * <p/>
     * Field 5: Counters - Level 1
     * Size: 2
     * Format: uint16
     * Max Value: 0- 65535
     * <p/>
     * Field 6: Counters - Level 2
     * Size: 2
     * Format: uint16
     * Max Value: 0- 65535
     * <p/>
     * Field 7: Counters - Level 3
     * Size: 2
     * Format: uint16
     * Max Value: 0- 65535
     * <p/>
     * Field 8: Counters - Level 4
     * Size: 2
     * Format: uint16
     * Max Value: 0- 65535
     * <p/>
     * Field 9: Counters - Level 5
     * Size: 2
     * Format: uint16
     * Max Value: 0- 65535
     */
    private int mMessageOpcode;
    /**
     * Real Time Max Pulses Allowed
     * Size: 4
     * Format: UNIT32
     * Max Value: 0- 0xFFFFFFFF
     */
    private int mMaxPulsesAllowed;
    /**
     * Real Time Accumulated Counters
     * Size: 4 bytes
     * Format: UNIT32
     * Max Value: 0- 0xFFFFFFFF
     */
    private int mTotalCounter;
    /**
     * Real Time Current Level
     * Size: 1 byte
     * Format: UNIT8
     * Max Value: 0- 255
     */
    private int mCurrentLevel;
    /**
     * Real Time Counters per level
     * Size: 2 bytes
     * Format: UNIT16
     * Max Value: 0-65535
     */
    private int mCounterOfLevel1;
    private int mCounterOfLevel2;
    private int mCounterOfLevel3;
    private int mCounterOfLevel4;
    private int mCounterOfLevel5;

    /**
     * Constructor - TreatmentDynamicInformation.
     *
     * @param characteristic - a characteristic with treatment status byte array.
     */
    public TreatmentDynamicInformation(BluetoothGattCharacteristic characteristic) {

        // The "userDbDevType" preference picks the packet layout. False reads the packed table
        // described above. True reads the layout in the else branch, where level counters come
        // from preferences.
        boolean userDbDevType = PreferencesUtils.getSharedPreferencesBoolean(SilknApplication.getInstance(), "userDbDevType");

        // With a null characteristic nothing is read, and every field keeps the int default of 0.
        if (characteristic != null) {
            if (!userDbDevType) {
                // The default layout is packed: opcode at byte 0, max pulses at 1-4, total at 5-8
                // and current level at 9. The five uint16 level counters follow at 10, 12, 14, 16
                // and 18, so a full value spans 20 bytes.
                Integer messageOpcode = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                // A null result from BleUtils is stored as 0. The same rule is applied to every
                // field read below.
                mMessageOpcode = messageOpcode == null ? 0 : messageOpcode;

                Integer maxPulsesAllowed = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT32, 1);
                mMaxPulsesAllowed = maxPulsesAllowed == null ? 0 : maxPulsesAllowed;

                Integer totalCounter = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT32, 5);
                mTotalCounter = totalCounter == null ? 0 : totalCounter;

                Integer currentLevel = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                mCurrentLevel = currentLevel == null ? 0 : currentLevel;

                Integer counterOfLevel1 = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 10);
                mCounterOfLevel1 = counterOfLevel1 == null ? 0 : counterOfLevel1;

                Integer counterOfLevel2 = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 12);
                mCounterOfLevel2 = counterOfLevel2 == null ? 0 : counterOfLevel2;

                Integer counterOfLevel3 = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 14);
                mCounterOfLevel3 = counterOfLevel3 == null ? 0 : counterOfLevel3;

                Integer counterOfLevel4 = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 16);
                mCounterOfLevel4 = counterOfLevel4 == null ? 0 : counterOfLevel4;

                Integer counterOfLevel5 = BleUtils.getByteArrayToInt(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 18);
                mCounterOfLevel5 = counterOfLevel5 == null ? 0 : counterOfLevel5;
            } else {

                    // This layout reads the opcode at byte 0, max pulses at 4, total at 8 and
                    // current level at 12. Bytes 1-3 and anything past byte 12 are not read.
                    Integer messageOpcode = BleUtils.getByteArrayToInt_LittleEndian(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    mMessageOpcode = messageOpcode == null ? 0 : messageOpcode;

                    Integer maxPulsesAllowed = BleUtils.getByteArrayToInt_LittleEndian(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT32, 4);
                    mMaxPulsesAllowed = maxPulsesAllowed == null ? 0 : maxPulsesAllowed;

                    Integer totalCounter = BleUtils.getByteArrayToInt_LittleEndian(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT32, 8);
                    mTotalCounter = totalCounter == null ? 0 : totalCounter;

                    Integer currentLevel = BleUtils.getByteArrayToInt_LittleEndian(characteristic.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 12);
                    mCurrentLevel = currentLevel == null ? 0 : currentLevel;

                    // Level counters are not in the characteristic here; they are kept in the preferences
                    if (mMessageOpcode == 1) {
                        // Only opcode 1 touches the level counters; any other opcode leaves all
                        // five at 0. All five are loaded before the increment, so the object
                        // carries every stored total and not just the current level's.
                        mCounterOfLevel1 = PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(), "userDbL1counter");
                        mCounterOfLevel2 = PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(), "userDbL2counter");
                        mCounterOfLevel3 = PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(), "userDbL3counter");
                        mCounterOfLevel4 = PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(), "userDbL4counter");
                        mCounterOfLevel5 = PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(), "userDbL5counter");

                        // Each construction with opcode 1 adds one to the stored counter of the
                        // current level and writes it back. For example, a stored 7 at level 3
                        // becomes 8. Building a second object from the same value counts it again.
                        // A current level outside 1-5 increments nothing.
                        if (mCurrentLevel == 1) {
                            mCounterOfLevel1 = mCounterOfLevel1 + 1;
                            PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL1counter", mCounterOfLevel1);
                        }
                        if (mCurrentLevel == 2) {
                            mCounterOfLevel2 = mCounterOfLevel2 + 1;
                            PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL2counter", mCounterOfLevel2);
                        }
                        if (mCurrentLevel == 3) {
                            mCounterOfLevel3 = mCounterOfLevel3 + 1;
                            PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL3counter", mCounterOfLevel3);
                        }
                        if (mCurrentLevel == 4) {
                            mCounterOfLevel4 = mCounterOfLevel4 + 1;
                            PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL4counter", mCounterOfLevel4);
                        }
                        if (mCurrentLevel == 5) {
                            mCounterOfLevel5 = mCounterOfLevel5 + 1;
                            PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL5counter", mCounterOfLevel5);
                        }
                    }
                }

        }
    }

    /**
     * @return Max allowed pulses
     */
    public int getMaxPulsesAllowed() {
        return mMaxPulsesAllowed;
    }

    /**
     * @param maxPulsesAllowed - Max allowed pulses
     */
    public void setMaxPulsesAllowed(int maxPulsesAllowed) {
        this.mMaxPulsesAllowed = maxPulsesAllowed;
    }

    /**
     * @return Total counter
     */
    public int getTotalCounter() {
        return mTotalCounter;
    }

    /**
     * @param counter - counter
     */
    public void setTotalCounter(int counter) {
        this.mTotalCounter = counter;
    }

    /**
     * @return Current level
     */
    public int getCurrentLevel() {
        return mCurrentLevel;
    }

    /**
     * @param currentLevel - Level
     */
    public void setCurrentLevel(int currentLevel) {
        this.mCurrentLevel = currentLevel;
    }

    /**
     * @return Counter of L1
     */
    public int getCounterOfLevel1() {
        return mCounterOfLevel1;
    }

    /**
     * @param counterOfLevel1 - counter of L1
     */
    public void setCounterOfLevel1(int counterOfLevel1) {
        this.mCounterOfLevel1 = counterOfLevel1;
    }

    /**
     * @return Counter of L2
     */
    public int getCounterOfLevel2() {
        return mCounterOfLevel2;
    }

    /**
     * @param counterOfLevel2 - counter of L2
     */
    public void setCounterOfLevel2(int counterOfLevel2) {
        this.mCounterOfLevel2 = counterOfLevel2;
    }

    /**
     * @return Counter of L3
     */
    public int getCounterOfLevel3() {
        return mCounterOfLevel3;
    }

    /**
     * @param counterOfLevel3 - counter of L3
     */
    public void setCounterOfLevel3(int counterOfLevel3) {
        this.mCounterOfLevel3 = counterOfLevel3;
    }

    /**
     * @return Counter of L4
     */
    public int getCounterOfLevel4() {
        return mCounterOfLevel4;
    }

    /**
     * @param counterOfLevel4 - counter of L4
     */
    public void setCounterOfLevel4(int counterOfLevel4) {
        this.mCounterOfLevel4 = counterOfLevel4;
    }

    /**
     * @return Counter of L5
     */
    public int getCounterOfLevel5() {
        return mCounterOfLevel5;
    }

    /**
     * @param counterOfLevel5 - counter of L5
     */
    public void setCounterOfLevel5(int counterOfLevel5) {
        this.mCounterOfLevel5 = counterOfLevel5;
    }

    /*************************************************************************************************/
    /**
     * OBJECT PARCELABLE STUFF.
     */
    public static final Parcelable.Creator<TreatmentDynamicInformation> CREATOR = new Parcelable.Creator<TreatmentDynamicInformation>() {
        public TreatmentDynamicInformation createFromParcel(Parcel in) {
            // This goes through the Parcel constructor, which reads no preferences and increments
            // no counters, unlike the characteristic constructor.
            return new TreatmentDynamicInformation(in);
        }

        public TreatmentDynamicInformation[] newArray(int size) {
            return new TreatmentDynamicInformation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. A new field has to
        // be added at the same position in both.
        dest.writeInt(this.mMessageOpcode);
        dest.writeInt(this.mMaxPulsesAllowed);
        dest.writeInt(this.mTotalCounter);
        dest.writeInt(this.mCurrentLevel);
        dest.writeInt(this.mCounterOfLevel1);
        dest.writeInt(this.mCounterOfLevel2);
        dest.writeInt(this.mCounterOfLevel3);
        dest.writeInt(this.mCounterOfLevel4);
        dest.writeInt(this.mCounterOfLevel5);
    }

    protected TreatmentDynamicInformation(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. A mismatch shifts values between fields
        // without any error.
        this.mMessageOpcode = in.readInt();
        this.mMaxPulsesAllowed = in.readInt();
        this.mTotalCounter = in.readInt();
        this.mCurrentLevel = in.readInt();
        this.mCounterOfLevel1 = in.readInt();
        this.mCounterOfLevel2 = in.readInt();
        this.mCounterOfLevel3 = in.readInt();
        this.mCounterOfLevel4 = in.readInt();
        this.mCounterOfLevel5 = in.readInt();
    }

    /**
     * @return Sum of the counters
     */
    public int getCountersSum() {
        // The sum uses int arithmetic. From the default layout each counter is at most 65535, so
        // the sum is at most 327675. Counters loaded from preferences carry no such bound.
        return mCounterOfLevel1 + mCounterOfLevel2 + mCounterOfLevel3 + mCounterOfLevel4 + mCounterOfLevel5;
    }

    /**
     * Adds latestData's counters into this object field by field and takes its current level. For
     * example, a total of 100 merged with 25 gives 125. Opcode and max pulses keep this object's
     * values.
     * latestData must not be null.
     */
    public void mergeInformationFromLatestData(TreatmentDynamicInformation latestData) {
        this.mTotalCounter += latestData.getTotalCounter();
        this.mCurrentLevel = latestData.getCurrentLevel();
        this.mCounterOfLevel1 += latestData.getCounterOfLevel1();
        this.mCounterOfLevel2 += latestData.getCounterOfLevel2();
        this.mCounterOfLevel3 += latestData.getCounterOfLevel3();
        this.mCounterOfLevel4 += latestData.getCounterOfLevel4();
        this.mCounterOfLevel5 += latestData.getCounterOfLevel5();
    }
}
