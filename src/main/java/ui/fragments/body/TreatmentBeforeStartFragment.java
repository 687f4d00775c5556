/*
 * Shows the last checklist before a treatment for the activity's current body part: three toggles
 * (sun exposure, skin disease, shaved) decide whether Start proceeds. onStart reads the arguments,
 * loads the body part and energy levels from MainActivity, binds the views, wires the listeners
 * and fills in the values, then asks the activity to connect a BLE device when the user's product
 * is BLE. Pressing Start with a valid checklist unlocks a BLE device and swaps to the finish
 * fragment or the test fragment, depending on whether all needed tests are done. Confirming the
 * sun-exposure or skin-disease dialog sends a delay-treatments request; success returns to the
 * body part screen and failure shows an error dialog. doOnFragmentDestroy resets the checklist and
 * locks the device again.
 */
package ui.fragments.body;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import services.objects.request.RequestDelayTreatments;
import services.objects.response.ResponseDataBases;

import ui.activities.MainActivity;
import ui.customWidgets.CustomToggle;
import ui.dialog.DialogTreatment;
import ui.interfaces.IBleEventsListener;
import ui.interfaces.IFragmentEventsListener;

import utils.GeneralMethods;
import utils.PreferencesUtils;
import utils.Utils;
import utils.ble.objects.DeviceSerialNumber;
import utils.ble.objects.LockUnlockDevice;
import utils.ble.objects.TreatmentDynamicInformation;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.Energy;
import utils.global.SilknApplication;
import utils.global.Treatment;

/**
 * description: This Fragment is the last screen before starting a treatment.
 *              Here the user is needed to verify that the area isn't exposed to the sun, has not skin diseases and shaved.
 *              This Fragment can Swap to these Fragments -
 *              1. TreatmentPlanFragment - the treatment plan.
 *              2. TreatmentFinishFragment - when all needed tests are done.
 *              3. TreatmentTestFragment - when tests are still needed.
 *              4. BodyPartFragment - after the treatments were delayed.
 *
 */
public class TreatmentBeforeStartFragment
        extends ATreatmentBaseFragment
        implements IFragmentEventsListener,
                   IBleEventsListener,
                   Response.Listener<ResponseDataBases>,
                   Response.ErrorListener {

    //region Constants and Data Members

    private static final long serialVersionUID = 5643376522041944532L;
    /**
     * Nothing is read from the parcel and writeToParcel writes nothing, so a recreated fragment
     * starts empty and rebuilds its state from the activity in onStart.
     */
    public static final Parcelable.Creator<TreatmentBeforeStartFragment> CREATOR = new Parcelable.Creator<TreatmentBeforeStartFragment>() {
        @Override
        public TreatmentBeforeStartFragment createFromParcel(Parcel source) {
            return new TreatmentBeforeStartFragment();
        }

        @Override
        public TreatmentBeforeStartFragment[] newArray(int size) {
            return new TreatmentBeforeStartFragment[size];
        }
    };
    private BodyPart mBodyPart;
    private ArrayList<Energy> mEnergyLevels;
    /**
     * These three defaults match the toggle states set in setValues (not exposed, no disease,
     * shaved), so the checklist starts in its valid state and Start is enabled.
     */
    private boolean mIsAreaExposed = false;
    private boolean mIsSkinDisease = false;
    private boolean mIsAreaShaved = true;
    /**
     * Filled from the "shouldHideReviewAndRevise" argument; when true, setGuiByGender hides the
     * review-and-revise link.
     */
    private boolean mIsShouldHideReviewAndRevise = false;
    //endregion Constants and Data Members


    //region GUI
    private TextView mTvReviewAndRevise, mTvBodyPart, mTvTreatmentNum, mTvEnergyLevel;
    private CustomToggle mSwitchExposedToSun, mSwitchSkinDisease, mSwitchShave;
    private Button mBtnStart;
    //endregion GUI

    //region Inherited Methods
    @Override
    protected View setMyContentView() {
        // The view is inflated with no parent, so the layout's own root params are not applied;
        // the next line sets match-parent params instead.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_treatment_before_start, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Order matters: initData must run before setValues, which reads mBodyPart and
        // mEnergyLevels. initReference must run before setListeners, setValues and setGuiByGender,
        // which all use the bound views.
        getIntentData();
        initData();
        initReference();
        setListeners();
        setValues();
        setGuiByGender();
        tryConnectToBleDeviceIfNeeded();
    }

    /**
     * Each null check guards the next call, so a missing activity, user or product skips the
     * connection attempt.
     */
    private void tryConnectToBleDeviceIfNeeded() {
        // only BLE products connect to a device
        if (getActivity() != null &&
            SilknApplication.getInstance().getCurrentUser() != null &&
            SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null &&
            SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle()) {
            ((MainActivity) getActivity()).tryConnectToLastBleDeviceOrShowOptionsToUser(true);
        }
    }


    @Override
    public void doOnFragmentDestroy() {
        // setting bottom tab selection without the "listeners"
        ((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.BodyPart);

        // Re-running initData and setValues reloads the body part, recomputes its energy level and
        // puts the toggles back to their valid defaults.
        initData();
        setValues();
        setGuiByGender();
        // Locks the device again, reversing the unlock done when Start sends the user on to a
        // treatment or test screen.
        changeBleDeviceLockStateIfNeeded(LockUnlockDevice.eLockState.Locked);
    }

    private void changeBleDeviceLockStateIfNeeded(LockUnlockDevice.eLockState i_LockState) {
        // The call happens only for a BLE product with a live service; in any other case the lock
        // state is left unchanged.
        if (SilknApplication.getInstance().getCurrentUser() != null &&
            SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null &&
            SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle() &&
            getActivity() != null &&
            ((MainActivity) getActivity()).getSilknBleService() != null) {
            ((MainActivity) getActivity()).getSilknBleService().setDeviceLockState(i_LockState);
        }
    }

    //endregion Inherited Methods

    //region Private Methods
    private void getIntentData() {
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to false when the key is absent, so the review link stays visible.
            mIsShouldHideReviewAndRevise = args.getBoolean("shouldHideReviewAndRevise", false);
        }
    }

    private void initData() {
        mBodyPart = ((MainActivity) getActivity()).getCurrentBodyPart();
        mEnergyLevels = ((MainActivity) getActivity()).getEnergyLevels();

        // The energy level is computed from the body part and the level list and stored back on
        // the body part, which setValues reads through getEnergyLevelIdString.
        mBodyPart.setEnergyLevelId(GeneralMethods.getEnergyLevelForBodyPart(mBodyPart, mEnergyLevels));
    }

    private void initReference() {
        if (getView() != null) {
            mTvReviewAndRevise = (TextView) getView().findViewById(R.id.tv_beforeStart_reviewAndRevise);
            mTvBodyPart = (TextView) getView().findViewById(R.id.tv_treatmentBefore_bodyPart);
            mTvTreatmentNum = (TextView) getView().findViewById(R.id.tv_treatmentBefore_treatmentsCount);
            mTvEnergyLevel = (TextView) getView().findViewById(R.id.tv_treatmentBefore_energyLevel);
            mSwitchExposedToSun = (CustomToggle) getView().findViewById(R.id.switch_treatmentBefore_exposedToSun);
            mSwitchSkinDisease = (CustomToggle) getView().findViewById(R.id.switch_treatmentBefore_skinDisease);
            mSwitchShave = (CustomToggle) getView().findViewById(R.id.switch_treatmentBefore_shave);
            mBtnStart = (Button) getView().findViewById(R.id.btn_treatmentBefore_start);
        }
    }

    private void setListeners() {

        mTvReviewAndRevise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The fragment passes itself as a serializable listener, so the plan screen gets a
                // reference back to this screen.
                data.putSerializable("FragmentEventsListener", TreatmentBeforeStartFragment.this);
                ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(TreatmentPlanFragment.class, data, R.id.fl_main_tabContent, true);
            }
        });

        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset the level counters
                PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL1counter", 0);
                // All five stored level counters are zeroed on every Start press, before the
                // checklist is checked, so a press on an invalid checklist still clears them.
                PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL2counter", 0);
                PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL3counter", 0);
                PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL4counter", 0);
                PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbL5counter", 0);

                // when all checks pass, go to the treatment if all needed tests are done, else to the test
                if (isAllFieldsValid()) {
                    // Test status chooses the destination: true leads to TreatmentFinishFragment,
                    // false to TreatmentTestFragment.
                    boolean isAllNeededTestDone = GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels);
                    Class swapFragmentClass = isAllNeededTestDone ? TreatmentFinishFragment.class : TreatmentTestFragment.class;

                    // The device is unlocked only after validation passes, just before the swap.
                    changeBleDeviceLockStateIfNeeded(LockUnlockDevice.eLockState.Unlocked);

                    Bundle data = new Bundle();
                    // The start moment is passed as epoch milliseconds taken when the button is
                    // pressed.
                    data.putLong("treatmentStartTime", new Date().getTime());
                    data.putSerializable("FragmentEventsListener", TreatmentBeforeStartFragment.this);
                    ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(swapFragmentClass, data, R.id.fl_main_tabContent, true);
                }
            }
        });

        // One variable is reused for the inner ToggleButton of each CustomToggle, because the
        // listeners sit on that inner button and not on the custom widget.
        ToggleButton toggleButton;

        toggleButton = (ToggleButton) mSwitchExposedToSun.findViewById(R.id.toggleButton);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning sun exposure on makes the checklist invalid and opens a dialog whose OK
                // delays this body part's treatments; Cancel only closes the dialog and leaves the
                // toggle on.
                mIsAreaExposed = isChecked;
                if (mIsAreaExposed == true) {
                    String message = getResources().getString(R.string.area_exposed_dialog);
                    setDialogForSwitch(message, true);
                }
                // The button is refreshed on every change, whatever the dialog result, so its look
                // always follows the three flags.
                updateStartButton();
            }
        });

        toggleButton = (ToggleButton) mSwitchSkinDisease.findViewById(R.id.toggleButton);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Works like the sun toggle: turning it on invalidates the checklist and offers to
                // delay treatments.
                mIsSkinDisease = isChecked;
                if (mIsSkinDisease == true) {
                    String message = getResources().getString(R.string.skin_disease_dialog);
                    setDialogForSwitch(message, true);
                }
                updateStartButton();
            }
        });

        toggleButton = (ToggleButton) mSwitchShave.findViewById(R.id.toggleButton);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsAreaShaved = isChecked;
                // Inverted compared with the other two: the dialog opens when the toggle is turned
                // off. Because it passes false, OK only closes the dialog and sends no request.
                if (mIsAreaShaved == false) {
                    String message = getResources().getString(R.string.shave_dialog);
                    setDialogForSwitch(message, false);
                }
                updateStartButton();
            }
        });
    }

    private void setValues() {

        Treatment treatment;
        ArrayList<Treatment> treatments;

        // Resets the toggles to the valid defaults each time values are set, which also happens
        // after the fragment is destroyed.
        mSwitchExposedToSun.setCheckedState(false);
        mSwitchSkinDisease.setCheckedState(false);
        mSwitchShave.setCheckedState(true);

        if (mBodyPart != null) {
            // A blank Treatment is the fallback when no untreated treatment is found. Its id is
            // then expected to be 0, which hides the count.
            treatment = new Treatment();
            treatments = DBManager.getAllUntreatedTreatmentsForBodyPartId(mBodyPart.getBodyPartId());
            if (treatments != null && treatments.size() > 0) {
                // Only the first untreated treatment is used to decide whether the count is shown.
                treatment = treatments.get(0);
            }
            if (treatment.getTreatmentId() == 0) {
                mTvTreatmentNum.setVisibility(View.GONE);
            }
            else {
                mTvTreatmentNum.setVisibility(View.VISIBLE);
            }

            String treatmentNumberString = "";
            // When all needed tests are done, the label shows the body part's treatment count plus
            // one; otherwise it shows the next test number from GeneralMethods.
            boolean isAllNeededTestDone = GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels);
            if (isAllNeededTestDone == true) {
                treatmentNumberString = mBodyPart.getTreatmentsCountPlusOneString();
            }
            else {
                treatmentNumberString = GeneralMethods.getTreatmentTestStringPlusOne(mBodyPart);
            }
            mTvTreatmentNum.setText(GeneralMethods.setTreatmentNumberText(treatmentNumberString, getActivity()));

            mTvEnergyLevel.setText(GeneralMethods.setEnergyLevelText(getActivity(), mBodyPart.getEnergyLevelIdString()));
            // The body part name is looked up by id and upper-cased with the device locale.
            mTvBodyPart.setText(BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity()).toUpperCase(Locale.getDefault()));

            mTvBodyPart.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
        }

        // Runs even when mBodyPart is null, so the button always matches the current flags.
        updateStartButton();
    }

    private void setGuiByGender() {

        //Switch Button
        mSwitchExposedToSun.setToggleThemeByGender();
        mSwitchSkinDisease.setToggleThemeByGender();
        mSwitchShave.setToggleThemeByGender();


        // One gender-specific pale color is used for both the treatment-area and shave sections.
        int colorBackground = getResources().getColor(GeneralMethods.setResourceByGender(R.color.MalePaleBackground, R.color.FemalePaleBackground));

        if (getView() != null) {
            View contentBackground = getView().findViewById(R.id.ll_beforeStart_treatmentArea);
            contentBackground.setBackgroundColor(colorBackground);

            contentBackground = getView().findViewById(R.id.ll_beforeStart_shave);
            contentBackground.setBackgroundColor(colorBackground);
        }

        mTvReviewAndRevise.setVisibility(mIsShouldHideReviewAndRevise ? View.GONE : View.VISIBLE);
    }

    /**
     * description: shows a DialogTreatment
     *
     * @param message                 message to show
     * @param isUpdateTreatmentStatus should update treatment ?
     */
    private void setDialogForSwitch(final String message, final boolean isUpdateTreatmentStatus) {

        String positiveButtonString = getResources().getString(R.string.ok);
        String nagativeButtonString = getResources().getString(R.string.cancel);

        // DialogTreatment takes the negative label before the positive one; Cancel maps to
        // onNoButton and OK to onYesButton.
        DialogTreatment dialog = new DialogTreatment(getActivity(), message, nagativeButtonString, positiveButtonString) {
            @Override
            public void onNoButton() {
                dismiss();
            }

            @Override
            public void onYesButton() {
                // Treatments are delayed only when the caller asked for it; the dialog closes in
                // both branches.
                if (isUpdateTreatmentStatus) {
                    doOnDialogYesUpdateTreatments();
                    dismiss();
                }
                else {
                    dismiss();
                }
            }
        };
        dialog.show();

    }

    private void doOnDialogYesUpdateTreatments() {
        ((MainActivity) getActivity()).setProgressDialog(true);
        // The progress dialog is shown before the request and hidden when there is no controller,
        // so it never stays up without a request in flight. Otherwise onResponse or
        // onErrorResponse hides it.
        if (((MainActivity) getActivity()).getMainController() != null) {
            ((MainActivity) getActivity()).getMainController().delayTreatments(new RequestDelayTreatments(mBodyPart.getBodyPartId()), this, this);
        }
        else ((MainActivity) getActivity()).setProgressDialog(false);
    }

    private boolean isAllFieldsValid() {
        // Same condition that updateStartButton uses for the valid look, so the button's look and
        // Start's behavior agree.
        return mIsAreaExposed == false && mIsSkinDisease == false && mIsAreaShaved == true;
    }

    private void updateStartButton() {
        if (mIsAreaExposed == false && mIsSkinDisease == false && mIsAreaShaved == true) {
            //valid
            mBtnStart.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.start2m_butt, R.drawable.start2f_butt));
        }
        else {
            //Invalid
            mBtnStart.setBackgroundResource(R.drawable.startf_butt);
        }
    }
    //endregion Private Methods

    //region Interface Methods

    //region Server Response Implementation
    @Override
    public void onResponse(ResponseDataBases i_Response) {
        ((MainActivity) getActivity()).setProgressDialog(false);
        // After treatments are delayed, the body part screen is shown with no arguments.
        Bundle extras = null;
        ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(BodyPartFragment.class, extras, R.id.fl_main_tabContent, false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ((MainActivity) getActivity()).setProgressDialog(false);
        // The request failed, so the user stays on this screen with the current toggles and sees a
        // formatted server error dialog.
        Utils.createFormattedServerErrorDialog(getActivity(), error).show();
    }
    //endregion Server Response Implementation

    //region Ble Callbacks
    @Override
    public void onConnectBleDevice() {

    }

    /**
     * The BLE callbacks here are empty; this screen connects and locks through the activity's
     * service instead of reacting to device events.
     */
    @Override
    public void onDisconnectBleDevice() {

    }

    @Override
    public void onCancelConnectionBleDevice() {

    }

    @Override
    public void onTreatmentDynamicInformationUpdate(TreatmentDynamicInformation i_TreatmentDynamicInformation) {

    }

    @Override
    public void onLockUnlockUpdate(LockUnlockDevice i_LockUnlock) {

    }

    @Override
    public void onSerialNumberUpdate(DeviceSerialNumber i_DeviceSerialNumber) {

    }
    //endregion Ble Callbacks

    //endregion Interface Methods

    //region Parcelable
    @Override
    public int describeContents() {
        // Returns 0 because the fragment holds no file descriptors to parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
    //endregion Parcelable
}
