/*
 * Shows the languages stored in the database as a tappable list, hands the chosen one to a
 * listener passed in the arguments, then pops this fragment. Each onStart runs a fixed sequence:
 * read arguments, reload the list from DBManager, find the list view, attach the click handler,
 * and build the adapter. The handler and the adapter need the view found by initReference, and the
 * handler indexes the same list the adapter shows. A gender argument, when present, tints the host
 * activity's action bar.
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
import ui.adapters.LanguagesAdapter;
import ui.interfaces.ISelectLanguageListener;

import utils.global.DBManager;
import utils.global.Language;
import utils.global.User;

public class LanguagesFragment extends ABaseFragment{


	private ArrayList<Language> mLanguages;

	private ListView mLvLanguages;

	private LanguagesAdapter mAdapter;

	private ISelectLanguageListener mSelectLanguageListener;

	@Override
	protected View setMyContentView() {
		// The view is inflated with no parent, so it gets no layout params from the XML; the next
		// line sets it to fill both directions.
		View root = getActivity().getLayoutInflater().inflate(R.layout.languages_layout, null);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Arguments are read first so the listener and action bar color are set before any row can
		// be tapped.
		getItentData();
		loadLanguagesData();
		initReference();
		setListeners();
		setAdapter();
	}

	private void getItentData() {
		Bundle data = getArguments();
		if (data != null){
			// The listener arrives as a Serializable under "InterfaceListener"; if it is absent, a
			// tap only pops the fragment.
			mSelectLanguageListener = (ISelectLanguageListener) data.getSerializable("InterfaceListener");
			User.eGender gender = (User.eGender) data.getSerializable("GENDER_COLOR");
			if (gender != null){
				// The host is assumed to be a BaseActivity; the action bar is tinted only when its
				// view exists.
				if (((BaseActivity)getActivity()).mActionBarView!=null){
					((BaseActivity)getActivity()).mActionBarView.setBackgroundColor(getResources().getColor(gender == User.eGender.Male?R.color.Male:R.color.Female));
				}
			}
		}
	}

	private void loadLanguagesData(){
		mLanguages = DBManager.getAllLanguages();
		// The new list, and maybe a new list view, need a new adapter.
		mAdapter = null;
	}

	private void initReference() {
		// Both setListeners and setAdapter use this reference, so it must be set before they run.
		mLvLanguages = (ListView) getView().findViewById(R.id.lv_languages);
	}

	private void setListeners() {
		mLvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSelectLanguageListener != null) {
					// The position indexes mLanguages directly, which matches the rows because the
					// adapter is built from this same list.
					mSelectLanguageListener.onSelectLanguage(mLanguages.get(position));
				}
				((MainActivity) getActivity()).getFragmentSwapper().popFragment();
			}
		});
	}

	private void setAdapter() {
		// Each start creates the adapter, as loadLanguagesData drops the old one.
		if (mAdapter == null) {
			mAdapter = new LanguagesAdapter(getActivity(), mLanguages);
			mLvLanguages.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}



}
