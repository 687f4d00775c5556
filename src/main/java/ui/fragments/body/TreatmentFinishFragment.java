/*
 * Shows the end-of-treatment screen for the current body part and reports the finished treatment
 * to the server. onStart reads the start time, takes the body part's first untreated treatment
 * from the database, binds the views, fills the texts, starts the flashing button and sizes the
 * pulse bar. This order matters because each step uses fields set by the one before. While the
 * device sends updates, onTreatmentDynamicInformationUpdate moves the bar. Finishing locks the
 * device and either calls finishTreatment or calls onResponse directly. onResponse pushes the BLE
 * data and opens the summary, handing it this fragment, whose doOnFragmentDestroy refreshes the
 * screen and unlocks the device.
 */
package ui.fragments.body;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
import ui.dialog.SilknDialog;
import ui.interfaces.IBleEventsListener;
import ui.interfaces.IFragmentEventsListener;

import utils.GeneralMethods;
import utils.PreferencesUtils;
import utils.Utils;
import utils.ble.objects.ColorMeasurements;
import utils.ble.objects.DeviceSerialNumber;
import utils.ble.objects.LockUnlockDevice;
import utils.ble.objects.TreatmentDynamicInformation;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.Energy;
import utils.global.Pulse;
import utils.global.SilknApplication;
import utils.global.Treatment;

/**
 * The fragment is itself the success and error listener passed to finishTreatment, so onResponse
 * and onErrorResponse below end each finish attempt.
 */
public class TreatmentFinishFragment extends ATreatmentBaseFragment implements IFragmentEventsListener, IBleEventsListener, Response.Listener<ResponseDataBases>, Response.ErrorListener {

	private static final long serialVersionUID = -7679169154052314297L;
	private TextView mTvBodyPart, mTvTreatmentCount, mTvEnergyLevel, mTvTotalPulses;
	private Button mBtnFinish;
	private BodyPart mBodyPart;
	private Treatment mCurrentTreatment;
	private long mTreatmentStartTime, mTreatmentEndTime;
	private LinearLayout mLlPulses, mLlPulsesBackgroundContainer, mLlPulsesBackgroundMin, mLlPulsesBackgroundBetween, mLlPulsesBackgroundMax;
	private SeekBar mSbPulses;
	private ArrayList<Energy> mEnergyLevels;
	private boolean mIsBlePulsesMade = false; // Indicates if pulses were actually produced by the BLE device, needed to show an "are you sure" message when the user clicks "finish"
	private boolean mIsService = true;
	private TreatmentDynamicInformation mCurrentTreatmentDynamicInformation; // Holds the treatment information accumulated from the BLE service
	private Pulse mPulse;

	/**
	 * Every parcel yields a new, empty fragment, matching writeToParcel, which writes nothing; no
	 * field survives through the parcel.
	 */
	public static final Parcelable.Creator<TreatmentFinishFragment> CREATOR = new Parcelable.Creator<TreatmentFinishFragment>() {

		@Override
		public TreatmentFinishFragment[] newArray(int size) {
			return new TreatmentFinishFragment[size];
		}

		@Override
		public TreatmentFinishFragment createFromParcel(Parcel source) {
			return new TreatmentFinishFragment();
		}
	};

	// *************************************************
	// Life cycle
	// *************************************************

	// *************************************************
	// onStart
	// *************************************************

	@Override
	public void onStart() {
		super.onStart();
		getIntentExtras();
		initData();
		initReferences();
		setListeners();
		setDataAndGui();
		makeFinishButtonFlash();
		setPulsesProgressBar();

	}

	/**
	 * When no arguments are set, or the key is missing, the start time stays 0 and is sent as 0 in
	 * the finish request.
	 */
	public void getIntentExtras() {
		Bundle extras = getArguments();
		if (extras != null) {
			mTreatmentStartTime = extras.getLong("treatmentStartTime", 0);
		}
	}

	// *************************************************
	// init
	// *************************************************
	private void initData() {
		mBodyPart = ((MainActivity) getActivity()).getCurrentBodyPart();
		mEnergyLevels = ((MainActivity) getActivity()).getEnergyLevels();
		// This placeholder stays in use when there is no body part or the database has no
		// untreated treatment for it; its id then decides whether the count is shown and whether
		// the server is called.
		mCurrentTreatment = new Treatment();
		if (mBodyPart != null) {
			ArrayList<Treatment> currentTreatments = DBManager.getAllUntreatedTreatmentsForBodyPartId(mBodyPart.getBodyPartId());
			if (currentTreatments != null && currentTreatments.size() > 0) {
				// Only the first untreated treatment is used; any others in the list are ignored.
				mCurrentTreatment = currentTreatments.get(0);
			}
		}
	}

	private void initReferences() {
		if (getView() != null) {
			mTvBodyPart = (TextView) getView().findViewById(R.id.tv_treatmentFinish_bodyPart);
			mTvTreatmentCount = (TextView) getView().findViewById(R.id.tv_treatmentFinish_treatmentsCount);
			mTvEnergyLevel = (TextView) getView().findViewById(R.id.tv_treatmentFinish_energyLevel);
			mBtnFinish = (Button) getView().findViewById(R.id.btn_treatmentFinish_finish);
			mLlPulses = (LinearLayout) getView().findViewById(R.id.ll_treatmentFinish_pulses);
			mLlPulsesBackgroundContainer = (LinearLayout) getView().findViewById(R.id.ll_treatmentFinish_pulsesBackgroundContainer);
			mLlPulsesBackgroundMin = (LinearLayout) getView().findViewById(R.id.ll_treatmentFinish_pulsesBackgroundMin);
			mLlPulsesBackgroundBetween = (LinearLayout) getView().findViewById(R.id.ll_treatmentFinish_pulsesBackgroundBetween);
			mLlPulsesBackgroundMax = (LinearLayout) getView().findViewById(R.id.ll_treatmentFinish_pulsesBackgroundMax);
			mSbPulses = (SeekBar) getView().findViewById(R.id.sb_treatmentFinish_pulses);
			mTvTotalPulses = (TextView) getView().findViewById(R.id.tv_treatmentFinish_pulses);
		}
	}

	private void setListeners() {
		mBtnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The warning appears only when a BLE service exists, is connected, and no pulse
				// has been seen yet. "Yes" finishes anyway, while "No" has a null listener and
				// just closes the dialog.
				if (((MainActivity) getActivity()).getSilknBleService() != null && ((MainActivity) getActivity()).getSilknBleService().isConnected() && !mIsBlePulsesMade) {
					new SilknDialog(getActivity()).setMessage(R.string.pulses_were_not_recorded).setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onFinishButtonClick();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.no, null).show();
				} else {
					onFinishButtonClick();
				}

			}
		});

		// An id of 0 means no server treatment is known, so the count line is hidden.
		if (mCurrentTreatment.getTreatmentId() == 0) {
			mTvTreatmentCount.setVisibility(View.GONE);
		} else {
			mTvTreatmentCount.setVisibility(View.VISIBLE);
		}
	}

	private void onFinishButtonClick() {
		((MainActivity) getActivity()).setProgressDialog(true);

		// The device is locked before finishing. doOnFragmentDestroy, or a failed request, unlocks
		// it again.
		changeBleDeviceLockStateIfNeeded(LockUnlockDevice.eLockState.Locked);

		// set pulse counter back to zero
		PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL1counter", 0);
		PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL2counter", 0);
		PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL3counter", 0);
		PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL4counter", 0);
		PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL5counter", 0);

		// Both stay null for users without a BLE product or without a bound service, and are then
		// sent as null in the request.
		TreatmentDynamicInformation bindedInformation = null;
		ColorMeasurements colorMeasurements = null;
		if (((MainActivity) getActivity()).getMainController() != null) {
			if (SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle() && getActivity() != null && ((MainActivity) getActivity()).getSilknBleService() != null) {
				bindedInformation = ((MainActivity) getActivity()).getSilknBleService().getTreatmentDynamicInformation();
				// Pulses kept from an earlier finish, collected by doBleFinishTasksIfNeeded, are
				// merged into the service's current data so the request carries both.
				if (mCurrentTreatmentDynamicInformation != null) {
					bindedInformation.mergeInformationFromLatestData(mCurrentTreatmentDynamicInformation);
				}

				colorMeasurements = ((MainActivity) getActivity()).getSilknBleService().getColorMeasurements();
			}

			if (mCurrentTreatment.getTreatmentId() > 0) {
				mTreatmentEndTime = new Date().getTime();
				// The third argument is true while the body part still needs test treatments.
				// Start and end times are both epoch milliseconds from Date.
				RequestFinishTreatment requestFinishTreatment = new RequestFinishTreatment(mBodyPart.getBodyPartId(), mCurrentTreatment.getTreatmentId(), !GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels), mTreatmentStartTime, mTreatmentEndTime, colorMeasurements, bindedInformation);
				((MainActivity) getActivity()).getMainController().finishTreatment(requestFinishTreatment, this, this);
			} else {
				// Without a server id, the body part is marked DefinedNoSummary in memory and in
				// the database. onResponse(null) then runs the same follow-up as a successful
				// request.
				mBodyPart.setStatus(BodyPart.eBodyPartStatus.DefinedNoSummary);
				DBManager.setBodyPartStatusById(mBodyPart.getBodyPartId(), BodyPart.eBodyPartStatus.DefinedNoSummary);
				onResponse(null);
			}
		}
	}

	/**
	 * Adds the service's latest data into mCurrentTreatmentDynamicInformation, taking it directly
	 * the first time and merging it on later calls. The totals it builds are later added to live
	 * counts and merged into the next finish request. The sum is sent with setBleData, and both
	 * its callbacks ignore the result.
	 */
	private void doBleFinishTasksIfNeeded() {
		if (SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle() && getActivity() != null && ((MainActivity) getActivity()).getSilknBleService() != null) {
			if (mCurrentTreatmentDynamicInformation == null) {
				mCurrentTreatmentDynamicInformation = ((MainActivity) getActivity()).getSilknBleService().getTreatmentDynamicInformation();
			} else {
				mCurrentTreatmentDynamicInformation.mergeInformationFromLatestData(((MainActivity) getActivity()).getSilknBleService().getTreatmentDynamicInformation());
			}

			if (((MainActivity) getActivity()).getMainController() != null) {
				((MainActivity) getActivity()).getMainController().setBleData(true, mCurrentTreatmentDynamicInformation, new Response.Listener<services.objects.response.Response>() {

					@Override
					public void onResponse(services.objects.response.Response response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Not interesting

					}
				});
			}
		}
	}

	/**
	 * Does nothing unless the user's product is BLE and the activity has a bound service.
	 */
	private void changeBleDeviceLockStateIfNeeded(LockUnlockDevice.eLockState state) {
		if (SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle() && getActivity() != null && ((MainActivity) getActivity()).getSilknBleService() != null) {
			((MainActivity) getActivity()).getSilknBleService().setDeviceLockState(state);
		}

	}

	// *************************************************
	// Custom
	// *************************************************
	private void setDataAndGui() {
		if (mBodyPart != null) {
			String treatmentNumberForTitle;

			// With all needed tests done, the title shows the regular count plus one; otherwise it
			// shows the next test number.
			if (GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels)) {
				treatmentNumberForTitle = mBodyPart.getTreatmentsCountPlusOneString();
			} else {
				// this case is only for test treatments
				treatmentNumberForTitle = GeneralMethods.getTreatmentTestStringPlusOne(mBodyPart);
			}

			mTvTreatmentCount.setText(GeneralMethods.setTreatmentNumberText(treatmentNumberForTitle, getActivity()));
			mTvEnergyLevel.setText(GeneralMethods.setEnergyLevelText(getActivity(), mBodyPart.getEnergyLevelIdString()));
			mTvBodyPart.setText(BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity()).toUpperCase(Locale.getDefault()));
			mTvBodyPart.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
			if (GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels)) {
				// The expected pulse range is loaded only for regular treatments, for treatment
				// count plus one. Otherwise mPulse keeps its earlier value, null on the first
				// pass, and setPulsesProgressBar hides the bar.
				mPulse = DBManager.getPulseForRegionAndTreatmentCount(mBodyPart.getBodyPartId(), mBodyPart.getTreatmentsCount() + 1);
			}

		}

	}

	private void makeFinishButtonFlash() {
		mBtnFinish.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.finish_button_animation_male, R.drawable.finish_button_animation_female));
		// The cast relies on the animation resource just set as the background; without start()
		// the button would not flash.
		AnimationDrawable finishButtonAnimation = (AnimationDrawable) mBtnFinish.getBackground();
		finishButtonAnimation.start();
	}

	private void setPulsesProgressBar() {
		// The bar appears only for a BLE product with a connected service and a known pulse range;
		// every other case hides it.
		if (SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle() && getActivity() != null && ((MainActivity) getActivity()).getSilknBleService() != null && ((MainActivity) getActivity()).getSilknBleService().isConnected()) {
			if (mPulse != null) {
				mLlPulses.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams currentLayoutParams;

				int minimumPulses = mPulse.getPulseCountMin();
				int maximumPulses = mPulse.getPulseCountMax();
				// The bar runs 10% past the maximum, truncated. For min 100 and max 200, the bar
				// max is 220 and the three band weights are 100, 100 and 20. Their sum, 220,
				// equals the weight sum, so each band sits under the matching stretch of the bar.
				int progressBarMaximumValue = (int) (maximumPulses * 1.1);

				// Will be increased by onTreatmentDynamicInformationUpdate as notifications arrive from the device
				mSbPulses.setProgress(0);

				mSbPulses.setMax(progressBarMaximumValue);
				// The bar is disabled so the user cannot drag it; only device updates move it.
				mSbPulses.setEnabled(false);

				mLlPulsesBackgroundContainer.setWeightSum(progressBarMaximumValue);

				currentLayoutParams = (LinearLayout.LayoutParams) mLlPulsesBackgroundMin.getLayoutParams();
				currentLayoutParams.weight = minimumPulses;
				mLlPulsesBackgroundMin.setLayoutParams(currentLayoutParams);

				currentLayoutParams = (LinearLayout.LayoutParams) mLlPulsesBackgroundBetween.getLayoutParams();
				currentLayoutParams.weight = progressBarMaximumValue - minimumPulses - (progressBarMaximumValue - maximumPulses);
				mLlPulsesBackgroundBetween.setLayoutParams(currentLayoutParams);

				currentLayoutParams = (LinearLayout.LayoutParams) mLlPulsesBackgroundMax.getLayoutParams();
				currentLayoutParams.weight = progressBarMaximumValue - maximumPulses;
				mLlPulsesBackgroundMax.setLayoutParams(currentLayoutParams);
			} else {
				mLlPulses.setVisibility(View.GONE);
			}

		} else {
			mLlPulses.setVisibility(View.GONE);
		}
	}

	// *************************************************
	// Inherit
	// *************************************************

	@Override
	protected View setMyContentView() {
		// The view is inflated without a parent, so full-size layout params are set on it here.
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_treatment_finish, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	// *************************************************
	// IFragmentEventsListener
	// *************************************************

	@Override
	public void doOnFragmentDestroy() {
		((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.BodyPart);
		// Refreshes the texts and the pulse bar from the stored body part. It also releases the
		// lock taken in onFinishButtonClick, so treatment can go on.
		setDataAndGui();
		makeFinishButtonFlash();
		changeBleDeviceLockStateIfNeeded(LockUnlockDevice.eLockState.Unlocked);
		setPulsesProgressBar();
	}

	// *************************************************
	// IBleListener
	// *************************************************

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, which matches CREATOR building an empty fragment.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	@Override
	public void onCancelConnectionBleDevice() {
		// ignore
	}

	@Override
	public void onConnectBleDevice() {
		// ignore
	}

	@Override
	public void onDisconnectBleDevice() {
		// ignore
	}

	@Override
	public void onTreatmentDynamicInformationUpdate(TreatmentDynamicInformation treatmentDynamicInformation) {
		if (mSbPulses != null) {
			if (treatmentDynamicInformation != null) {
				// The shown total is the live count plus any count kept from an earlier finish.
				// For example, 30 new pulses plus 50 kept pulses shows 80.
				int totalPulses = treatmentDynamicInformation.getCountersSum();
				if (mCurrentTreatmentDynamicInformation != null) {
					totalPulses += mCurrentTreatmentDynamicInformation.getCountersSum();
				}

				// The flag goes true at the first positive total and is never reset here, so the
				// finish warning stops appearing from then on.
				if (!mIsBlePulsesMade && totalPulses > 0) {
					mIsBlePulsesMade = true;
				}

				// SeekBar clamps progress to its max, so a total past 110% of the maximum fills
				// the bar without overflow.
				mSbPulses.setProgress(totalPulses);
				mTvTotalPulses.setText(Utils.formatIntToCommaSeparatedString(totalPulses));
			}
		}

	}

	@Override
	public void onSerialNumberUpdate(DeviceSerialNumber serialNumber) {
		// ignore
	}

	@Override
	public void onLockUnlockUpdate(LockUnlockDevice lockOrUnlock) {

	}

	@Override
	public void onResponse(ResponseDataBases response) {
		// BLE data is pushed first, so mCurrentTreatmentDynamicInformation already holds this
		// attempt's totals when the summary opens.
		doBleFinishTasksIfNeeded();
		((MainActivity) getActivity()).setProgressDialog(false);
		Bundle extras = new Bundle();
		// Passing this fragment lets the summary call doOnFragmentDestroy on it.
		extras.putSerializable("FragmentEventsListener", this);
		extras.putParcelable("currentTreatment", mCurrentTreatment);
		((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(TreatmentSummaryFragment.class, extras, R.id.fl_main_tabContent, true);

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		((MainActivity) getActivity()).setProgressDialog(false);
		// The device locked for finishing is released, so the user can go on treating.
		changeBleDeviceLockStateIfNeeded(LockUnlockDevice.eLockState.Unlocked);
		// The request failed, so the fragment stays on screen and the user can press finish again.
		Utils.createFormattedServerErrorDialog(getActivity(), error).show();

	}

}
