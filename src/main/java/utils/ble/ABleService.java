package utils.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.UUID;

/**
 * Bound service holding one GATT link at a time. Link and data events are sent as broadcasts
 * with the actions of eBluetoothActions. GATT callbacks may come on any thread, so nothing here
 * assumes the main thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class ABleService extends Service {

	public enum eBluetoothActions{
		Connected("utils.ble.ACTION_GATT_CONNECTED"),
		Disconnected("utils.ble.ACTION_GATT_DISCONNECTED"),
		DataAvailable("utils.ble.ACTION_DATA_AVAILABLE"),
		ServicesDiscovered("utils.ble.ACTION_GATT_SERVICES_DISCOVERED"),
		FailedConnecting("utils.ble.ACTION_GATT_FAILED_CONNECTING"),
		Error("utils.ble.ACTION_ERROR");

		private String mAction;

		eBluetoothActions(String action){
			mAction = action;
		}

		public String getAction(){
			return mAction;
		}

		/**
		 * Never null: unknown or null actions give Error.
		 */
		public static eBluetoothActions getBluetoothActionsOrError(String action){
			for(eBluetoothActions bluetoothAction : eBluetoothActions.values())
				if(bluetoothAction.getAction().equals(action))
					return bluetoothAction;
			return Error;
		}
	}

	public class LocalBinder extends Binder {
		public ABleService getService() {
			return ABleService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Created by the subclass in initialize, with its scan period and name filter.
	 */
	protected BleConnectionManager mBleConnectionManager;

	private BluetoothAdapter mBluetoothAdapter;
	private volatile BluetoothGatt mBluetoothGatt;
	/**
	 * The callback of the current connection attempt. Callbacks of an older gatt are ignored.
	 */
	private volatile GattCallback mGattCallback;
	private volatile boolean mIsConnected;
	private String mBluetoothDeviceAddress;

	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(eBluetoothActions.Connected.getAction());
		intentFilter.addAction(eBluetoothActions.Disconnected.getAction());
		intentFilter.addAction(eBluetoothActions.DataAvailable.getAction());
		intentFilter.addAction(eBluetoothActions.ServicesDiscovered.getAction());
		intentFilter.addAction(eBluetoothActions.FailedConnecting.getAction());
		return intentFilter;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The service lives only while bound, so the link goes with it.
		disconnect();
		super.onDestroy();
	}

	/**
	 * False when the device has no Bluetooth adapter.
	 */
	public boolean initialize(BleConnectionManager.IBleListener bleListener) {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public BleConnectionManager getBleConnectionManager() {
		return mBleConnectionManager;
	}

	/**
	 * Drops any current link and starts a new one. The outcome comes as a Connected or
	 * FailedConnecting broadcast.
	 */
	public boolean connect(String address) {
		if(mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
			return false;

		disconnect();
		mBluetoothDeviceAddress = address;
		GattCallback gattCallback = new GattCallback();
		mGattCallback = gattCallback;
		BluetoothGatt gatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		// A callback may already have run, and dropped the attempt, on this thread.
		if(mGattCallback == gattCallback)
			mBluetoothGatt = gatt;
		return gatt != null;
	}

	/**
	 * Broadcasts Disconnected itself when the link was up, since the callbacks of a closed gatt
	 * are not reported.
	 */
	public void disconnect() {
		BluetoothGatt gatt = mBluetoothGatt;
		if(gatt == null)
			return;

		boolean wasConnected = mIsConnected;
		mGattCallback = null;
		gatt.disconnect();
		onDisconnect();
		if(wasConnected)
			broadcastUpdate(eBluetoothActions.Disconnected);
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	public String getBluetoothDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	/**
	 * Reads the serial number string of the device information service. The value comes as a
	 * DataAvailable broadcast.
	 */
	public boolean getDeviceSerialNumberString() {
		BluetoothGattService deviceInformation = getService(BleUuids.UUID_SERVICE_DEVICE_INFORMATION);
		return deviceInformation != null && readCharacteristic(deviceInformation.getCharacteristic(UUID.fromString(BleUuids.UUID_CHARACTERISTIC_SERIAL_NUMBER_STRING)));
	}

	protected BluetoothGattService getService(String uuid) {
		BluetoothGatt gatt = mBluetoothGatt;
		return (gatt == null) ? null : gatt.getService(UUID.fromString(uuid));
	}

	protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = mBluetoothGatt;
		return gatt != null && characteristic != null && gatt.readCharacteristic(characteristic);
	}

	/**
	 * Also writes the characteristic's client configuration descriptor, which makes the device
	 * send the notifications.
	 */
	protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		BluetoothGatt gatt = mBluetoothGatt;
		if(gatt == null || characteristic == null)
			return false;

		boolean isOk = gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUuids.UUID_CHARACTERISTIC_CLIENT_CONFIG));
		if(descriptor != null){
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			isOk = gatt.writeDescriptor(descriptor) && isOk;
		}
		return isOk;
	}

	/**
	 * True when the write was started.
	 */
	protected boolean writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattService service = (gatt == null) ? null : gatt.getService(serviceUuid);
		BluetoothGattCharacteristic characteristic = (service == null) ? null : service.getCharacteristic(characteristicUuid);
		if(characteristic == null)
			return false;

		characteristic.setValue(value);
		return gatt.writeCharacteristic(characteristic);
	}

	/**
	 * Runs before the ServicesDiscovered broadcast, so receivers find what it prepares.
	 */
	protected abstract void doOnServicesDiscovered();

	/**
	 * Turns a read or changed characteristic into the intent to broadcast, or null for none.
	 */
	protected abstract Intent onBroadcastUpdate(String action, BluetoothGattCharacteristic characteristic);

	/**
	 * The link is gone: closes the gatt.
	 */
	protected void onDisconnect() {
		mIsConnected = false;
		mGattCallback = null;
		BluetoothGatt gatt = mBluetoothGatt;
		mBluetoothGatt = null;
		if(gatt != null)
			gatt.close();
	}

	private void broadcastUpdate(eBluetoothActions action) {
		sendBroadcast(new Intent(action.getAction()));
	}

	private void broadcastUpdate(BluetoothGattCharacteristic characteristic) {
		Intent intent = onBroadcastUpdate(eBluetoothActions.DataAvailable.getAction(), characteristic);
		if(intent != null)
			sendBroadcast(intent);
	}

	private class GattCallback extends BluetoothGattCallback {

		private boolean isCurrent(BluetoothGatt gatt) {
			if(mGattCallback != this)
				return false;
			mBluetoothGatt = gatt;
			return true;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if(!isCurrent(gatt))
				return;

			if(status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED){
				mIsConnected = true;
				broadcastUpdate(eBluetoothActions.Connected);
				gatt.discoverServices();
			}else if(status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED){
				boolean wasConnected = mIsConnected;
				onDisconnect();
				broadcastUpdate(wasConnected ? eBluetoothActions.Disconnected : eBluetoothActions.FailedConnecting);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if(isCurrent(gatt) && status == BluetoothGatt.GATT_SUCCESS){
				doOnServicesDiscovered();
				broadcastUpdate(eBluetoothActions.ServicesDiscovered);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if(isCurrent(gatt) && status == BluetoothGatt.GATT_SUCCESS)
				broadcastUpdate(characteristic);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if(isCurrent(gatt))
				broadcastUpdate(characteristic);
		}
	}
}
