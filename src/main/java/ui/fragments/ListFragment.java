/*
 * A general pick-one list whose row count, strings, row offset and callback all come from the
 * fragment arguments. Setup runs once, while the content view is created: arguments are read
 * before the list is built, because the adapter takes them. A tapped row is shifted by the offset
 * and reported to each listener interface the callback implements, and the back stack is popped
 * after each report.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ewavemobile.silkn.R;

import java.io.Serializable;

import ui.adapters.SimpleListAdapter;
import ui.interfaces.IDiscomfortListener;
import ui.interfaces.IEnergyLevelListener;
import ui.interfaces.ISideEffectListener;
import ui.interfaces.ITreatmentsNumberListener;

public class ListFragment extends ABaseFragment{
	
	private String[] mStringArray = null;
	
	/**
	 * Stays -1 when there are no arguments; it is passed to SimpleListAdapter unchanged.
	 */
	private int mNumOfRows = -1;

	/**
	 * Added to the tapped position before it is reported, so rows can stand for values that do not
	 * start at zero.
	 */
	private int mListCountOffset = 0;

	private Serializable mListener;
	
	private ListView mListView;

	private SimpleListAdapter mAdapter;
	
	@Override
	protected View setMyContentView() {
		View root = getActivity().getLayoutInflater().inflate(R.layout.list_layout, null);
		((LinearLayout)root).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		getIntentExtra();
		initListView(root);
		return root;
	}

	private void getIntentExtra() {
		Bundle data = getArguments();
		if (data!=null){
			// Bundle.getInt returns 0 for a missing key, so an absent offset means no shift.
			mNumOfRows = data.getInt("NUMBER_OF_ROWS");
			mStringArray = data.getStringArray("LIST_DATA");
			mListener = data.getSerializable("InterfaceListener");
			mListCountOffset = data.getInt("listCountOffset");
		}
	}

	private void initListView(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.lv_diary_dayTreatmentsList);
		mAdapter = new SimpleListAdapter(getActivity(), mNumOfRows, mListCountOffset, mStringArray);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with an offset of 1, tapping row 0 reports 1, and tapping row 2 reports
				// 3.
				int realPosition = position + mListCountOffset;
				// These checks are not else-if, so a listener that implements several interfaces
				// gets each matching callback and one popBackStack per match.
				if (mListener instanceof IEnergyLevelListener){
					((IEnergyLevelListener) mListener).onEnergyLevelChosen(realPosition);
					getFragmentManager().popBackStack();
				}

				if (mListener instanceof ITreatmentsNumberListener){
					((ITreatmentsNumberListener) mListener).onTreatmentsNumberChosen(realPosition);
					getFragmentManager().popBackStack();
				}

				if (mListener instanceof ISideEffectListener){
					((ISideEffectListener) mListener).onSideEffectChosen(realPosition, mStringArray[realPosition]);
					getFragmentManager().popBackStack();
				}

				if (mListener instanceof IDiscomfortListener){
					((IDiscomfortListener) mListener).onDiscomfortChosen(realPosition,mStringArray[realPosition]);
					getFragmentManager().popBackStack();
				}
			}
		});
	}


}
