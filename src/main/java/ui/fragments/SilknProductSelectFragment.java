/*
 * Lists the products stored in the database for the current user's language, hands the tapped one
 * to a listener passed in the arguments, then pops this fragment. onStart first finds the views
 * and loads the data, then reads the arguments, then wires the click handler and builds the
 * adapter. This order matters because the gender color step paints a root layout found by
 * initReference. A gender argument tints both the action bar and the page background.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import ui.activities.BaseActivity;
import ui.activities.MainActivity;
import ui.adapters.MySilknDevicesAdapter;
import ui.interfaces.IOnSilknProductListener;

import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.SilknProduct;
import utils.global.User;

public class SilknProductSelectFragment extends ABaseFragment {

	/**
	 * Comes from the arguments and can be null, in which case a tap only pops the fragment.
	 */
	private IOnSilknProductListener mMySilknDeviceListener;

	private MySilknDevicesAdapter mAdapter;

	private ListView mLvSingleChoice;

	private LinearLayout mLlRootView;

	private ArrayList<SilknProduct> mData;

	@Override
	protected View setMyContentView() {
		View root = getActivity().getLayoutInflater().inflate(R.layout.silkn_product_select_layout, null);
		((LinearLayout) root).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		initReference();
		// Must run after initReference, because it colors mLlRootView.
		getItentData();
		SetListeners();
		setAdapter();
	}

	private void initReference() {
		mLlRootView = (LinearLayout) getView().findViewById(R.id.ll_silknDevice_root);
		mLvSingleChoice = (ListView) getView().findViewById(R.id.lv_silknDevice);
		// The product list is filtered by the language id of the current user and reloaded on each
		// start, so a language change shows up on the next start.
		mData = DBManager.getAllSilknProductsForSelection(SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId());
		// The new list, and maybe a new list view, need a new adapter.
		mAdapter = null;
	}

	private void getItentData() {
		Bundle data = getArguments();
		if (data != null) {
			mMySilknDeviceListener = (IOnSilknProductListener) data.getSerializable("InterfaceListener");
			User.eGender gender = (User.eGender)data.getSerializable("GENDER_COLOR");
			// The instanceof check covers the cast to BaseActivity used on the next line.
			if (gender != null && getActivity() instanceof BaseActivity){
				((BaseActivity)getActivity()).mActionBarView.setBackgroundColor(getResources().getColor(gender == User.eGender.Male?R.color.Male:R.color.Female));
				// The root gets the pale variant of the same gender color used for the action bar.
				mLlRootView.setBackgroundColor(getResources().getColor(gender == User.eGender.Male? R.color.MalePaleBackground : R.color.FemalePaleBackground));
			}
		}
	}

	private void SetListeners() {
		mLvSingleChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mMySilknDeviceListener != null){
					// The position indexes mData, which is the list the adapter was built from.
					mMySilknDeviceListener.onSelectSilknProduct(mData.get(position));
				}
				((MainActivity) getActivity()).getFragmentSwapper().popFragment();
			}
		});
	}

	private void setAdapter() {

		// Each start creates the adapter, as initReference drops the old one.
		if (mAdapter == null) {
			mAdapter = new MySilknDevicesAdapter(getActivity(), mData);
			mLvSingleChoice.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

}
