/*
 * Robolectric tests that pair the app with a stub Bluetooth device and a stub server, and check
 * what a treatment session does to that device. Each test switches on a StubDevice with its own
 * address and name, logs in with a face plan and connects the device in settings. It then drives
 * the session screens, reading the device's lock value, pulse reports and link state, and the rows
 * the stub server stores for the account. The @Before method turns stub Bluetooth on before every
 * test; the device itself is powered separately with switchOn() or switchOff().
 */
package ui.fragments.body;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.DeviceDriver.dialog;
import static support.DeviceDriver.message;
import static support.DeviceDriver.press;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubdevice.StubDevice;
import stubserver.StubServer;
import support.AppDriver;
import support.DeviceDriver;
import ui.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TreatmentDeviceTest {

    /**
     * The two byte pairs that device.lockValue() is compared with: LOCKED after connecting or
     * finishing, UNLOCKED while a session runs.
     */
    private static final byte[] LOCKED = {'0', '1'};
    private static final byte[] UNLOCKED = {'0', '0'};

    @Before
    public void bluetoothOn() {
        StubDevice.bluetooth(true);
    }

    @Test
    public void startUnlocksTheDeviceAndFinishLocksIt() throws Exception {
        StubDevice device = new StubDevice("00:11:22:33:45:01", "INF-2001").switchOn();
        MainActivity main = DeviceDriver.logInWithFacePlanned("lock-session@example.com");
        DeviceDriver.connectInSettings(main);
        // Right after connecting in settings, before any session, the device already reads LOCKED.
        assertArrayEquals(LOCKED, device.lockValue());

        // startSession returns the fragment then on top, which must be the finish screen, and
        // starting is what turns the lock value to UNLOCKED.
        Fragment finish = DeviceDriver.startSession(main);
        assertTrue(finish instanceof TreatmentFinishFragment);
        assertArrayEquals(UNLOCKED, device.lockValue());

        // The stub server refuses the finish-treatment path, so Finish plus Yes ends in the
        // maintenance dialog; the finally block calls refuse("") so the server answers again even
        // if a step fails.
        StubServer.refuse("/api/treatments/finishtreatment");
        try {
            finish.getView().findViewById(R.id.btn_treatmentFinish_finish).performClick();
            DeviceDriver.idle();
            press(R.id.btn_silknDialog_yes);
            AppDriver.waitForDialog("The service is down for maintenance.").dismiss();
        } finally {
            StubServer.refuse("");
        }
        DeviceDriver.idle();
        // A finish the server refused leaves the session open, so the device stays UNLOCKED.
        assertArrayEquals("a failed finish releases the device", UNLOCKED, device.lockValue());

        // No pulses were reported in this test, so the second Finish asks about unrecorded pulses,
        // and only confirming with Yes writes LOCKED back.
        finish.getView().findViewById(R.id.btn_treatmentFinish_finish).performClick();
        DeviceDriver.idle();
        assertEquals(main.getString(R.string.pulses_were_not_recorded), message(dialog()));
        press(R.id.btn_silknDialog_yes);
        assertArrayEquals(LOCKED, device.lockValue());
    }

    @Test
    public void pulseBarFollowsTheDeviceAndFinishSendsItsCounters() throws Exception {
        StubDevice device = new StubDevice("00:11:22:33:45:02", "INF-2002").switchOn();
        String email = "pulses@example.com";
        MainActivity main = DeviceDriver.logInWithFacePlanned(email);
        DeviceDriver.connectInSettings(main);
        View finish = DeviceDriver.startSession(main).getView();
        // With a device connected the pulses row is visible, unlike the device-less session in
        // TreatmentFinishFragmentTest, where it is GONE.
        SeekBar bar = finish.findViewById(R.id.sb_treatmentFinish_pulses);
        assertEquals(View.VISIBLE, finish.findViewById(R.id.ll_treatmentFinish_pulses).getVisibility());
        assertEquals("the face's first sessions take 150 to 250 pulses", 275, bar.getMax());

        // Reports of 4 and then 3 give 4 + 3 = 7 on the bar and its label, and reach the server
        // split as CounterOfLevel1 4, CounterOfLevel2 3 and CounterOfLevel3 0.
        device.pulses(1, 4);
        device.pulses(2, 3);
        DeviceDriver.idle();
        assertEquals(7, bar.getProgress());
        assertEquals("7", ((TextView) finish.findViewById(R.id.tv_treatmentFinish_pulses)).getText().toString());

        finish.findViewById(R.id.btn_treatmentFinish_finish).performClick();
        // Finish reaches the server in the background, so the test polls until BleData has a row
        // before reading Finishes[0] and BleData[0].
        AppDriver.waitUntil("setbledata", () -> !((List<?>) StubServer.account(email).get("BleData")).isEmpty());
        Map<?, ?> counters = (Map<?, ?>) ((Map<?, ?>) ((List<?>) StubServer.account(email).get("Finishes")).get(0)).get("TreatmentCounter");
        assertEquals(4, counters.get("CounterOfLevel1"));
        assertEquals(3, counters.get("CounterOfLevel2"));
        assertEquals(0, counters.get("CounterOfLevel3"));
        Map<?, ?> bleData = (Map<?, ?>) ((List<?>) StubServer.account(email).get("BleData")).get(0);
        assertEquals(150000, bleData.get("MaxPulse"));
        assertEquals(1007, bleData.get("CurrentPulses"));
        // The BleData row sent on finish must say the device is locked.
        assertEquals(true, bleData.get("IsDeviceLocked"));
        Fragment summary = DeviceDriver.top(main);
        assertTrue(summary instanceof TreatmentSummaryFragment);

        // A level that the user picks outlasts the app being left and opened again.
        summary.getView().findViewById(R.id.rl_treatmentSummary_energyLevel).performClick();
        DeviceDriver.idle();
        ((ListView) DeviceDriver.top(main).getView().findViewById(R.id.lv_diary_dayTreatmentsList)).performItemClick(null, 3, 0);
        DeviceDriver.idle();
        AppDriver.leaveAndReturn(main);
        assertEquals("4", ((TextView) summary.getView().findViewById(R.id.tv_treatmentSummary_energylevel)).getText().toString());
    }

    @Test
    public void beforeStartReconnectsToTheLastDevice() throws Exception {
        StubDevice device = new StubDevice("00:11:22:33:45:03", "INF-2003").switchOn();
        MainActivity main = DeviceDriver.logInWithFacePlanned("reconnect@example.com");
        DeviceDriver.connectInSettings(main);
        // Clicking the first tab-bar item leaves settings before the device is switched off, and
        // the idle lets the link drop.
        main.mLlTabBar.getChildAt(0).performClick();
        device.switchOff();
        DeviceDriver.idle();
        assertFalse(device.isLinked());

        DeviceDriver.openFace(main);
        // With the last device switched off, opening the face asks to connect a device; No
        // declines it.
        assertEquals("the last device is away", main.getString(R.string.ble_connect_device), message(dialog()));
        press(R.id.btn_silknDialog_no);

        device.switchOn();
        main.onBackPressed();
        DeviceDriver.idle();
        // Clearing the shadow's record of dialogs makes the final check cover only dialogs opened
        // by the second openFace.
        ShadowDialog.reset();
        DeviceDriver.openFace(main);
        assertTrue(device.isLinked());
        // The device is linked again and no dialog is left showing, so the reconnect needed no
        // prompt.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }
}
