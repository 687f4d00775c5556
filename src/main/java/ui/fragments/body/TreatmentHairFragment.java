/*
 * Lets the user pick one of six hair colours and returns the choice to a listener. The arguments
 * supply the listener and the previous choice; setMyContentView reads them before building the
 * views, so the saved choice is highlighted at once. A click highlights the tapped colour and,
 * when the listener implements IHairColorListener, reports the 1-based choice and pops this screen
 * off the back stack.
 */
package ui.fragments.body;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ewavemobile.silkn.R;

import java.io.Serializable;
import java.util.ArrayList;

import ui.interfaces.IHairColorListener;

import utils.GeneralMethods;

public class TreatmentHairFragment extends ATreatmentBaseFragment implements View.OnClickListener {
	private ArrayList<RelativeLayout> mHairColors;
	private Serializable mListener;
	/**
	 * The choice is 1-based, matching the layout order; -1 means no choice.
	 */
	private int mHairColorChoosen = -1;

	@Override
	protected View setMyContentView() {
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_hair_color, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getIntentExtra();
		initViews(v);
		setSelectedHairColor();
		return v;
	}

	private void getIntentExtra() {
		Bundle extra = this.getArguments();
		if (extra != null) {
			mListener = extra.getSerializable("InterfaceListener");
			// getInt gives 0 when the key is missing, which highlights nothing, the same as -1.
			mHairColorChoosen = extra.getInt("HAIR_COLOR");
		}
	}

	private void initViews(View v) {
		this.mHairColors = new ArrayList<RelativeLayout>();

		this.mHairColors.add((RelativeLayout) v.findViewById(R.id.rl_hairColor_One));
		this.mHairColors.add((RelativeLayout) v.findViewById(R.id.rl_hairColor_Two));
		this.mHairColors.add((RelativeLayout) v.findViewById(R.id.rl_hairColor_Three));
		this.mHairColors.add((RelativeLayout) v.findViewById(R.id.rl_hairColor_Four));
		this.mHairColors.add((RelativeLayout) v.findViewById(R.id.rl_hairColor_Five));
		this.mHairColors.add((RelativeLayout) v.findViewById(R.id.rl_hairColor_Six));

		for (RelativeLayout hairColorLayout : mHairColors) {
			hairColorLayout.setOnClickListener(this);
		}
	}

	private void setSelectedHairColor() {
		for (RelativeLayout hairColorLayout : mHairColors) {
			// Every highlight is cleared first, so at most one colour is marked.
			hairColorLayout.setBackgroundResource(0);
		}

		// Only values from 1 to 6 are shown, so 0, -1 or any larger number leaves every colour
		// plain.
		if (mHairColorChoosen > 0 && mHairColorChoosen <= mHairColors.size()) {
			mHairColors.get(mHairColorChoosen - 1).setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.hair_circle_m, R.drawable.hair_circle_f));
		}
	}

	@Override
	public void onClick(View v) {
		if (mHairColors.contains(v)) {
			mHairColorChoosen = mHairColors.indexOf(v) + 1;
			setSelectedHairColor();

			// With any other listener, or none, the highlight moves but the screen stays open and
			// nothing is reported.
			if (mListener instanceof IHairColorListener) {
				((IHairColorListener) mListener).onHairColorChosen(mHairColorChoosen);
				getFragmentManager().popBackStack();
			}

		}
	}
}
