// Stand-in for the Bluetooth LE treatment device, on Robolectric's shadows (README, "Stand-ins").
package stubdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the treatment device, a Bluetooth LE peripheral that cannot be had here. It is
 * not the device: it plays the device's side of the link on Robolectric's Bluetooth shadows, so
 * that the app's own BLE code runs under tests.
 *
 * Switched on, it answers every running LE scan under its name ("infinity", the name the app
 * filters on) five times a second. It accepts a GATT connection to its address (and fails one
 * while switched off) and offers the primary service (treatment information and device errors,
 * notified; lock/unlock, read and written; device IO and colour measurements, read) and the device
 * information service with its serial number. Reads answer its state, and what the app writes to
 * the lock characteristic becomes its lock value. Pulses and errors go out as notifications, once
 * the app has switched them on, in the byte layouts that the app's parsers read: treatment
 * information as 20 big-endian bytes, errors as five code bytes. Link events come on the main
 * looper, as the system delivers them.
 */
public final class StubDevice {

    public static final String NAME = "infinity";

    private static final String PRIMARY_SERVICE = "720411ac-adfe-2015-0820-835742ad3835";
    private static final String TREATMENT_INFORMATION = "12345678-9012-3456-7890-123456789011";
    private static final String DEVICE_ERRORS = "12345678-9012-3456-7890-123456789022";
    private static final String LOCK_UNLOCK = "12345678-9012-3456-7890-123456789033";
    private static final String DEVICE_IO = "12345678-9012-3456-7890-123456789044";
    private static final String COLOR_MEASUREMENTS = "12345678-9012-3456-7890-123456789055";
    private static final String DEVICE_INFORMATION_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String SERIAL_NUMBER_STRING = "00002a25-0000-1000-8000-00805f9b34fb";
    private static final String CLIENT_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private static final long ADVERTISING_INTERVAL_MS = 200;
    private static final int RSSI = -60;
    /** The status a link gets from the system when the device does not answer. */
    private static final int GATT_ERROR = 133;
    private static final int MAX_PULSES = 150000;

    private final BluetoothDevice mDevice;
    private final byte[] mAdvertisement;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService mPrimaryService;
    private final BluetoothGattService mDeviceInformation;
    private final BluetoothGattCharacteristic mTreatmentInformation;
    private final BluetoothGattCharacteristic mDeviceErrors;
    private final BluetoothGattCharacteristic mLock;
    private BluetoothGatt mGatt;
    private boolean mOn;
    private int mTotalCounter = 1000;
    private final int[] mLevelCounters = new int[5];

    private final Runnable mAdvertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
                scan.onLeScan(mDevice, RSSI, mAdvertisement);
            }
            mHandler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Lets the phone have Bluetooth LE, switched on or off. */
    public static void bluetooth(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(on);
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** A device named "infinity", switched off, its lock released and unlocked. */
    public StubDevice(String address, String serialNumber) {
        mDevice = adapter().getRemoteDevice(address);
        shadowOf(mDevice).setName(NAME);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        mAdvertisement = ByteBuffer.allocate(5 + name.length).put(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09}).put(name).array();

        mTreatmentInformation = characteristic(TREATMENT_INFORMATION, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        mTreatmentInformation.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CLIENT_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        mDeviceErrors = characteristic(DEVICE_ERRORS, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        mDeviceErrors.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CLIENT_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        mLock = characteristic(LOCK_UNLOCK, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic deviceIo = characteristic(DEVICE_IO, BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattCharacteristic color = characteristic(COLOR_MEASUREMENTS, BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattCharacteristic serial = characteristic(SERIAL_NUMBER_STRING, BluetoothGattCharacteristic.PROPERTY_READ);

        mPrimaryService = new BluetoothGattService(UUID.fromString(PRIMARY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : Arrays.asList(mTreatmentInformation, mDeviceErrors, mLock, deviceIo, color)) {
            mPrimaryService.addCharacteristic(c);
        }
        mDeviceInformation = new BluetoothGattService(UUID.fromString(DEVICE_INFORMATION_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mDeviceInformation.addCharacteristic(serial);

        mLock.setValue(new byte[]{'0', '0'});
        deviceIo.setValue(new byte[]{0});
        // Raw red, green, blue and their thresholds, big-endian 16-bit each.
        color.setValue(new byte[]{0, 120, 0, 90, 0, 60, 1, 0, 1, 0, 1, 0});
        serial.setValue(serialNumber.getBytes(StandardCharsets.UTF_8));
        mDeviceErrors.setValue(new byte[5]);
        setTreatmentInformation(1);

        shadowOf(mDevice).setGattConnectionInterceptor(this::onConnect);
    }

    private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** Starts advertising. */
    public StubDevice switchOn() {
        mOn = true;
        mHandler.removeCallbacks(mAdvertise);
        mHandler.post(mAdvertise);
        return this;
    }

    /** Stops advertising and drops the link, as a device switched off or carried away. */
    public void switchOff() {
        mOn = false;
        mHandler.removeCallbacks(mAdvertise);
        if (isLinked()) {
            BluetoothGatt gatt = mGatt;
            mHandler.post(() -> shadowOf(gatt).notifyDisconnection(mDevice.getAddress()));
        }
    }

    public boolean isLinked() {
        return mGatt != null && shadowOf(mGatt).isConnected() && !shadowOf(mGatt).isClosed();
    }

    /** The lock value: byte 0 the mode, byte 1 the state, each '0' or '1'. */
    public byte[] lockValue() {
        return mLock.getValue().clone();
    }

    /** Fires the given number of pulses at the level (1..5), one notification each. */
    public void pulses(int level, int count) {
        for (int i = 0; i < count; i++) {
            mLevelCounters[level - 1]++;
            mTotalCounter++;
            setTreatmentInformation(level);
            notifyApp(mTreatmentInformation);
        }
    }

    /** Reports an error code (one byte) in the first of the five error slots. */
    public void error(int code) {
        mDeviceErrors.setValue(new byte[]{(byte) code, 0, 0, 0, 0});
        notifyApp(mDeviceErrors);
    }

    /** Opcode, max pulses, total counter, current level, then the five level counters. */
    private void setTreatmentInformation(int level) {
        ByteBuffer value = ByteBuffer.allocate(20).put((byte) 1).putInt(MAX_PULSES).putInt(mTotalCounter).put((byte) level);
        for (int counter : mLevelCounters) {
            value.putShort((short) counter);
        }
        mTreatmentInformation.setValue(value.array());
    }

    /** Only over a link, and only once the app has written the characteristic's client configuration. */
    private void notifyApp(BluetoothGattCharacteristic characteristic) {
        byte[] config = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG)).getValue();
        if (isLinked() && Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, characteristic);
        }
    }

    /** Runs inside connectGatt, before the app holds the new gatt. */
    private void onConnect(BluetoothGatt gatt) {
        mGatt = gatt;
        shadowOf(gatt).addDiscoverableService(mPrimaryService);
        shadowOf(gatt).addDiscoverableService(mDeviceInformation);
        shadowOf(gatt).allowCharacteristicNotification(mTreatmentInformation);
        shadowOf(gatt).allowCharacteristicNotification(mDeviceErrors);
        for (BluetoothGattCharacteristic c : Arrays.asList(mTreatmentInformation, mDeviceErrors)) {
            c.getDescriptor(UUID.fromString(CLIENT_CONFIG)).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        mHandler.post(() -> {
            if (mOn) {
                shadowOf(gatt).notifyConnection(mDevice.getAddress());
            } else {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }
}
