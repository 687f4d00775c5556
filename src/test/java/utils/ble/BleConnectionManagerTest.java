/*
 * Checks device scanning in BleConnectionManager, run inside a freshly created SilknBleService. A
 * listener records scan start, the devices listed at stop, and the stop itself. Four scan results
 * are fed straight into the adapter's registered LE scan callback. The main looper is then
 * advanced in time to reach the automatic stop, after which the callback must be unregistered. A
 * second scan must begin with an empty device list.
 */
package utils.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubdevice.StubDevice;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionManagerTest {

    @Test
    public void scanListsEachInfinityDeviceOnceAndNoOtherUntilItStopsAfterFiveSeconds() {
        StubDevice.bluetooth(true);
        SilknBleService service = Robolectric.buildService(SilknBleService.class).create().get();
        List<String> events = new ArrayList<>();
        service.initialize(new BleConnectionManager.IBleListener() {
            @Override
            public void onStartScan() {
                events.add("start");
            }

            @Override
            public void onStopScan() {
                // The device list is read inside onStopScan, so the events capture exactly what
                // was listed when the scan ended.
                for (BluetoothDevice device : service.getBleConnectionManager().getLeDevices()) {
                    events.add("listed " + device.getAddress());
                }
                events.add("stop");
            }

            @Override
            public void onScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            }
        });
        BluetoothAdapter adapter = ((BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice infinity = adapter.getRemoteDevice("00:11:22:33:47:01");
        shadowOf(infinity).setName("infinity");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:47:02");
        shadowOf(other).setName("headphones");
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:47:03");

        service.getBleConnectionManager().scanLeDevice(true);
        // The "infinity" device is fed twice to check it is listed once. The third device never
        // gets a name.
        for (BluetoothDevice device : Arrays.asList(infinity, other, unnamed, infinity)) {
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        }
        // At 4900 ms only the start has been recorded. The next 100 ms reaches 5000 ms, where the
        // stop must fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(Arrays.asList("start"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("start", "listed 00:11:22:33:47:01", "stop"), events);
        // No remaining LE callbacks shows the stop also stopped the adapter scan.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        service.getBleConnectionManager().scanLeDevice(true);
        assertTrue("a new scan starts empty", service.getBleConnectionManager().getLeDevices().isEmpty());
    }
}
