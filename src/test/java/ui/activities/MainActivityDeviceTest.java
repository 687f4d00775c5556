package ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.DeviceDriver.dialog;
import static support.DeviceDriver.message;
import static support.DeviceDriver.press;

import android.support.v4.app.Fragment;

import com.ewavemobile.silkn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubdevice.StubDevice;
import support.DeviceDriver;
import ui.customWidgets.CustomToggle;
import utils.global.SilknApplication;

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
        assertEquals(main.getString(R.string.PleaseWait), message(dialog()));
        DeviceDriver.idleFor(5);
        assertEquals(main.getString(R.string.ble_connect_to_device, "infinity"), message(dialog()));
        press(R.id.btn_silknDialog_yes);

        assertTrue(device.isLinked());
        assertTrue(((CustomToggle) settings.getView().findViewById(R.id.swch_settings_connectDisconnect)).isChecked());
        assertEquals("00:11:22:33:44:01", SilknApplication.getInstance().getUser_2().getLastBleMacAddress());
        assertArrayEquals(new byte[]{'0', '1'}, device.lockValue());
    }
}
