/*
 * Lists countries from the database for the current user's language. When one is tapped, it hands
 * that country to the listener passed in the arguments under "InterfaceListener" and then pops
 * this fragment. Each onStart reloads the list, finds the list view, sets the click listener and
 * builds a fresh adapter. It also colours the action bar from the "GENDER_COLOR" argument.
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
import ui.adapters.CountriesAdapter;
import ui.interfaces.ISelectCountryListener;

import utils.global.Country;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.User;

public class CountriesFragment extends ABaseFragment
{

	public static final String               sf_SELECTED_COUNTRY = "selectedCountry";
	private ArrayList<Country>               mCountries;
	private CountriesAdapter                 mAdapter;
	private ListView                         mLvCountries;
	private ISelectCountryListener mSelectCountryListener;

	@Override
	protected View setMyContentView()
	{
		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.countries_layout, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		getItentData();
		loadCountriesData();
		initReference();
		setListeners();
		setAdapter();
	}
	
	private void getItentData()
	{
		Bundle bundle = getArguments();

		if (bundle != null)
		{
			mSelectCountryListener = (ISelectCountryListener) bundle.getSerializable("InterfaceListener");
			
			// Setting action bar background by gender
			User.eGender gender = (User.eGender) bundle.getSerializable("GENDER_COLOR");
			
			// The colour is applied only when a gender was passed and the activity's action bar
			// view exists; Male picks the male colour, any other value the female one.
			if (gender != null && ((BaseActivity)getActivity()).mActionBarView != null)
			{
				((BaseActivity)getActivity()).mActionBarView.setBackgroundColor(
						getResources().getColor(gender == User.eGender.Male ? R.color.Male : R.color.Female));
			}
		}
	}
	
	private void loadCountriesData()
	{
		// The query is keyed by the current user's language id.
		mCountries = DBManager.getAllCountries(SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId());
		// The new list, and maybe a new list view, need a new adapter.
		mAdapter = null;
	}
	
	private void initReference()
	{
		// getView() is the base wrapper; the list view is found inside the subclass content it
		// holds.
		mLvCountries = (ListView) getView().findViewById(R.id.lv_countries);
	}
	
	private void setListeners()
	{
		mLvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// A missing listener only skips the callback; the fragment is popped either way.
				if (mSelectCountryListener != null)
				{
					mSelectCountryListener.onSelectCountry(mCountries.get(position));
				}
				((MainActivity)getActivity()).getFragmentSwapper().popFragment();
			}
		});
	}
	
	private void setAdapter()
	{
		// Each start creates the adapter, as loadCountriesData drops the old one.
		if (mAdapter == null)
		{
			mAdapter = new CountriesAdapter(getActivity(), mCountries);
			mLvCountries.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}
}
