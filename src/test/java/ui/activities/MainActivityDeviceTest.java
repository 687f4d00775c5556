/*
 * Drives the BLE jobs of the main screen against StubDevice and the stub server. The jobs are
 * connecting from Settings (including Bluetooth off, no device found and several devices),
 * choosing the BLE product, which pairs the device on the server, reporting a device error and
 * scheduling a later reminder, and the lock toggle. Each test switches on its own stub devices and
 * logs in a new account. Then it walks the app's dialogs in order, pressing their buttons and
 * idling the main looper. idleFor(5) covers the five-second scan between the connect prompt and
 * the result.
 */
package ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.DeviceDriver.dialog;
import static support.DeviceDriver.message;
import static support.DeviceDriver.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import stubdevice.StubDevice;
import stubserver.StubServer;
import support.AppDriver;
import support.DeviceDriver;
import ui.customWidgets.CustomToggle;
import ui.fragments.SettingsFragment;
import ui.fragments.body.BodyPartFragment;
import utils.global.SilknApplication;
import utils.global.SilknProduct;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDeviceTest {

    @Before
    public void bluetoothOn() {
        StubDevice.bluetooth(true);
    }

    @Test
    public void settingsConnectToggleConnectsTheOneDeviceFound() throws Exception {
        StubDevice device = new StubDevice("00:11:22:33:44:01", "INF-1001").switchOn();
        MainActivity main = DeviceDriver.logIn("connect-one@example.com");
        Fragment settings = DeviceDriver.openSettings(main);

        DeviceDriver.tap(settings, R.id.swch_settings_connectDisconnect);
        assertEquals(main.getString(R.string.ble_connect_device), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        // After yes, the please-wait dialog stays up while the scan runs.
        assertEquals(main.getString(R.string.PleaseWait), message(dialog()));
        DeviceDriver.idleFor(5);
        // Once the five seconds pass, the one device found is offered by name for confirmation.
        assertEquals(main.getString(R.string.ble_connect_to_device, "infinity"), message(dialog()));
        press(R.id.btn_silknDialog_yes);

        assertTrue(device.isLinked());
        // A successful connect leaves the toggle checked, stores the device's MAC address on the
        // current user and writes the lock value 0,1 to the device.
        assertTrue(((CustomToggle) settings.getView().findViewById(R.id.swch_settings_connectDisconnect)).isChecked());
        assertEquals("00:11:22:33:44:01", SilknApplication.getInstance().getCurrentUser().getLastBleMacAddress());
        assertArrayEquals(new byte[]{'0', '1'}, device.lockValue());
    }

    @Test
    public void connectAsksForBluetoothRetriesWhenNoneIsFoundAndListsSeveral() throws Exception {
        // Bluetooth is turned off before login, overriding the @Before method, so the first tap of
        // the toggle asks the user to turn it on.
        StubDevice.bluetooth(false);
        MainActivity main = DeviceDriver.logIn("connect-branches@example.com");
        DeviceDriver.tap(DeviceDriver.openSettings(main), R.id.swch_settings_connectDisconnect);
        assertEquals(main.getString(R.string.ble_turn_on_component), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        // Pressing yes while Bluetooth is still off shows the same prompt again, not the connect
        // prompt.
        assertEquals("Retry while off", main.getString(R.string.ble_turn_on_component), message(dialog()));
        StubDevice.bluetooth(true);
        press(R.id.btn_silknDialog_yes);
        assertEquals(main.getString(R.string.ble_connect_device), message(dialog()));

        press(R.id.btn_silknDialog_yes);
        DeviceDriver.idleFor(5);
        // With no device switched on, the scan ends in the not-found dialog.
        assertEquals(main.getString(R.string.ble_devices_not_found), message(dialog()));

        StubDevice first = new StubDevice("00:11:22:33:44:02", "INF-1002").switchOn();
        StubDevice second = new StubDevice("00:11:22:33:44:03", "INF-1003").switchOn();
        // The two devices are switched on before yes is pressed on the not-found dialog. The
        // retried scan then finds both, and a list takes the place of the confirm dialog.
        press(R.id.btn_silknDialog_yes);
        DeviceDriver.idleFor(5);
        ListView devices = DeviceDriver.top(main).getView().findViewById(R.id.lv_bleDevices);
        assertEquals(2, devices.getAdapter().getCount());
        // Row 1 is the second device. Its first line is the display name and its second line is
        // the MAC address.
        View row = devices.getAdapter().getView(1, null, devices);
        assertEquals("infinity", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("00:11:22:33:44:03", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Picking row 1 must link only that device and return to Settings.
        shadowOf(devices).performItemClick(1);
        DeviceDriver.idle();
        assertTrue(second.isLinked());
        assertFalse(first.isLinked());
        assertTrue(DeviceDriver.top(main) instanceof SettingsFragment);
    }

    @Test
    public void choosingTheBleProductPairsSubscribesAndLocksTheDevice() throws Exception {
        StubDevice device = new StubDevice("00:11:22:33:44:04", "INF-1004").switchOn();
        String email = "pair@example.com";
        MainActivity main = DeviceDriver.logIn(email);
        DeviceDriver.openSettings(main).getView().findViewById(R.id.rl_settings_silknDevice).performClick();
        DeviceDriver.idle();
        ListView products = DeviceDriver.top(main).getView().findViewById(R.id.lv_silknDevice);
        // The product list is scanned for the item whose product id is 3, so the test doesn't
        // depend on the list order.
        int lumiraPro = 0;
        while (((SilknProduct) products.getAdapter().getItem(lumiraPro)).getProductId() != 3) {
            lumiraPro++;
        }
        shadowOf(products).performItemClick(lumiraPro);
        DeviceDriver.idle();
        // The first yes agrees to connect. After the five-second scan, the second yes confirms the
        // device found.
        press(R.id.btn_silknDialog_yes);
        DeviceDriver.idleFor(5);
        press(R.id.btn_silknDialog_yes);

        // The pairing is posted to the server in the background, so the test waits until the
        // account's Pairings list is not empty.
        AppDriver.waitUntil("the pairing", () -> !((List<?>) StubServer.account(email).get("Pairings")).isEmpty());
        Map<?, ?> pairing = (Map<?, ?>) ((List<?>) StubServer.account(email).get("Pairings")).get(0);
        assertEquals("INF-1004", pairing.get("ProductSN"));
        assertEquals(3, pairing.get("ProductId"));
        assertEquals("INF-1004", SilknApplication.getInstance().getCurrentUser().getSilknProductSerialNumber());
        // Pairing connects the device, and connecting writes the lock value 0,1.
        assertArrayEquals("locked on connect", new byte[]{'0', '1'}, device.lockValue());

        device.pulses(2, 3);
        DeviceDriver.idle();
        View settings = DeviceDriver.top(main).getView();
        // After the device reports pulses, Settings shows totals that add up to 150,000.
        assertEquals("1,003", ((TextView) settings.findViewById(R.id.tv_settings_totalPulses)).getText().toString());
        assertEquals("148,997", ((TextView) settings.findViewById(R.id.tv_settings_usedPulses)).getText().toString());
    }

    @Test
    public void deviceErrorIsReportedAndShownAndRemindLaterLocksTheDevice() throws Exception {
        StubDevice device = new StubDevice("00:11:22:33:44:05", "INF-1005").switchOn();
        String email = "device-error@example.com";
        MainActivity main = DeviceDriver.logInWithFacePlanned(email);
        DeviceDriver.connectInSettings(main);
        DeviceDriver.startSession(main);
        // During a session the device's lock value is 0,0.
        assertArrayEquals(new byte[]{'0', '0'}, device.lockValue());

        // 0x15 is 21, which matches the error_device_21 message expected in the dialog.
        device.error(0x15);
        DeviceDriver.idle();
        assertEquals(main.getString(R.string.error_device_21), message(dialog()));
        // The malfunction goes to the server in the background, so the test waits before it checks
        // the reported code.
        AppDriver.waitUntil("the malfunction report", () -> !((List<?>) StubServer.account(email).get("Malfunctions")).isEmpty());
        assertEquals(0x15, ((Map<?, ?>) ((List<?>) StubServer.account(email).get("Malfunctions")).get(0)).get("MalfunctionCode"));

        // The time is taken before the press, so the measured gap runs from just before the tap.
        long pressed = System.currentTimeMillis();
        press(R.id.btn_silknDialog_yes);
        // Yes on the error dialog locks the device again (0,1) and returns to the body parts tab.
        assertArrayEquals(new byte[]{'0', '1'}, device.lockValue());
        assertTrue(DeviceDriver.top(main) instanceof BodyPartFragment);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("UNIQUE_ID", 0) == 3213).findFirst().get();
        // The alarm with UNIQUE_ID 3213 must trigger ten minutes (600,000 ms) after the press,
        // give or take 1000 ms.
        assertEquals(10 * 60 * 1000, reminder.getTriggerAtMs() - pressed, 1000);
    }

    @Test
    public void settingsLockToggleLocksTheModeOnceConfirmedAndReleasesIt() throws Exception {
        StubDevice device = new StubDevice("00:11:22:33:44:06", "INF-1006").switchOn();
        MainActivity main = DeviceDriver.logIn("lock-mode@example.com");
        DeviceDriver.connectInSettings(main);
        Fragment settings = DeviceDriver.top(main);
        CustomToggle lock = settings.getView().findViewById(R.id.swch_settings_lockDevice);

        DeviceDriver.tap(settings, R.id.swch_settings_lockDevice);
        assertEquals(main.getString(R.string.ble_lock_confirm_popup), message(dialog()));
        // Declining the confirmation leaves the toggle unchecked and the lock value at 0,1.
        press(R.id.btn_silknDialog_no);
        assertFalse(lock.isChecked());
        assertArrayEquals(new byte[]{'0', '1'}, device.lockValue());

        DeviceDriver.tap(settings, R.id.swch_settings_lockDevice);
        press(R.id.btn_silknDialog_yes);
        assertTrue(lock.isChecked());
        // After the user confirms, the first byte becomes '1'.
        assertArrayEquals(new byte[]{'1', '1'}, device.lockValue());

        DeviceDriver.tap(settings, R.id.swch_settings_lockDevice);
        // The third tap releases the lock at once: the first byte goes back to '0' with no dialog
        // button pressed.
        assertArrayEquals(new byte[]{'0', '1'}, device.lockValue());
    }
}
