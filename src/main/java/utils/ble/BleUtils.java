/*
 * Reads 8-, 16- or 32-bit signed or unsigned integers from a byte array at a given offset in
 * either byte order, using format codes whose low nibble is the field width in bytes, and tests
 * single bits of a byte.
 */
package utils.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BleUtils {
	public static final int FORMAT_UINT8 = 0x11;
	public static final int FORMAT_UINT16 = 0x12;
	public static final int FORMAT_UINT32 = 0x14;
	public static final int FORMAT_SINT8 = 0x21;
	public static final int FORMAT_SINT16 = 0x22;
	public static final int FORMAT_SINT32 = 0x24;

	/**
	 * Uses big-endian byte order.
	 */
	public static Integer getByteArrayToInt(byte[] bArray, int type, int start) {
		return getByteArrayToInt(bArray, type, start, true);
	}

	public static Integer getByteArrayToInt_LittleEndian(byte[] bArray, int type, int start) {
		return getByteArrayToInt(bArray, type, start, false);
	}

	public static Integer getByteArrayToInt(byte[] bArray, final int type,
			final int start, final boolean bigEndian) {

		// Returns null when the field would run past the array end, e.g. FORMAT_UINT16 at start 3
		// of a 4-byte array (2 + 3 > 4).
		if(getTypeLen(type) + start > bArray.length) 
			return null;
		
		Integer ret = null;
		ByteBuffer bb = ByteBuffer.wrap(bArray);
		bb.order(bigEndian ? ByteOrder.BIG_ENDIAN :ByteOrder.LITTLE_ENDIAN);
		bb.position(start);
		switch (type) {
		case FORMAT_UINT8:
			// Masking undoes sign extension: byte 0xF0 reads as -16 and becomes 240.
			ret = bb.get() & 0xFF;
			break;
		case FORMAT_UINT16:
			ret = bb.getShort() & 0xFFFF;
			break;
		case FORMAT_UINT32:
			ret = bb.getInt();
			break;
		case FORMAT_SINT8:
			ret = unsignedToSigned(bb.get(), 8);
			break;
		case FORMAT_SINT16:
			ret = unsignedToSigned(bb.getShort(), 16);
			break;
		case FORMAT_SINT32:
			ret = unsignedToSigned(bb.getInt(), 32);
			break;
		}
		// A type code that matches no case leaves ret null, even if the length check passed.
		return ret;
	}

	private static byte[] reverseByteArray(byte[] array) {
		for (int i = 0; i < array.length / 2; i++) {
			int j = array.length - i - 1;
			byte tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
		return array;
	}

	private static int getTypeLen(int type) {
		// The low nibble is the byte count: 0x12 gives 2, 0x24 gives 4.
		return (type & 0xF);
	}

	public static boolean isBitValueOn(byte value, int offset){
		// Offset 0 is the least significant bit; value 0x05 at offset 2 gives true.
		return ((value >> offset) & 0x01) == 1;		
	}

	private static int unsignedToSigned(int unsigned, int size) {
		if ((unsigned & (1 << size - 1)) != 0) {
			unsigned = -1 * ((1 << size - 1) - (unsigned & ((1 << size - 1) - 1)));
		}
		return unsigned;
	}
}
