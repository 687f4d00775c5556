/*
 * Shows device error dialogs the way the app does, through GeneralMethods.showErrorDialog fed a
 * DeviceErrors parsed from the device-errors characteristic. Each check puts one code in the first
 * byte and asserts the dialog text and the effect of its buttons. Those effects are a scheduled
 * reminder alarm, a mail to support through the app chooser, a move from Settings to
 * BodyPartFragment, or no dialog at all. The checks share one activity, so each step starts from
 * the screen the previous step left.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.DeviceDriver.dialog;
import static support.DeviceDriver.message;
import static support.DeviceDriver.press;

import android.app.AlarmManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stubdevice.StubDevice;
import support.DeviceDriver;
import ui.activities.MainActivity;
import ui.fragments.SettingsFragment;
import ui.fragments.body.BodyPartFragment;
import utils.ble.BleUuids;
import utils.ble.objects.DeviceErrors;

@RunWith(RobolectricTestRunner.class)
public class GeneralMethodsDeviceErrorTest {

    /**
     * Only the first of the five error bytes carries the code. The other four are zero, so the
     * dialog is driven by one code.
     */
    private static void show(MainActivity main, int code) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(BleUuids.UUID_CHARACTERISTIC_DEVICE_ERRORS), 0, 0);
        characteristic.setValue(new byte[]{(byte) code, 0, 0, 0, 0});
        GeneralMethods.showErrorDialog(main, new DeviceErrors(characteristic));
        // Idling the looper lets the dialog actually show before the test reads or presses it.
        DeviceDriver.idle();
    }

    /** The address of the last mail the app offered to send (through the app chooser), or null. */
    private static String mailedTo(MainActivity main) {
        // Drains every queued started activity, so the next call sees only later starts. When
        // several mails were offered, the last SENDTO one wins. The address is the scheme-specific
        // part of its mailto data.
        String address = null;
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            Intent mail = next.getParcelableExtra(Intent.EXTRA_INTENT);
            address = mail != null && Intent.ACTION_SENDTO.equals(mail.getAction()) ? mail.getData().getSchemeSpecificPart() : address;
        }
        return address;
    }

    @Test
    public void errorDialogButtonsFollowTheErrorCode() throws Exception {
        StubDevice.bluetooth(true);
        MainActivity main = DeviceDriver.logIn("error-dialog@example.com");
        DeviceDriver.openSettings(main);
        // Called once here only to discard activities started during login and navigation.
        mailedTo(main);

        // 0x14 is 20, which matches the error_device_20 string.
        show(main, 0x14);
        assertEquals(main.getString(R.string.error_device_20), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Looks for any scheduled alarm whose saved intent carries UNIQUE_ID 5467.
        assertTrue("a reminder in 30 minutes", alarms.getScheduledAlarms().stream()
                .anyMatch(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("UNIQUE_ID", 0) == 5467));
        assertTrue("stays", DeviceDriver.top(main) instanceof SettingsFragment);

        // 0x38 is 56. Pressing yes here must neither mail nor navigate.
        show(main, 0x38);
        assertEquals(main.getString(R.string.error_device_56), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        assertNull(mailedTo(main));
        assertTrue(DeviceDriver.top(main) instanceof SettingsFragment);

        // Same code 20 as before, but this time the no button offers a mail to support and leaves
        // Settings for BodyPartFragment.
        show(main, 0x14);
        press(R.id.btn_silknDialog_no);
        assertEquals("support.uk@glowline.example", mailedTo(main));
        assertTrue(DeviceDriver.top(main) instanceof BodyPartFragment);

        // The previous step navigated away, so Settings is reopened before the next code.
        DeviceDriver.openSettings(main);
        // 0x0A is 10, which gets the generic customer-service message, and its yes button mails
        // support.
        show(main, 0x0A);
        assertEquals(main.getString(R.string.ble_error_customer_service), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        assertEquals("support.uk@glowline.example", mailedTo(main));
        assertTrue(DeviceDriver.top(main) instanceof BodyPartFragment);

        // Clears the shown-dialog record so that only what code 0x46 (70) shows is counted.
        ShadowDialog.reset();
        show(main, 0x46);
        assertTrue("no message for the micro current", ShadowDialog.getShownDialogs().isEmpty());
    }
}
