/*
 * Drives one BLE device's primary service: once services are discovered it indexes that service's
 * characteristics by UUID, then lets callers read them, turn on notifications for two of them, and
 * write the lock mode and state. Each value that reaches onBroadcastUpdate is parsed into a typed
 * object, cached in a field and, if Parcelable, returned in an Intent under "DATA_OBJECT". The
 * lock object links the steps: the first lock/unlock value after a connect triggers a Locked
 * write, and onDisconnect clears it so the next connection locks again.
 */
package utils.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import utils.ble.objects.ColorMeasurements;
import utils.ble.objects.DeviceErrors;
import utils.ble.objects.DeviceIO;
import utils.ble.objects.DeviceSerialNumber;
import utils.ble.objects.LockUnlockDevice;
import utils.ble.objects.SilknBleConnectionManager;
import utils.ble.objects.TreatmentDynamicInformation;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SilknBleService extends ABleService{

	private static final String INFINITY = "infinity";

	private static final int DEVICES_SCAN_PERIOD = 5000;
	
	/**
	 * Only these two characteristics get notifications from subscribeForNotifications; the others
	 * arrive only when read.
	 */
	private static final ArrayList<UUID> mCharacteristicsToSetNotifications = new ArrayList<UUID>();
	static
	{
		mCharacteristicsToSetNotifications.add(UUID.fromString(BleUuids.UUID_CHARACTERISTIC_TREATMENT_DYNAMIC_INFORMATION));
		mCharacteristicsToSetNotifications.add(UUID.fromString(BleUuids.UUID_CHARACTERISTIC_DEVICE_ERRORS));
	}

	/**
	 * A colour read is requested when the counters sum is 0, 20, 40 and so on.
	 */
	private static final int READ_COLOR_MEASUREMENTS_PER_PULSES = 20;

	private BluetoothGattService mSilknService;
	/**
	 * Built in doOnServicesDiscovered; until then it is null, which the read and subscribe methods
	 * check before doing anything.
	 */
	private HashMap<UUID, BluetoothGattCharacteristic> mSilknServiceCharacteristics;

	private TreatmentDynamicInformation mTreatmentDynamicInformation;
	private DeviceErrors mDeviceErrors;
	private LockUnlockDevice mLockUnlockDevice;
	private DeviceIO mdDeviceIO;
	private ColorMeasurements mColorMeasurements;
	private DeviceSerialNumber mDeviceSerialNumber;

	@Override
	public boolean initialize(BleConnectionManager.IBleListener bleListener) {
		boolean isOk = super.initialize(bleListener);

		if(isOk){
			// The connection manager is created only after base initialization succeeds.
			mBleConnectionManager = new SilknBleConnectionManager(this, DEVICES_SCAN_PERIOD, bleListener);
			mBleConnectionManager.setScanFilterByDeviceName(INFINITY);		}

		return isOk;
	}

	@Override
	public SilknBleConnectionManager getBleConnectionManager() {
		return (SilknBleConnectionManager)super.getBleConnectionManager();
	}

	@Override
	protected Intent onBroadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic) {
		Intent intent = null;
		Object dataObject = null;

		// A null return means no broadcast for this value.
		if(characteristic == null)
			return null;

		// map the characteristic's uuid to a known characteristic
		BleUuids.eSilknServiceCharacteristic silknServiceCharacteristic = BleUuids.eSilknServiceCharacteristic.getCharacteristicByUuidOrNull((characteristic.getUuid() == null) ? null :  characteristic.getUuid().toString());
		// Characteristics outside the enum, or with a null UUID, produce no Intent.
		if(silknServiceCharacteristic == null){
			return null;
		}
		// parse characteristic value according to charactersitic uuid
		switch (silknServiceCharacteristic) {
		case TreatmentDynamicInformation:
			mTreatmentDynamicInformation = new TreatmentDynamicInformation(characteristic);
			dataObject = mTreatmentDynamicInformation;
			
			// every specified number of pulses, read the color measurements
			if(mTreatmentDynamicInformation.getCountersSum() % READ_COLOR_MEASUREMENTS_PER_PULSES == 0)
				readCharacteristic(mSilknServiceCharacteristics.get(UUID.fromString(BleUuids.UUID_CHARACTERISTIC_COLOR_MEASUREMENTS)));
			
			break;
		case DeviceErrors:
			mDeviceErrors = new DeviceErrors(characteristic);
			dataObject = mDeviceErrors;
			break;
		case LockUnlockDevice:
			// lock device on every connect
			if(mLockUnlockDevice == null){
				mLockUnlockDevice = new LockUnlockDevice(characteristic);
				setDeviceLockState(LockUnlockDevice.eLockState.Locked);
			}else
				mLockUnlockDevice = new LockUnlockDevice(characteristic);

			dataObject = mLockUnlockDevice;
			break;
		case DeviceIO:
			mdDeviceIO = new DeviceIO(characteristic);
			dataObject = mdDeviceIO;
			break;
		case ColorMeasurements:
			mColorMeasurements = new ColorMeasurements(characteristic);
			dataObject = mColorMeasurements;
			break;
		case DeviceSerialNumber:
			mDeviceSerialNumber = new DeviceSerialNumber(characteristic);
			dataObject = mDeviceSerialNumber;
			break;
		default:
			break;
		}

		// Values whose object is not Parcelable are still cached in their field but produce no
		// Intent.
		if(dataObject != null && dataObject instanceof Parcelable)
		{
			intent = new Intent(action);
			intent.putExtra("DATA_OBJECT", (Parcelable)dataObject);
			return intent;
		}
		return null;
	}

	@Override
	protected void doOnServicesDiscovered() {
		mSilknService = getService(BleUuids.UUID_SERVICE_HAIR_REMOVAL_PRIMARY);
		// The map is rebuilt on each discovery, so entries from an earlier connection do not
		// linger.
		mSilknServiceCharacteristics = new HashMap<UUID, BluetoothGattCharacteristic>();
		for(BluetoothGattCharacteristic characteristic : mSilknService.getCharacteristics())
			mSilknServiceCharacteristics.put(characteristic.getUuid(), characteristic);
	}

	@Override
	protected void onDisconnect() {
		// Clearing this makes the next connection's first lock/unlock value trigger the Locked
		// write.
		mLockUnlockDevice = null;

		super.onDisconnect();
	}

	public void readAllCharacteristics(){
		if(mSilknServiceCharacteristics != null)
			for(BluetoothGattCharacteristic characteristic : mSilknServiceCharacteristics.values()){
				if(characteristic != null){
					try{
						// Blocks the calling thread 250 ms before each read, so six
						// characteristics take at least 1.5 s; an interruption is ignored and the
						// loop goes on.
						Thread.sleep(250);
					}catch(Exception e){};
					readCharacteristic(characteristic);
				}
			}
	}

	public void subscribeForNotifications(){
		if(mSilknServiceCharacteristics != null)
			for(BluetoothGattCharacteristic characteristic : mSilknServiceCharacteristics.values()){
				// Only UUIDs in mCharacteristicsToSetNotifications are subscribed; each one also
				// waits 250 ms first.
				if(characteristic != null && mCharacteristicsToSetNotifications.contains(characteristic.getUuid())){
					try{
						Thread.sleep(250);
					}catch(Exception e){};
					setCharacteristicNotification(characteristic, true);
				}
			}
	}

	public boolean setDeviceLockState(LockUnlockDevice.eLockState lockState){
		boolean isOk = false;
		if(mLockUnlockDevice != null && lockState != null){
			// Byte 1 holds the lock state and byte 0 the lock mode; the other bytes of the current
			// value are written back as they are.
			byte[] value = mLockUnlockDevice.toByteArray();
			value[0x01] = lockState.getLockStateValue();
			
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			isOk = writeCharacteristic(UUID.fromString(BleUuids.UUID_SERVICE_HAIR_REMOVAL_PRIMARY), UUID.fromString(BleUuids.UUID_CHARACTERISTIC_LOCK_UNLOCK), value);
			// The cached state changes only when writeCharacteristic returns true.
			if(isOk)
				mLockUnlockDevice.setLockState(lockState);
		}

		return isOk;
	}

	public boolean setDeviceLockMode(LockUnlockDevice.eLockMode lockMode){
		boolean isOk = false;
		if(mLockUnlockDevice != null && lockMode != null){
			byte[] value = mLockUnlockDevice.toByteArray();
			// Unlike setDeviceLockState, this writes without the 250 ms pause.
			value[0x00] = lockMode.getLockModeValue();

			isOk = writeCharacteristic(UUID.fromString(BleUuids.UUID_SERVICE_HAIR_REMOVAL_PRIMARY), UUID.fromString(BleUuids.UUID_CHARACTERISTIC_LOCK_UNLOCK), value);
			if(isOk)
				mLockUnlockDevice.setLockMode(lockMode);
		}

		return isOk;
	}

	/// getters

	public TreatmentDynamicInformation getTreatmentDynamicInformation() {
		return mTreatmentDynamicInformation;
	}

	public DeviceErrors getDeviceErrors() {
		return mDeviceErrors;
	}

	public LockUnlockDevice getLockUnlockDevice() {
		return mLockUnlockDevice;
	}

	public DeviceIO getMdDeviceIO() {
		return mdDeviceIO;
	}

	public ColorMeasurements getColorMeasurements() {
		return mColorMeasurements;
	}

	public DeviceSerialNumber getDeviceSerialNumber() {
		return mDeviceSerialNumber;
	}

	public void readLockUnlockState(){
		// Unlike readAllCharacteristics, this also checks that the lock/unlock characteristic was
		// found in the service.
		if(mSilknServiceCharacteristics != null &&
				mSilknServiceCharacteristics.containsKey(UUID.fromString(BleUuids.UUID_CHARACTERISTIC_LOCK_UNLOCK))){
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readCharacteristic(mSilknServiceCharacteristics.get(UUID.fromString(BleUuids.UUID_CHARACTERISTIC_LOCK_UNLOCK)));
		}
	}
}
