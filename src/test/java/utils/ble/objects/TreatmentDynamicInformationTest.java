/*
 * Parses TreatmentDynamicInformation in two layouts. By default it is big-endian: an opcode byte,
 * max pulses and total counter as ints, a level byte, then five unsigned short level counters.
 * Once the "userDbDevType" preference is true, it reads a 13-byte little-endian layout with three
 * padding bytes after the opcode. Each parse with opcode 1 there counts one pulse at the current
 * level, kept in preferences across instances. Merging adds counters and takes the newer level.
 */
package utils.ble.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import utils.PreferencesUtils;
import utils.ble.BleUuids;
import utils.global.SilknApplication;

@RunWith(RobolectricTestRunner.class)
public class TreatmentDynamicInformationTest {

    /**
     * Only the bytes written so far, up to the buffer position, become the value. For example, the
     * first test writes 1+4+4+1+10 = 20 bytes.
     */
    private static TreatmentDynamicInformation parse(ByteBuffer value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(BleUuids.UUID_CHARACTERISTIC_TREATMENT_DYNAMIC_INFORMATION), 0, 0);
        characteristic.setValue(Arrays.copyOf(value.array(), value.position()));
        return new TreatmentDynamicInformation(characteristic);
    }

    private static int[] counters(TreatmentDynamicInformation information) {
        return new int[]{information.getCounterOfLevel1(), information.getCounterOfLevel2(), information.getCounterOfLevel3(),
                information.getCounterOfLevel4(), information.getCounterOfLevel5()};
    }

    @Test
    public void defaultLayoutIsBigEndianWithFiveUnsignedLevelCounters() {
        ByteBuffer value = ByteBuffer.allocate(20).put((byte) 1).putInt(150000).putInt(1234).put((byte) 3);
        // 40000 is above 32767 and is stored as the short -25536. Reading 40000 back proves the
        // counters are unsigned.
        for (int counter : new int[]{1, 2, 40000, 0, 5}) {
            value.putShort((short) counter);
        }
        TreatmentDynamicInformation information = parse(value);

        assertEquals(150000, information.getMaxPulsesAllowed());
        assertEquals(1234, information.getTotalCounter());
        assertEquals(3, information.getCurrentLevel());
        assertArrayEquals(new int[]{1, 2, 40000, 0, 5}, counters(information));
        // 1 + 2 + 40000 + 0 + 5 = 40008.
        assertEquals(40008, information.getCountersSum());
    }

    @Test
    public void mergeAddsTheCountersAndTakesTheLatestLevel() {
        // Both values carry max pulses 900. Totals 100 and 25 add to 125, the level-1 counters 4
        // and 6 add to 10, and the level becomes the latest value, 2.
        TreatmentDynamicInformation held = parse(ByteBuffer.allocate(20).put((byte) 1).putInt(900).putInt(100).put((byte) 3).putShort((short) 4));
        held.mergeInformationFromLatestData(parse(ByteBuffer.allocate(20).put((byte) 1).putInt(900).putInt(25).put((byte) 2).putShort((short) 6)));

        assertEquals(125, held.getTotalCounter());
        assertEquals(2, held.getCurrentLevel());
        assertEquals(10, held.getCounterOfLevel1());
    }

    @Test
    public void shortDefaultValueLeavesTheMissingCountersZero() {
        // Only 10 bytes (1+4+4+1), so no counter bytes follow the level.
        TreatmentDynamicInformation information = parse(ByteBuffer.allocate(20).put((byte) 1).putInt(900).putInt(7).put((byte) 2));

        assertEquals(900, information.getMaxPulsesAllowed());
        assertEquals(2, information.getCurrentLevel());
        assertArrayEquals(new int[5], counters(information));
    }

    @Test
    public void littleEndianLayoutCountsOnePulseAtTheCurrentLevelPerValueWithOpcodeOne() {
        // With this preference true, the parser reads the little-endian layout built below.
        PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbDevType", true);
        // 13 bytes: opcode 1, three zero bytes, max pulses 80000, total 512, and level 4.
        ByteBuffer pulse = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put(new byte[3])
                .putInt(80000).putInt(512).put((byte) 4);

        // This first parse counts one pulse at level 4, and the next parse counts a second. That
        // gives 2 across separate instances, which is also stored as "userDbL4counter".
        parse(pulse);
        TreatmentDynamicInformation information = parse(pulse);
        assertEquals(80000, information.getMaxPulsesAllowed());
        assertEquals(512, information.getTotalCounter());
        assertArrayEquals(new int[]{0, 0, 0, 2, 0}, counters(information));
        assertEquals(2, PreferencesUtils.getSharedPreferencesInt(SilknApplication.getInstance(), "userDbL4counter"));

        // Changing byte 0 to opcode 2 makes the parsed counters all zero, including level 4, which
        // was 2.
        pulse.put(0, (byte) 2);
        assertArrayEquals("another opcode counts nothing", new int[5], counters(parse(pulse)));
    }
}
