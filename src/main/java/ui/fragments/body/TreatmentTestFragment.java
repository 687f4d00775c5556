/*
 * Runs the screen for a test treatment of the current body part. Each onStart reads the start time
 * from the arguments, takes the body part and energy levels from MainActivity, picks the treatment
 * to close from the database, fills the labels and starts the flashing finish button. A finish
 * click shows a progress dialog and sends a finish request through the main controller, with this
 * fragment as both listeners. Success opens TreatmentSummaryFragment and hands it this fragment
 * and the treatment; an error shows a server error dialog. Both outcomes close the progress
 * dialog.
 */
package ui.fragments.body;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import services.objects.request.RequestFinishTreatment;
import services.objects.response.ResponseDataBases;

import ui.activities.MainActivity;
import ui.interfaces.IFragmentEventsListener;

import utils.GeneralMethods;
import utils.Utils;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.Energy;
import utils.global.Treatment;

public class TreatmentTestFragment extends ATreatmentBaseFragment implements IFragmentEventsListener,
		Response.Listener<ResponseDataBases>, Response.ErrorListener {
	/**
	 * Kept because onResponse puts this fragment into a Bundle as a Serializable.
	 */
	private static final long serialVersionUID = -8337969509559610062L;
	private TextView mTvBodyPart;
	private TextView mTvEnergyLevel;
	private TextView mTvTreatmentNum;
	private TextView mTvMessage;
	private Button mBtnFinish;

	private BodyPart mBodyPart;
	private ArrayList<Energy> mEnergyLevels;
	private Treatment mCurrentTreatment;

	/**
	 * Both times are epoch milliseconds: the start comes from the arguments and the end is taken
	 * when finish is clicked.
	 */
	private long mTreatmentEndTime;
	private long mTreatmentStartTime;

	@Override
	protected View setMyContentView() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_treatment_test, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The order matters: data must be loaded before setDataAndGui reads it, and views must be
		// found before listeners and the animation use them. All of it reruns on every onStart.
		getIntentExtras();
		initData();
		initReference();
		setListeners();
		setDataAndGui();
		makeFinishButtonFlash();
	}

	public void getIntentExtras() {
		Bundle extraBundle = getArguments();
		// With no arguments the start time keeps its previous value, which is 0 on first start.
		if (extraBundle == null)
			return;
		mTreatmentStartTime = extraBundle.getLong("treatmentStartTime", 0);
	}

	private void initData() {
		mBodyPart = ((MainActivity) getActivity()).getCurrentBodyPart();
		mEnergyLevels = ((MainActivity) getActivity()).getEnergyLevels();
		// An empty Treatment is the fallback when there is no body part or no untreated treatment,
		// so the finish request still has an object to read an id from.
		mCurrentTreatment = new Treatment();
		if (mBodyPart != null) {
			ArrayList<Treatment> treatments = DBManager.getAllUntreatedTreatmentsForBodyPartId(mBodyPart.getBodyPartId());
			if (treatments != null && treatments.size() > 0) {
				// Only the first untreated treatment in the list returned by DBManager is used.
				mCurrentTreatment = treatments.get(0);
			}
		}
	}

	private void initReference() {
		if (getView() == null)
			return;
		mTvBodyPart = (TextView) getView().findViewById(R.id.tv_treatmentTest_bodyPart);
		mTvEnergyLevel = (TextView) getView().findViewById(R.id.tv_treatmentTest_energyLevel);
		mTvTreatmentNum = (TextView) getView().findViewById(R.id.tv_treatmentTest_treatmentsCount);
		mTvMessage = (TextView) getView().findViewById(R.id.tv_treatmenttest_message);
		mBtnFinish = (Button) getView().findViewById(R.id.btn_treatmentTest_finish);
	}

	private void setListeners() {
		mBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOnFinishButtonClick();
			}
		});
	}

	private void doOnFinishButtonClick() {
		((MainActivity) getActivity()).setProgressDialog(true);
		// Without a controller or body part no request is sent, so the else branch closes the
		// dialog opened just above.
		if (((MainActivity) getActivity()).getMainController() != null && mBodyPart != null) {
			mTreatmentEndTime = new Date().getTime();
			// isRemind is true while GeneralMethods reports that not all needed tests are done for
			// this body part and energy levels.
			boolean isRemind = !GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels);
			RequestFinishTreatment req = new RequestFinishTreatment(mBodyPart.getBodyPartId(), mCurrentTreatment.getTreatmentId(), isRemind,
					mTreatmentStartTime, mTreatmentEndTime, null, null);
			((MainActivity) getActivity()).getMainController().finishTreatment(req, this, this);
		}
		else ((MainActivity) getActivity()).setProgressDialog(false);
	}

	private void setDataAndGui() {
		if (mBodyPart == null)
			return;
		// The treatment number uses the body part's count plus one once all needed tests are done,
		// and the test count plus one otherwise.
		if (GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels)) {
			mTvTreatmentNum.setText(GeneralMethods.setTreatmentNumberText(mBodyPart.getTreatmentsCountPlusOneString(), getActivity()));
		}
		else {
			mTvTreatmentNum.setText(GeneralMethods.setTreatmentNumberText(
					GeneralMethods.getTreatmentTestStringPlusOne(mBodyPart), getActivity()));
		}

		mTvEnergyLevel.setText(GeneralMethods.setEnergyLevelText(getActivity(), mBodyPart.getEnergyLevelIdString()));
		mTvBodyPart.setText(BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity())
				.toUpperCase(Locale.getDefault()));
		mTvBodyPart.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
		// The second-test message is set only when exactly one test is recorded; otherwise the
		// layout's text stays.
		if (mBodyPart.getTestsCount() == 1) {
			mTvMessage.setText(R.string.second_test_message);
		}
	}

	private void makeFinishButtonFlash() {
		mBtnFinish.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.finish_button_animation_male,
				R.drawable.finish_button_animation_female));
		// The cast works only because both gender drawables set above are frame animations.
		AnimationDrawable frameAnimation = (AnimationDrawable) mBtnFinish.getBackground();
		frameAnimation.start();
	}

	@Override
	public void doOnFragmentDestroy() {
		((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.BodyPart);
		setDataAndGui();
		makeFinishButtonFlash();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, and CREATOR returns a new empty fragment, so no field survives
	 * parceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<TreatmentTestFragment> CREATOR = new Parcelable.Creator<TreatmentTestFragment>() {
		public TreatmentTestFragment createFromParcel(Parcel in) {
			return new TreatmentTestFragment();
		}

		public TreatmentTestFragment[] newArray(int size) {
			return new TreatmentTestFragment[size];
		}
	};

	@Override
	public void onResponse(ResponseDataBases response) {
		((MainActivity) getActivity()).setProgressDialog(false);
		Bundle b = new Bundle();
		// The summary screen gets this fragment as its events listener, which is how
		// doOnFragmentDestroy gets called.
		b.putSerializable("FragmentEventsListener", this);
		b.putParcelable("currentTreatment", mCurrentTreatment);
		b.putBoolean("isFromTest", true);
		((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(TreatmentSummaryFragment.class, b, R.id.fl_main_tabContent,
				true);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		((MainActivity) getActivity()).setProgressDialog(false);
		Utils.createFormattedServerErrorDialog(getActivity(), error).show();
	}
}
