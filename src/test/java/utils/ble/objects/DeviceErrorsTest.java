/*
 * Parses DeviceErrors from the device-errors characteristic. Each of up to five value bytes maps
 * to one error code, and a byte that is missing or has no known mapping yields ERROR_NO_ERROR.
 */
package utils.ble.objects;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import utils.ble.BleUuids;

@RunWith(RobolectricTestRunner.class)
public class DeviceErrorsTest {

    @Test
    public void fiveCodeBytesMapToErrorsAndUnknownCodesToNoError() {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(BleUuids.UUID_CHARACTERISTIC_DEVICE_ERRORS), 0, 0);
        // As asserted below, 0x15 (21) gives temperature too high, 0x14 (20) too low, 0x38 (56)
        // trigger key stuck, 0x11 (17) no error, and 0x0A (10) HV OVP.
        characteristic.setValue(new byte[]{0x15, 0x14, 0x38, 0x11, 0x0A});
        DeviceErrors errors = new DeviceErrors(characteristic);

        assertEquals(DeviceErrors.eDeviceError.ERROR_TEMP_TOO_HIGH, errors.getErrorCode1());
        assertEquals(DeviceErrors.eDeviceError.ERROR_TEMP_TOO_LOW, errors.getErrorCode2());
        assertEquals(DeviceErrors.eDeviceError.ERROR_TRIGGER_KEY_STUCK_IN, errors.getErrorCode3());
        assertEquals(DeviceErrors.eDeviceError.ERROR_NO_ERROR, errors.getErrorCode4());
        assertEquals(DeviceErrors.eDeviceError.ERROR_HV_OVP, errors.getErrorCode5());

        // The same characteristic is reused with only two bytes, so positions three to five have
        // no data.
        characteristic.setValue(new byte[]{0x15, 0x14});
        errors = new DeviceErrors(characteristic);
        assertEquals(DeviceErrors.eDeviceError.ERROR_TEMP_TOO_LOW, errors.getErrorCode2());
        assertEquals("a byte that is not there", DeviceErrors.eDeviceError.ERROR_NO_ERROR, errors.getErrorCode3());
    }
}
