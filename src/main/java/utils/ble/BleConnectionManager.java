package utils.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Scans for BLE devices for a fixed period. onStartScan and onStopScan frame each scan, and
 * onStopScan always comes on the main thread, when getLeDevices holds the devices found.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleConnectionManager {

	public interface IBleListener{
		void onStartScan();
		void onStopScan();
		void onScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
	}

	private final BluetoothAdapter mBluetoothAdapter;
	private final long mScanPeriod;
	private final IBleListener mBleListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each device once, in the order found.
	 */
	private final ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Null keeps every device.
	 */
	private String mScanFilterByDeviceName;
	private boolean mScanning;

	private final Runnable mStopScan = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
		}
	};

	/**
	 * Scan results may come on a binder thread on older systems.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if(mScanFilterByDeviceName != null && !mScanFilterByDeviceName.equalsIgnoreCase(device.getName()))
				return;

			synchronized (mLeDevices) {
				if(!mLeDevices.contains(device))
					mLeDevices.add(device);
			}
			mBleListener.onScan(device, rssi, scanRecord);
		}
	};

	public BleConnectionManager(Context context, long scanPeriod, IBleListener bleListener) {
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
		mScanPeriod = scanPeriod;
		mBleListener = bleListener;
	}

	public static boolean isBleSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isEnabled() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public void setScanFilterByDeviceName(String deviceName) {
		mScanFilterByDeviceName = deviceName;
	}

	/**
	 * true starts a new scan, from an empty list, that stops itself after the scan period.
	 */
	public void scanLeDevice(boolean enable) {
		mHandler.removeCallbacks(mStopScan);
		if(enable){
			synchronized (mLeDevices) {
				mLeDevices.clear();
			}
			mScanning = true;
			mBleListener.onStartScan();
			mHandler.postDelayed(mStopScan, mScanPeriod);
			if(mBluetoothAdapter != null)
				mBluetoothAdapter.startLeScan(mLeScanCallback);
		}else if(mScanning){
			mScanning = false;
			if(mBluetoothAdapter != null)
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mBleListener.onStopScan();
		}
	}

	public ArrayList<BluetoothDevice> getLeDevices() {
		synchronized (mLeDevices) {
			return new ArrayList<BluetoothDevice>(mLeDevices);
		}
	}
}
