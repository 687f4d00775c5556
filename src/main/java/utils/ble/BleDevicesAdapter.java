/*
 * Backs a list view with the given BluetoothDevice list and hands each row's view, including any
 * reuse of convertView, to the caller's IBleDevicesAdapterViewSetter.
 */
package utils.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Lists Bluetooth devices. Each row's view is made by the caller's view setter.
 */
public class BleDevicesAdapter extends BaseAdapter
{
    public interface IBleDevicesAdapterViewSetter
    {
        View setCellView(int position, View convertView, ViewGroup parent, BluetoothDevice bluetoothDevice);
    }

    private ArrayList<BluetoothDevice> mDevices;
    private IBleDevicesAdapterViewSetter mViewSetter;

    /**
     * The context is not kept, and the list is held as given, so the caller's changes show once
     * the adapter is notified.
     */
    public BleDevicesAdapter(Context context, ArrayList<BluetoothDevice> devices, IBleDevicesAdapterViewSetter viewSetter)
    {
        mDevices = devices;
        mViewSetter = viewSetter;
    }

    @Override
    public int getCount()
    {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they do not follow devices when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The setter gets convertView as it came and decides whether to reuse it.
        return mViewSetter.setCellView(position, convertView, parent, mDevices.get(position));
    }
}
