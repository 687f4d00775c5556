/*
 * Callbacks for BLE device events: treatment information, lock state and serial number updates,
 * plus connect, disconnect and cancelled-connection notices.
 */
package ui.interfaces;

import utils.ble.objects.DeviceSerialNumber;
import utils.ble.objects.LockUnlockDevice;
import utils.ble.objects.TreatmentDynamicInformation;

public interface IBleEventsListener
{
    void onTreatmentDynamicInformationUpdate(TreatmentDynamicInformation information);

    void onLockUnlockUpdate(LockUnlockDevice lock);

    void onSerialNumberUpdate(DeviceSerialNumber sn);

    void onConnectBleDevice();

    void onDisconnectBleDevice();

    void onCancelConnectionBleDevice();

}
