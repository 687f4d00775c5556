/*
 * Shows a summary after a treatment or test: the treatment count, energy level, body part,
 * discomfort and side effect. Each editable row opens a ListFragment whose serializable listener
 * calls back into onEnergyLevelChosen, onDiscomfortChosen or onSideEffectChosen, and these update
 * mBodyPart and the text views. Done sends a RequestSummaryTreatment through the main controller
 * when the treatment id is positive. Otherwise it stores the test result in DBManager and calls
 * onResponse(null) itself. Both paths end in doOnSuccessResponse, which reloads the body part and
 * picks the next screen from the severe flag and test progress. All setup runs in onStart, so it
 * repeats each time the fragment returns from a list screen.
 */
package ui.fragments.body;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Locale;

import services.objects.request.RequestSummaryTreatment;
import services.objects.response.ResponseDataBases;

import ui.activities.MainActivity;
import ui.dialog.DialogTreatment;
import ui.fragments.ListFragment;
import ui.interfaces.IDiscomfortListener;
import ui.interfaces.IEnergyLevelListener;
import ui.interfaces.IFragmentEventsListener;
import ui.interfaces.ISideEffectListener;

import utils.GeneralMethods;
import utils.ble.objects.TreatmentDynamicInformation;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.Discomfort;
import utils.global.Energy;
import utils.global.SideEffects;
import utils.global.SilknApplication;
import utils.global.Treatment;

public class TreatmentSummaryFragment extends ATreatmentBaseFragment implements View.OnClickListener, IFragmentEventsListener,
		Response.Listener<ResponseDataBases>, Response.ErrorListener {

	/** Constants. */
	private static final long serialVersionUID = -1611180080917656686L;

	/** Members. */
	private Button mBtnDone;
	/**
	 * Taken from MainActivity in each onStart, edited by the choices made here, and replaced by
	 * the stored copy after Done succeeds.
	 */
	private BodyPart mBodyPart;
	/**
	 * Comes from the arguments, else the first untreated treatment of the body part, else a new
	 * Treatment. Its id decides whether the count is shown and whether Done calls the service.
	 */
	private Treatment mCurrentTreatment;
	/**
	 * Ids chosen in the lists, 0 until chosen; the value 4 is treated as severe by both handlers.
	 */
	private int mDiscomfort, mSideEffects;

	/** The energy level that the user chose here, 0 until one is chosen. */
	private int mChosenEnergyLevel;
	/**
	 * Both are read from the arguments: mIsFromTest switches the count text, and
	 * mShouldStartNewTreatment sends a finished, non-first treatment back to
	 * TreatmentBeforeStartFragment.
	 */
	private boolean mShouldStartNewTreatment = false, mIsService = true, mIsFromTest;

	/** Views. */
	private TextView mTvTreatmentCount, mTvEnergyLevel, mTvBodyPart, mTvDiscomfort, mTvSideEffects;
	private RelativeLayout mBtnEnergyLevel, mBtnDiscomfort, mBtnSideEffect;
	/**
	 * Passed to isAllNeededTestDone both for the request flag and for the navigation decision.
	 */
	private ArrayList<Energy> mEnergyLevels;

	/** Overridden Methods. */
	@Override
	protected View setMyContentView() {
		// Set content view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_treatment_summary, null);
		// Inflated with no parent, so the layout params are set here.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	/** Initialization. */
	@Override
	public void onStart() {
		// initData must run first because getIntentData uses mBodyPart for the untreated lookup,
		// and the views must exist before listeners and data are set.
		super.onStart();

		initData();
		getIntentData();
		initViews();
		setListeners();
		setData();
	}

	@Override
	public int describeContents() {
		// Parcelable support writes no fields, so CREATOR can only build an empty fragment.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	private void getIntentData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Both flags default to false when their keys are absent.
			mShouldStartNewTreatment = bundle.getBoolean("shouldStartNewTreatment", false);
			mIsFromTest = bundle.getBoolean("isFromTest", false);
			mCurrentTreatment = bundle.getParcelable("currentTreatment");
			if (mCurrentTreatment == null) {
				mCurrentTreatment = new Treatment();
				if (mBodyPart != null) {
					// The first entry in the list order returned by DBManager is used.
					ArrayList<Treatment> notTreatedList = DBManager.getAllUntreatedTreatmentsForBodyPartId(mBodyPart.getBodyPartId());
					if (notTreatedList != null && notTreatedList.size() > 0) {
						mCurrentTreatment = notTreatedList.get(0);
					}
				}
			}
		}
	}

	private void initData() {
		mBodyPart = ((MainActivity) getActivity()).getCurrentBodyPart();
		mEnergyLevels = ((MainActivity) getActivity()).getEnergyLevels();
	}

	/** Initialization Methods. */
	private void initViews() {
		// The root view exists by onStart, since it is created from setMyContentView.
		if (this.getView() != null) {
			mTvTreatmentCount = (TextView) this.getView().findViewById(R.id.tv_treatmentSummary_treatmentCount);
			mTvEnergyLevel = (TextView) this.getView().findViewById(R.id.tv_treatmentSummary_energylevel);
			mTvBodyPart = (TextView) this.getView().findViewById(R.id.tv_treatmentSummary_bodyPart);
			mTvDiscomfort = (TextView) this.getView().findViewById(R.id.tv_treatmentSummary_discomfort);
			mTvSideEffects = (TextView) this.getView().findViewById(R.id.tv_treatmentSummary_sideEffcts);
			mBtnEnergyLevel = (RelativeLayout) this.getView().findViewById(R.id.rl_treatmentSummary_energyLevel);
			mBtnDiscomfort = (RelativeLayout) this.getView().findViewById(R.id.rl_treatmentSummary_discomfort);
			mBtnSideEffect = (RelativeLayout) this.getView().findViewById(R.id.rl_treatmentSummary_sideEffcts);
			mBtnDone = (Button) this.getView().findViewById(R.id.btn_treatmentSummary_done);
		}
	}

	private void setListeners() {
		mBtnEnergyLevel.setOnClickListener(this);
		mBtnDiscomfort.setOnClickListener(this);
		mBtnSideEffect.setOnClickListener(this);
		// The treatment count is hidden when the id is 0, and shown for any other id.
		if (mCurrentTreatment.getTreatmentId() == 0) {
			mTvTreatmentCount.setVisibility(View.GONE);
		} else {
			mTvTreatmentCount.setVisibility(View.VISIBLE);
		}
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOnDoneButtonClick();
			}
		});
	}

	private void doOnDoneButtonClick() {
		// try to send summarize to service
		// NOTE:: If treatment id == 0 - it means you are in test treatment
		((MainActivity) getActivity()).setProgressDialog(true);
		// The request is sent only when a controller exists; this fragment is both the success and
		// the error listener.
		if (((MainActivity) getActivity()).getMainController() != null) {
			if (mCurrentTreatment.getTreatmentId() > 0) {
				// The last argument is true while the needed tests are still not all done.
				RequestSummaryTreatment request = new RequestSummaryTreatment(mBodyPart, mCurrentTreatment.getTreatmentId(), mSideEffects,
						mDiscomfort, !GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels));
				((MainActivity) getActivity()).getMainController().summaryTreatment(request, this, this);
			} else {
				// Change the body part status
				mBodyPart.setStatus(BodyPart.eBodyPartStatus.Defined);
				// The status is set both in memory and in the database; the energy level and
				// severe flag are then saved as the test result.
				DBManager.setBodyPartStatusById(mBodyPart.getBodyPartId(), BodyPart.eBodyPartStatus.Defined);
				DBManager.setBodyPartTestResultById(mBodyPart.getBodyPartId(), mBodyPart.getEnergyLevelId(), mBodyPart.isSevereSideEffect());
				// Runs the same success path that a service response would run, with no network
				// call.
				onResponse(null);
			}
		}
	}

	private void setData() {
		if (mBodyPart != null) {
			// Outside a test, the count comes from the body part; in a test, a test string is
			// used.
			if (!mIsFromTest)
				mTvTreatmentCount.setText(GeneralMethods.setTreatmentNumberText(mBodyPart.getTreatmentsCountString(), getActivity()));
			else
				mTvTreatmentCount.setText(GeneralMethods.setTreatmentNumberText(GeneralMethods.getTreatmentTestString(mBodyPart), getActivity()));
			mTvEnergyLevel.setText(mBodyPart.getEnergyLevelIdString());
			// The body part name is upper-cased with the device locale.
			mTvBodyPart.setText(BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity()).toUpperCase(Locale.getDefault()));
			mTvBodyPart.setTextColor(this.getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
			mBtnDone.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.button_male, R.drawable.button_female));
			// This runs last so that the user's choice, or else a BLE reading, replaces the stored
			// energy level shown above.
			if (mChosenEnergyLevel > 0)
				onEnergyLevelChosen(mChosenEnergyLevel);
			else
				setEnergyLevelFromBleIfPossible();
		}
	}

	private void setEnergyLevelFromBleIfPossible() {
		// A BLE reading is used only for a BLE product, with the activity attached and the BLE
		// service available.
		if (SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null
				&& SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle() && getActivity() != null
				&& ((MainActivity) getActivity()).getSilknBleService() != null) {

			TreatmentDynamicInformation treatmentDynamicInformation = ((MainActivity) getActivity()).getSilknBleService()
					.getTreatmentDynamicInformation();

			if (treatmentDynamicInformation != null) {
				// Only levels 1 to 5 are accepted. Example: a reading of 0 or 6 keeps the stored
				// level shown by setData.
				if (treatmentDynamicInformation.getCurrentLevel() >= 1 && treatmentDynamicInformation.getCurrentLevel() <= 5) {
					mBodyPart.setEnergyLevelId(treatmentDynamicInformation.getCurrentLevel());
					mTvEnergyLevel.setText(String.valueOf(treatmentDynamicInformation.getCurrentLevel()));
				}
			}
		}
	}

	/** Interface Methods. */
	@Override
	public void onClick(View view) {
		// For an unknown view id this stays null, and no navigation happens.
		Class<ListFragment> fragmentClass = null;
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.rl_treatmentSummary_energyLevel:
			fragmentClass = ListFragment.class;
			// Add data to intent.
			bundle.putInt("NUMBER_OF_ROWS", 5);
			bundle.putInt("listCountOffset", 1);
			// The anonymous listener travels in the bundle and forwards to this fragment instance;
			// its Parcelable methods write nothing.
			bundle.putSerializable("InterfaceListener", new IEnergyLevelListener() {
				private static final long serialVersionUID = -4742843377104228287L;

				@Override
				public void onEnergyLevelChosen(int energyLevel) {
					TreatmentSummaryFragment.this.onEnergyLevelChosen(energyLevel);
				}

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
				}
			});
			break;
		case R.id.rl_treatmentSummary_discomfort:
			fragmentClass = ListFragment.class;
			// The descriptions come from the database in the current user's language, and their
			// order is the order in which the list shows them.
			ArrayList<Discomfort> discomfortList = DBManager.getAllDiscomfortLevels(SilknApplication.getInstance().getCurrentUser().getLanguage()
					.getLanguageId());
			String[] discomfortPossibilities = new String[discomfortList.size()];
			for (int i = 0; i < discomfortList.size(); i++) {
				discomfortPossibilities[i] = discomfortList.get(i).getDiscomfortDescription();
			}
			bundle.putStringArray("LIST_DATA", discomfortPossibilities);
			bundle.putSerializable("InterfaceListener", new IDiscomfortListener() {
				private static final long serialVersionUID = -5681523171913044905L;

				@Override
				public void onDiscomfortChosen(int discomfort, String discomfortString) {
					TreatmentSummaryFragment.this.onDiscomfortChosen(discomfort, discomfortString);
				}

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
				}
			});
			break;
		case R.id.rl_treatmentSummary_sideEffcts:
			fragmentClass = ListFragment.class;
			// Data to populate.
			ArrayList<SideEffects> sideEffectsList = DBManager.getAllSideEffects(SilknApplication.getInstance().getCurrentUser().getLanguage()
					.getLanguageId());
			String[] sideEffectsPossibilities = new String[sideEffectsList.size()];
			for (int i = 0; i < sideEffectsList.size(); i++) {
				sideEffectsPossibilities[i] = sideEffectsList.get(i).getSideEffect();
			}
			// Add data to intent.
			bundle.putStringArray("LIST_DATA", sideEffectsPossibilities);
			bundle.putSerializable("InterfaceListener", new ISideEffectListener() {
				private static final long serialVersionUID = 931914646612759081L;

				@Override
				public void onSideEffectChosen(int sideEffectId, String sideEffect) {
					TreatmentSummaryFragment.this.onSideEffectChosen(sideEffectId, sideEffect);
				}

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
				}
			});
			break;
		}

		// Navigate to next fragment.
		if (fragmentClass != null)
			((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(fragmentClass, bundle, R.id.fl_main_tabContent, true);
	}

	public void onEnergyLevelChosen(int energyLevel) {
		// Choices that arrive after the fragment has detached are dropped.
		if (getActivity() == null)
			return;
		// Kept so that the next onStart can reapply it through setData over the stored or BLE
		// level.
		mChosenEnergyLevel = energyLevel;
		mBodyPart.setEnergyLevelId(energyLevel);
		// The int is converted to text by string concatenation.
		mTvEnergyLevel.setText(energyLevel + "");
	}

	public void onSideEffectChosen(int sideEffectChoosen, String sideEffectData) {
		if (getActivity() == null)
			return;
		// Saves chosen side effect.
		mSideEffects = sideEffectChoosen;

		// Print side effects word.
		mTvSideEffects.setText(sideEffectData);

		// Side effect id 4 sets the severe flag and shows a warning. Any other id clears the flag
		// unless the discomfort is severe.
		mBodyPart.setIsSevereSideEffect(mSideEffects == 4 || mDiscomfort == 4);
		// Severe level shows a warning.
		if (mSideEffects == 4) {
			// Formats the warning with the body part name; both buttons only dismiss, and the no
			// button is removed.
			new DialogTreatment(getActivity(), String.format(getString(R.string.SideEffectWarning),
					BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity())), null, getString(R.string.ok)) {

				@Override
				public void onYesButton() {
					dismiss();
				}

				@Override
				public void onNoButton() {
					dismiss();
				}
			}.removeNoButton().show();
		}
	}

	public void onDiscomfortChosen(int discomfortChosen, String discomfortLevelDesc) {
		if (getActivity() == null)
			return;
		// saves chosen discomfort
		mDiscomfort = discomfortChosen;
		// Print discomfort word.
		mTvDiscomfort.setText(discomfortLevelDesc);

		// Severe level shows a warning.
		mBodyPart.setIsSevereSideEffect(mDiscomfort == 4 || mSideEffects == 4);
		// Discomfort shares the same severe flag, which stays set while either is severe. For
		// example, side effect 4 and then discomfort 2 leaves the flag set.
		if (mDiscomfort == 4) {
			// The same one-button warning as for side effects, shown when discomfort is severe.
			new DialogTreatment(getActivity(), String.format(getString(R.string.SideEffectWarning),
					BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity())), null, getString(R.string.ok)) {

				@Override
				public void onYesButton() {
					dismiss();
				}

				@Override
				public void onNoButton() {
					dismiss();
				}
			}.removeNoButton().show();
		}
	}

	/** Private Methods. */
	private void doOnSuccessResponse() {
		// Later decisions use the stored copy, not the edits held in memory.
		mBodyPart = DBManager.getBodyPartById(mBodyPart.getBodyPartId());
		// No next treatment date shows the finish dialog; navigation below still runs.
		if (mBodyPart.getNextTreatmentDate() == null) {
			String bodyPartName = BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity());
			// The body part name fills both placeholders of the message.
			new DialogTreatment(getActivity(), String.format(Locale.getDefault(), getString(R.string.FinishTreatments), bodyPartName, bodyPartName),
					null, getString(R.string.ok)) {

				@Override
				public void onYesButton() {
					dismiss();
				}

				@Override
				public void onNoButton() {
					dismiss();
				}
			}.removeNoButton().show();
		}
		// NOTE:: It means the user is not allowed to continue
		// If there are severe side effect/discomfort - return to the body part screen.
		if (mBodyPart.isSevereSideEffect()) {
			// With a severe flag, the reminder is cancelled and the screen goes to
			// BodyPartFragment without adding to the back stack.
			GeneralMethods.cancelReminder(getActivity(), mBodyPart);
			((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(BodyPartFragment.class, null, R.id.fl_main_tabContent, false);
		} else {
			// Example: tests done and a count of 0 gives TreatmentBeforeStartFragment; a count of
			// 3 without mShouldStartNewTreatment gives BodyPartFragment; unfinished tests give
			// TreatmentBeforeStartFragment. An existing instance is popped to, otherwise a new one
			// is shown.
			Class fragment;

			// If all needed tests are done.
			if (GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels)) {
				// If first treatment - start treatments automatically
				if (mBodyPart.getTreatmentsCount() == 0) {
					fragment = TreatmentBeforeStartFragment.class;
				} else if (mShouldStartNewTreatment) {
					fragment = TreatmentBeforeStartFragment.class;
				} else { // Otherwise we want to return for body part screen.
					fragment = BodyPartFragment.class;
				}
			} else { // If test is not over we want to return for test screen.
				fragment = TreatmentBeforeStartFragment.class;
			}
			// NOTE:: Pop all the fragments until need fragment else show it;
			if (((MainActivity) getActivity()).getFragmentSwapper().findFragmentById(fragment.getSimpleName()) != null) {

				// Clear fragments from stack.
				((MainActivity) getActivity()).getFragmentSwapper().popToFragment(fragment.getSimpleName());
			} else {
				((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(fragment, null, R.id.fl_main_tabContent, false);
			}
		}
	}

	/** Interface Methods. */
	@Override
	public void doOnFragmentDestroy() {
		// Reset changes.
		((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.BodyPart);
		// Set new body part.
		setData();
	}

	/**
	 * Called by Volley and directly after a test; the response object itself is never read.
	 */
	@Override
	public void onResponse(ResponseDataBases response) {
		if (getActivity() == null)
			return;
		((MainActivity) getActivity()).setProgressDialog(false);
		doOnSuccessResponse();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// An error only hides the progress dialog, so the user stays here and can press Done
		// again.
		if (getActivity() == null)
			return;
		((MainActivity) getActivity()).setProgressDialog(false);
	}

	/** Parcelable. */
	// ////------------------------------------- Parcelable ------------------------------------/////////
	public static final Parcelable.Creator<TreatmentSummaryFragment> CREATOR = new Parcelable.Creator<TreatmentSummaryFragment>() {
		@Override
		public TreatmentSummaryFragment createFromParcel(Parcel in) {
			// No state is read from the parcel, which matches the empty writeToParcel.
			return new TreatmentSummaryFragment();
		}

		@Override
		public TreatmentSummaryFragment[] newArray(int size) {
			return new TreatmentSummaryFragment[size];
		}
	};
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

}
