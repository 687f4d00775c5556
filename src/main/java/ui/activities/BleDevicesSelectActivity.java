/*
 * Lists Bluetooth devices handed in by the caller and returns the one tapped. A caller launches it
 * with tryStartActivityForResult, passing the devices and a gender that sets the bar and
 * background colours. onCreate reads the list, wires the views, applies those colours and attaches
 * the adapter, in that order. A tap puts the chosen device under "selectedBleDevice" with
 * RESULT_OK and closes the screen.
 */
package ui.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import utils.ble.BleDevicesAdapter;
import utils.consts.IntentExtras;
import utils.global.User;

public class BleDevicesSelectActivity extends BaseActivity
{
    private ArrayList<BluetoothDevice> mDevices;
    private BleDevicesAdapter mAdapter;
    private ListView mLvDevices;
    private LinearLayout mLlRootView;

    /**
     * The context must be an Activity, or the cast throws. The gender enum travels as a
     * Serializable and the devices as a Parcelable list; the caller receives the result in
     * onActivityResult with sf_BLE_DEVICE_REQUEST_CODE.
     */
    public static void tryStartActivityForResult(Context context, User.eGender gender,
            ArrayList<BluetoothDevice> bleDevices)
    {
        Intent i = new Intent(context, BleDevicesSelectActivity.class);
        i.putExtra("GENDER_COLOR", gender);
        i.putExtra("bleDevices", bleDevices);
        ((Activity)context).startActivityForResult(i, IntentExtras.sf_BLE_DEVICE_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base onCreate sets theme and action bar first, so the gender colour applied later
        // replaces the user-based one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_devices_select_layout);
        // Must run before setAdapter and before any tap, both of which read mDevices.
        getDevicesData();
        initReference();
        setListeners();
        getIntentDataAndSetGui();
        setAdapter();
    }

    @Override
    protected void initScreen() {

    }

    @Override
    protected void onServiceConnected() {

    }

    public void getDevicesData()
    {
        if(getIntent() != null)
            mDevices = getIntent().getParcelableArrayListExtra("bleDevices");
    }

    private void initReference()
    {
        mLlRootView = (LinearLayout)findViewById(R.id.ll_silknBleDevice_root);
        mLvDevices = (ListView)findViewById(R.id.lv_bleDevices);
    }

    private void setListeners()
    {
        mLvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes mDevices directly, since the adapter is built over the same
                // list.
                data.putExtra("selectedBleDevice", mDevices.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void getIntentDataAndSetGui()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // getExtras() is assumed non-null; an intent without extras throws here.
            User.eGender gender = (User.eGender)intent.getExtras().getSerializable("GENDER_COLOR");
            if(gender != null && mActionBarView != null)
            {
                FrameLayout frameActionBar = ((FrameLayout) mActionBarView.findViewById(R.id.frameActionBar));
                frameActionBar.setBackgroundColor(getResources().getColor(gender ==
                        User.eGender.Male ? R.color.Male : R.color.Female));
                // Unlike the country and language screens, the root view also gets a pale gender
                // tint.
                mLlRootView.setBackgroundColor(getResources().getColor(gender ==
                        User.eGender.Male ? R.color.MalePaleBackground : R.color.FemalePaleBackground));
            }
        }
    }

    private void setAdapter()
    {
        // The first call builds and attaches the adapter; later calls only refresh it.
        if(mAdapter == null)
        {
            mAdapter = new BleDevicesAdapter(this, mDevices, new BleDevicesAdapter.IBleDevicesAdapterViewSetter() {
                @Override
                public View setCellView(int position, View convertView, ViewGroup parent,
                        BluetoothDevice bluetoothDevice) {
                    if(convertView == null)
                    {
                        // Rows use the platform two-line layout, name above address; the white
                        // background is set only when a row is first inflated and is kept when the
                        // row is reused.
                        convertView = LayoutInflater.from(getBaseContext()).inflate(android.R.layout.simple_list_item_2, null);
                        convertView.setBackgroundColor(getResources().getColor(R.color.White));
                    }

                    ((TextView) convertView.findViewById(android.R.id.text1)).setText
                            (bluetoothDevice.getName() == null ? "" : bluetoothDevice.getName());

                    ((TextView) convertView.findViewById(android.R.id.text2)).setText
                            (bluetoothDevice.getAddress() == null ? "" : bluetoothDevice.getAddress());

                    return convertView;
                }
            });

            mLvDevices.setAdapter(mAdapter);
        }
        else
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initActionbar() {

    }

    @Override
    protected boolean isActionBarButtonEnable() {
        // Keeps the logo unclickable, so doOnHomeLogoClick is reached only through the system home
        // item, where it does nothing.
        return false;
    }

    @Override
    protected void doOnHomeLogoClick() {

    }

}
