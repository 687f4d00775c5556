/*
 * Shows a list of Bluetooth devices passed in the arguments under "bleDevices". Tapping one asks
 * the activity's service to connect to that device's address and then pops this fragment off the
 * back stack. Each onStart reads the arguments, finds the list view, attaches the click listener,
 * applies gender colours from "GENDER_COLOR" and creates or refreshes the adapter, in that order,
 * since the listener and the adapter need the list view found first.
 */
package ui.fragments;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import ui.activities.BaseActivity;
import ui.activities.MainActivity;

import utils.ble.BleDevicesAdapter;
import utils.global.User;

public class BleDevicesSelectFragment extends ABaseFragment
{

	private ArrayList<BluetoothDevice>	mDevices;
	private ListView					mLvDevices;
	private BleDevicesAdapter			mAdapter;
	private LinearLayout				mLlRootView;

	@Override
	protected View setMyContentView()
	{
		View layout = getActivity().getLayoutInflater().inflate(R.layout.ble_devices_select_layout, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		getDevicesData();
		initReference();
		setListeners();
		getIntentDataAndSetGui();
		setAdapter();
	}

	/**
	 * With no arguments mDevices keeps its previous value, which is null on the first start.
	 */
	public void getDevicesData()
	{
		Bundle bundle = getArguments();

		if (bundle != null)
		{
			mDevices = bundle.getParcelableArrayList("bleDevices");
		}
	}

	private void initReference()
	{
		// getView() returns the base wrapper layout; these ids are found inside the subclass
		// content nested in it.
		if (getView() != null)
		{
			mLlRootView = (LinearLayout) getView().findViewById(R.id.ll_silknBleDevice_root);
			mLvDevices = (ListView) getView().findViewById(R.id.lv_bleDevices);
		}
	}

	private void setListeners()
	{
		mLvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// Uses the clicked position as an index into mDevices, the same list given to the
			// adapter.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				((MainActivity) getActivity()).getSilknBleService().connect(mDevices.get(position).getAddress());
				((MainActivity) getActivity()).getFragmentSwapper().popFragment();
			}
		});
	}

	private void getIntentDataAndSetGui()
	{
		Bundle bundle = getArguments();
		
		if (bundle != null)
		{
			User.eGender gender = (User.eGender) bundle.getSerializable("GENDER_COLOR");
			
			// The bar gets the strong colour and the root the pale one; Male picks the male pair
			// and any other value the female pair.
			if (gender != null && getActivity() instanceof BaseActivity)
			{
				((BaseActivity)getActivity()).mActionBarView.setBackgroundColor(
						getResources().getColor(gender == User.eGender.Male ? R.color.Male : R.color.Female));
				mLlRootView.setBackgroundColor(getResources().getColor(
						gender == User.eGender.Male ? R.color.MalePaleBackground : R.color.FemalePaleBackground));
			}
		}
	}

	private void setAdapter()
	{
		// The adapter survives later starts of the same instance; on those, only
		// notifyDataSetChanged is called.
		if (mAdapter == null)
		{
			mAdapter = new BleDevicesAdapter(getActivity(), mDevices, new BleDevicesAdapter.IBleDevicesAdapterViewSetter()
			{
				@Override
				public View setCellView(int position, View convertView, ViewGroup parent, BluetoothDevice bluetoothDevice)
				{
					// A recycled row is reused as is; only a new row is inflated from the
					// platform's two-line item and given a white background. A device with no name
					// or address shows an empty line in that place.
					if (convertView == null)
					{
						convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, null);
						convertView.setBackgroundColor(getResources().getColor(R.color.White));
					}

					((TextView) convertView.findViewById(android.R.id.text1)).setText(
							bluetoothDevice.getName() == null ? "" : bluetoothDevice.getName());
					((TextView) convertView.findViewById(android.R.id.text2)).setText(
							bluetoothDevice.getAddress() == null ? "" : bluetoothDevice.getAddress());

					return convertView;
				}
			});
	
			mLvDevices.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}
}
