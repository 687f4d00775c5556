/*
 * Wraps an AlertDialog.Builder whose list rows come from the given adapter; tapping a row calls
 * the listener with that row's index as which. The button setters forward a text or a string
 * resource to the builder and return this for chaining, and createAndShow must come last because
 * it builds and shows the dialog from whatever was set before it.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * Builds a dialog that lists the Bluetooth devices of the adapter
 * passed in the constructor
 */
public class BleDevicesDialogBuilder {

    private AlertDialog.Builder mBuilder;

    public BleDevicesDialogBuilder(Context context, ArrayAdapter<? extends BluetoothDevice> adapter,
                                   DialogInterface.OnClickListener onClickDevicesListener) {
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setAdapter(adapter, onClickDevicesListener);
    }

    public BleDevicesDialogBuilder setOnPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public BleDevicesDialogBuilder setOnPositiveButton(int resource, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(resource, listener);
        return this;
    }

    public BleDevicesDialogBuilder setOnNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public BleDevicesDialogBuilder setOnNegativeButton(int resource, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(resource, listener);
        return this;
    }

    /**
     * Each call creates and shows a new dialog from the same builder settings.
     */
    public BleDevicesDialogBuilder createAndShow() {
        mBuilder.create().show();
        return this;
    }

}
