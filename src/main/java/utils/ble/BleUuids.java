/*
 * Holds the UUID strings for the services and characteristics this code works with, plus an enum
 * that ties each known characteristic to its UUID so that SilknBleService can pick a parser for a
 * received value by looking up the characteristic's UUID string.
 */
package utils.ble;

public class BleUuids {

	public static final String UUID_SERVICE_DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";

	/**
	 * This has uppercase hex, so it works with UUID.fromString but would not equal a
	 * UUID.toString() result as a plain string.
	 */
	public static final String UUID_SERVICE_HAIR_REMOVAL_PRIMARY = "720411AC-ADFE-2015-0820-835742AD3835";

	public static final String UUID_CHARACTERISTIC_TREATMENT_DYNAMIC_INFORMATION 	= "12345678-9012-3456-7890-123456789011";
	public static final String UUID_CHARACTERISTIC_DEVICE_ERRORS 					= "12345678-9012-3456-7890-123456789022";
	public static final String UUID_CHARACTERISTIC_LOCK_UNLOCK 						= "12345678-9012-3456-7890-123456789033";
	public static final String UUID_CHARACTERISTIC_IO 								= "12345678-9012-3456-7890-123456789044";
	public static final String UUID_CHARACTERISTIC_COLOR_MEASUREMENTS 				= "12345678-9012-3456-7890-123456789055";
	public static final String UUID_CHARACTERISTIC_SERIAL_NUMBER_STRING			 	= "00002a25-0000-1000-8000-00805f9b34fb";
	

	/**
	 * The set of constants decides which characteristics SilknBleService parses; a UUID missing
	 * here is ignored there.
	 */
	public enum eSilknServiceCharacteristic{
		TreatmentDynamicInformation(UUID_CHARACTERISTIC_TREATMENT_DYNAMIC_INFORMATION),
		DeviceErrors(UUID_CHARACTERISTIC_DEVICE_ERRORS),
		LockUnlockDevice(UUID_CHARACTERISTIC_LOCK_UNLOCK),
		DeviceIO(UUID_CHARACTERISTIC_IO),
		ColorMeasurements(UUID_CHARACTERISTIC_COLOR_MEASUREMENTS),
		DeviceSerialNumber(UUID_CHARACTERISTIC_SERIAL_NUMBER_STRING);
		
		private String mCharacteristicUuid;
		
		eSilknServiceCharacteristic(String characteristicUuid){
			mCharacteristicUuid = characteristicUuid;
		}
		
		public String getCharacteristicUuid(){
			return mCharacteristicUuid;
		}
		
		/**
		 * Compares with String.equals, so matching is case-sensitive; UUID.toString() yields
		 * lowercase hex, which the characteristic constants use. A null or unknown UUID returns
		 * null.
		 */
		public static eSilknServiceCharacteristic getCharacteristicByUuidOrNull(String characteristicUuid){
			for(eSilknServiceCharacteristic silknServiceCharacteristic : eSilknServiceCharacteristic.values())
				if(silknServiceCharacteristic.getCharacteristicUuid().equals(characteristicUuid))
					return silknServiceCharacteristic; 
			return null;
		}
	}

	public static final String UUID_CHARACTERISTIC_CLIENT_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

}
