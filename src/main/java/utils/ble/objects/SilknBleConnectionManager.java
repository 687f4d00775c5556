/*
 * Builds the Bluetooth LE prompts for device discovery and connection on top of
 * BleConnectionManager, which supplies isEnabled and scanLeDevice. Each method returns a dialog
 * for the caller to show. Positive buttons start a scan or a connection. Every negative button
 * goes through one shared helper that reports a cancel to the listener when there is one. The
 * connection prompt rebuilds itself on retry while Bluetooth is off, and on phones whose
 * manufacturer or brand is in a fixed list it adds advice to update the operating system.
 */
package utils.ble.objects;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import ui.dialog.SilknDialog;
import ui.interfaces.IBleEventsListener;

import utils.PreferencesUtils;
import utils.ble.BleConnectionManager;
import utils.ble.SilknBleService;
import utils.global.SilknApplication;

public class SilknBleConnectionManager extends BleConnectionManager {
    /**
     * contains is overridden to compare ignoring case, so a manufacturer reported in lower or
     * mixed case still matches an upper-case entry. Null, non-String and empty arguments return
     * false.
     */
    private static final ArrayList<String> SPECIAL_ERROR_DEVICES = new ArrayList<String>() {
        @Override
        public boolean contains(Object object) {
            boolean contain = false;
            if (object != null && object instanceof String) {
                String strObj = (String) object;
                if (!TextUtils.isEmpty(strObj)) {
                    for (int i = 0; i < this.size(); i++) {
                        if (this.get(i).equalsIgnoreCase(strObj)) {
                            contain = true;
                        }
                    }
                }
            }

            return contain;
        }
    };

    static {
        SPECIAL_ERROR_DEVICES.add("MEDION");
        SPECIAL_ERROR_DEVICES.add("LENOVO");
    }

    public SilknBleConnectionManager(Context iContext, long iScanPeriod, IBleListener iBleListener) {
        super(iContext, iScanPeriod, iBleListener);
    }

    /**
     * Returns null when there is no listener, which leaves what the button does on click to the
     * dialog class. Otherwise the button reports the cancel first and then dismisses the dialog.
     */
    private static DialogInterface.OnClickListener tryGenerateCancelEventForBleEventListener(final IBleEventsListener iBleEventsListener) {
        DialogInterface.OnClickListener negativeClickListener = null;
        if (iBleEventsListener != null) {
            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    iBleEventsListener.onCancelConnectionBleDevice();
                    dialog.dismiss();
                }
            };
        }

        return negativeClickListener;
    }

    /**
     * With Bluetooth enabled, yes starts a scan. With it disabled, retry calls this method again
     * and shows the new dialog before dismissing the old one, so the enabled check runs afresh on
     * every retry. In both branches the negative button goes through the cancel helper.
     */
    public SilknDialog bleConnectionDialog(final Context iContext, final IBleEventsListener iBleEventsListener) {
        SilknDialog silknDialog;
        if (isEnabled()) {
            String message = SilknApplication.getInstance().getString(R.string.ble_connect_device);

            // Puts the update advice and a blank line in front of the usual question.
            if (isPhonePotentiallyBeeProblematic()) {
                message = SilknApplication.getInstance().getString(R.string.ble_recommend_update_os_message) + "\n\n" + message;
            }

            silknDialog = new SilknDialog(iContext).setMessage(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            scanLeDevice(true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, tryGenerateCancelEventForBleEventListener(iBleEventsListener));
        } else {

            silknDialog = new SilknDialog(iContext).setMessage(R.string.ble_turn_on_component)
                    .setNegativeButton(R.string.cancel, tryGenerateCancelEventForBleEventListener(iBleEventsListener))
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bleConnectionDialog(iContext, iBleEventsListener).show();
                            dialog.dismiss();
                        }
                    });

        }

        return silknDialog;
    }

    /**
     * True when Build.MANUFACTURER or Build.BRAND matches a list entry, ignoring case.
     */
    private boolean isPhonePotentiallyBeeProblematic() {
        return (!TextUtils.isEmpty(Build.MANUFACTURER) && SPECIAL_ERROR_DEVICES.contains(Build.MANUFACTURER)) || (!TextUtils.isEmpty(Build.BRAND) && SPECIAL_ERROR_DEVICES.contains(Build.BRAND));
    }

    /**
     * Retry starts another scan directly, without checking again whether Bluetooth is on.
     */
    public SilknDialog noBleDevicesFound(Context iContext, IBleEventsListener iBleEventsListener) {
        return new SilknDialog(iContext).setMessage(R.string.ble_devices_not_found)
                .setNegativeButton(R.string.cancel, tryGenerateCancelEventForBleEventListener(iBleEventsListener))
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scanLeDevice(true);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * A device with no name shows as an empty string in the formatted message. No cancels through
     * the helper, neutral retry rescans, and yes connects.
     */
    public SilknDialog connectToDevice(Context iContext, final BluetoothDevice iDevice,
                                       final SilknBleService iSilknBleService, IBleEventsListener iBleEventsListener) {
        String name;
        if (iDevice.getName() == null) {
            name = "";

        } else {
            name = iDevice.getName();
        }
        // Copied into a final local so the anonymous listener below can capture it.
        final String deviceName = name;
        return new SilknDialog(iContext).setMessage(String.format(iContext.getString(R.string.ble_connect_to_device), name))
                .setNegativeButton(R.string.no, tryGenerateCancelEventForBleEventListener(iBleEventsListener))
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scanLeDevice(true);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores a boolean preference that is true only when the device name
                        // equals one exact advertised name. Any current connection is then dropped
                        // before connecting to the chosen address. Without a service, yes only
                        // dismisses.
                        if (iSilknBleService != null) {
                            if (deviceName.equals("Silkn7_App")) {
                                PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbDevType", true);
                            } else {
                                PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbDevType", false);
                            }
                            iSilknBleService.disconnect();
                            iSilknBleService.connect(iDevice.getAddress());
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Static and free of instance state; its only button is ok, wired through the cancel helper,
     * so pressing ok reports a cancel to the listener.
     */
    public static SilknDialog bleNotSupported(Context iContext, IBleEventsListener iBleEventsListener) {
        return new SilknDialog(iContext).setMessage(R.string.ble_not_supported)
                .setNegativeButton(R.string.ok, tryGenerateCancelEventForBleEventListener(iBleEventsListener));
    }
}
