/*
 * Signs up with a Bluetooth LE product and checks that only the device chosen from two nearby ones
 * is linked and sent to the server. StubDevice supplies the radios, StubServer records the
 * account, and DeviceDriver answers the app's dialogs. The local pick helper stands in for the
 * user on each list screen that the sign-up starts for a result, and then returns that screen's
 * result to it.
 */
package ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.DeviceDriver.dialog;
import static support.DeviceDriver.message;
import static support.DeviceDriver.press;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubdevice.StubDevice;
import stubserver.StubServer;
import support.AppDriver;
import support.DeviceDriver;
import utils.global.SilknProduct;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityDeviceTest {

    /**
     * Starts the list screen that the activity started for a result, taps the first row whose item
     * matches, and hands the result back.
     */
    private static void pick(Activity activity, Class<? extends Activity> listScreen, int listId, Predicate<Object> item) {
        // The list screen must have been started already; its request intent is reused both to
        // build it and to deliver its result.
        Intent request = AppDriver.nextStartedActivity(activity);
        Activity list = Robolectric.buildActivity(listScreen, request).setup().get();
        ListView rows = list.findViewById(listId);
        int row = 0;
        // Walks the adapter until an item matches, so a matching row must exist. For the product
        // list the item is a SilknProduct, and for the device list it is a BluetoothDevice.
        while (!item.test(rows.getAdapter().getItem(row))) {
            row++;
        }
        shadowOf(rows).performItemClick(row);
        // Passes the list's own result code and intent, exactly as the picker set them when the
        // row was tapped.
        shadowOf(activity).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Idles so that whatever the activity does with the result, such as opening a dialog, has
        // run before the caller checks it.
        DeviceDriver.idle();
    }

    @Test
    public void signUpWithTheBleProductConnectsTheDevicePickedFromSeveral() throws Exception {
        // Bluetooth is on and both stub devices are powered, so the later device list can offer
        // more than one row.
        StubDevice.bluetooth(true);
        StubDevice first = new StubDevice("00:11:22:33:46:01", "INF-3001").switchOn();
        StubDevice second = new StubDevice("00:11:22:33:46:02", "INF-3002").switchOn();
        Activity login = AppDriver.startToLogin();
        login.findViewById(R.id.btn_login_goToSignup).performClick();
        Activity signup = AppDriver.startNext(login);
        String email = "signup-device@example.com";
        ((EditText) signup.findViewById(R.id.et_signup_name)).setText("Dana");
        ((EditText) signup.findViewById(R.id.et_signup_email)).setText(email);
        ((EditText) signup.findViewById(R.id.et_signup_password)).setText(DeviceDriver.PASSWORD);
        ((CheckBox) signup.findViewById(R.id.cb_signup_termsAndConditions)).setChecked(true);

        signup.findViewById(R.id.btn_signup_silknDevice).performClick();
        // Product 3 is the product that the app treats as a BLE device here, which leads to the
        // connect prompt below.
        pick(signup, SilknProductSelectActivity.class, R.id.lv_silknDevice, product -> ((SilknProduct) product).getProductId() == 3);
        assertEquals(signup.getString(R.string.ble_connect_device), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        // Idles before the device list is opened, so the scan has had time to run.
        DeviceDriver.idleFor(5);

        pick(signup, BleDevicesSelectActivity.class, R.id.lv_bleDevices,
                device -> ((BluetoothDevice) device).getAddress().equals("00:11:22:33:46:02"));
        // The confirm dialog names the product family, "infinity", rather than the device's serial
        // number.
        assertEquals(signup.getString(R.string.ble_connect_to_device, "infinity"), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        assertTrue(second.isLinked());
        assertFalse(first.isLinked());

        signup.findViewById(R.id.btn_signup_done).performClick();
        // The sign-up request finishes off the main thread, so the test polls the stub server
        // until the account appears.
        AppDriver.waitUntil("the sign-up", () -> StubServer.account(email) != null);
        // The linked device is the first entry in the account's Devices list, and it carries the
        // picked product and the second device's serial.
        Map<?, ?> device = (Map<?, ?>) ((List<?>) StubServer.account(email).get("Devices")).get(0);
        assertEquals(3, device.get("ProductId"));
        assertEquals("INF-3002", device.get("ProductSN"));
    }
}
