/*
 * Checks LockUnlockDevice against two-byte lock characteristic values. The first byte is the mode
 * and the second the state, both as ASCII digits. A state change must leave the mode byte as read.
 * Values it cannot read serialise to '0' then '1'.
 */
package utils.ble.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import utils.ble.BleUuids;

@RunWith(RobolectricTestRunner.class)
public class LockUnlockDeviceTest {

    private static BluetoothGattCharacteristic lockCharacteristic(byte... value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(BleUuids.UUID_CHARACTERISTIC_LOCK_UNLOCK), 0, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    @Test
    public void stateChangeKeepsTheModeInTheWrittenValue() {
        // ASCII '1' then '1' reads as Lock mode and Locked state.
        LockUnlockDevice device = new LockUnlockDevice(lockCharacteristic((byte) '1', (byte) '1'));
        assertEquals(LockUnlockDevice.eLockMode.Lock, device.getLockMode());
        assertEquals(LockUnlockDevice.eLockState.Locked, device.getLockState());

        device.setLockState(LockUnlockDevice.eLockState.Unlocked);

        // The serialised value keeps mode then state, so only the second byte turns to '0'.
        assertArrayEquals(new byte[]{'1', '0'}, device.toByteArray());
    }

    @Test
    public void unreadableValuesFallBackToReleasedAndLocked() {
        // Bytes 7 and 9 are not ASCII digits, so both fall back.
        LockUnlockDevice unknown = new LockUnlockDevice(lockCharacteristic((byte) 7, (byte) 9));
        assertArrayEquals(new byte[]{'0', '1'}, unknown.toByteArray());

        // A single byte falls back completely, even though '1' alone would be a readable mode.
        LockUnlockDevice oneByte = new LockUnlockDevice(lockCharacteristic((byte) '1'));
        assertArrayEquals(new byte[]{'0', '1'}, oneByte.toByteArray());
    }
}
