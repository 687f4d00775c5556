/*
 * Screen where the user fills in a treatment plan for one body part: skin tone, hair color, energy
 * level, number of past treatments, and previous and next treatment dates. setMyContentView builds
 * the view, then reads the body part and energy table from MainActivity, binds the views, wires
 * clicks, picks which blocks to show, and fills in the values. Picker screens get serializable
 * listener objects that call back into this fragment, and each callback writes into mBodyPart and
 * updates its row. The treat button validates mBodyPart and sends it through the main controller,
 * with this fragment receiving the response or the error.
 */
package ui.fragments.body;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import services.objects.response.ResponseDataBases;

import ui.activities.MainActivity;
import ui.dialog.DialogTreatment;
import ui.fragments.DiaryFragment;
import ui.fragments.ListFragment;
import ui.interfaces.IEnergyLevelListener;
import ui.interfaces.IFragmentEventsListener;
import ui.interfaces.IHairColorListener;
import ui.interfaces.ISkinToneListener;
import ui.interfaces.ITreatmentsNumberListener;

import utils.GeneralMethods;
import utils.Utils;
import utils.global.BodyPart;
import utils.global.Energy;
import utils.global.SilknApplication;
import utils.global.User;

/**
 * The fragment is itself put into bundles as "FragmentEventsListener" so child screens can report
 * back, and it serves as both the success and the error listener of the treat request.
 */
public class TreatmentPlanFragment extends ATreatmentBaseFragment implements View.OnClickListener, IFragmentEventsListener, Response.Listener<ResponseDataBases>, Response.ErrorListener {

    private static final long serialVersionUID = -3425012885406692479L;

    /**
     * Number of rows offered in the treatments-count list, so the largest count the user can pick
     * comes from this value.
     */
    private static final int sf_MAX_TREATMENTS_COUNT = 31;
    /**
     * Number of rows offered in the energy-level list, passed together with a list offset of 1.
     */
    private static final int sf_MAX_ENERGY_LEVEL = 5;

    private RelativeLayout mRlSkinTone;
    private RelativeLayout mRlHairColor;
    private RelativeLayout mRlEnergyLevel;
    private RelativeLayout mRlNumberOfTreatments;
    private RelativeLayout mRlNextTreatment;
    private RelativeLayout mRlPreTreatment;
    private Button mBtnTreat;
    private ImageView mImgSkinTone, mImgHairColor;
    private LinearLayout mWholeEnergyLevel, mWholePreTreatment, mWholeNextTreatment;
    private TextView mTvHairColor, mTvNextTreatment, mTvNextTreatmentTitle, mTvPreTreatment, mTvSkinTone, mTvTreatmentsNumber, mTvEnergyLevel;
    private TextView mTvBodyPart;
    /**
     * Chooses which date the shared date picker edits, and whether the picker is capped at today
     * or starts at today.
     */
    public enum eDatePickerType
    {
        PreviousTreatment,
        NextTreatment
    }



    private int mOriginalHairColorId;
    private BodyPart mBodyPart;
    /**
     * Normal row background, put back on a row once it gets a value so any error marking from a
     * failed submit goes away.
     */
    private int mDefaultEditTextShape = R.drawable.cell_shape_selector;
    /**
     * Set only by the next-treatment picker, so it stays null until the user picks a next date.
     */
    private Date mDatePickerDate = null;
    private User mUser;
    /**
     * Energy table indexed by skin tone id minus one; see validateEnergyLevelAndAlertIfNeeded.
     */
    private ArrayList<Energy> mEnergyLevels;

    /**
     * The order matters: initData and initReferences must run before setFlow and setValues,
     * because both of those read mBodyPart and write to the bound views.
     */
    @Override
    protected View setMyContentView() {
        // Inflated with no parent, so the full-size layout params are set here by hand.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_treatment_plan, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        initData();
        initReferences(v);
        setListeners();
        setFlow();
        setValues();

        return v;
    }

    /**
     * Edits made anywhere on this screen go into the BodyPart object returned by MainActivity
     * here.
     */
    private void initData() {
        mBodyPart = ((MainActivity) getActivity()).getCurrentBodyPart();
        mEnergyLevels = ((MainActivity) getActivity()).getEnergyLevels();
        // The next treatment date is reset to the current moment each time the view is built, so
        // the date row starts at "today".
        mBodyPart.setNextTreatmentDate(Calendar.getInstance().getTime());
        mOriginalHairColorId = mBodyPart.getHairColorId();
    }

    private void initReferences(View v) {

        mTvBodyPart = (TextView) v.findViewById(R.id.tv_treatmentPlan_bodyPart);
        mTvSkinTone = (TextView) v.findViewById(R.id.tv_treatmentPlan_skinTone);
        mTvHairColor = (TextView) v.findViewById(R.id.tv_treatmentPlan_hairColor);
        mTvEnergyLevel = (TextView) v.findViewById(R.id.tv_treatmentPlan_energyLevel);
        mTvTreatmentsNumber = (TextView) v.findViewById(R.id.tv_treatmentPlan_treatmentCount);
        mTvNextTreatment = (TextView) v.findViewById(R.id.tv_treatmentPlan_nextTreatment);
        mTvNextTreatmentTitle = (TextView) v.findViewById(R.id.tv_TreatmentPlan_nextTreatmentTitle);
        mTvPreTreatment = (TextView) v.findViewById(R.id.tv_treatmentPlan_preTreatment);

        mRlSkinTone = (RelativeLayout) v.findViewById(R.id.ll_treatmentPlan_skinTone);
        mRlHairColor = (RelativeLayout) v.findViewById(R.id.ll_treatmentPlan_hairColor);
        mRlEnergyLevel = (RelativeLayout) v.findViewById(R.id.ll_treatmentPlan_energyLevel);
        mRlNumberOfTreatments = (RelativeLayout) v.findViewById(R.id.ll_treatmentPlan_treatmentsCount);
        mRlNextTreatment = (RelativeLayout) v.findViewById(R.id.lr_treatmentPlan_nextTreatment);
        mRlPreTreatment = (RelativeLayout) v.findViewById(R.id.ll_treatmentPlan_preTreatment);

        mBtnTreat = (Button) v.findViewById(R.id.btn_treatmentPlan_treat);

        mImgSkinTone = (ImageView) v.findViewById(R.id.img_treatmentPlan_skinTone);
        mImgHairColor = (ImageView) v.findViewById(R.id.img_treatmentPlan_hairColor);

        mWholeEnergyLevel = (LinearLayout) v.findViewById(R.id.ll_treatmentPlan_energyLevelParent);
        mWholePreTreatment = (LinearLayout) v.findViewById(R.id.ll_treatmentPlan_preTreatmentParent);
        mWholeNextTreatment = (LinearLayout) v.findViewById(R.id.ll_treatmentPlan_nextTreatmentParent);

        mUser = SilknApplication.getInstance().getCurrentUser();
    }

    /**
     * Every editable row and the treat button are routed through the single onClick switch.
     */
    private void setListeners() {
        mBtnTreat.setOnClickListener(this);
        mRlNextTreatment.setOnClickListener(this);
        mRlPreTreatment.setOnClickListener(this);
        mRlSkinTone.setOnClickListener(this);
        mRlHairColor.setOnClickListener(this);
        mRlEnergyLevel.setOnClickListener(this);
        mRlNumberOfTreatments.setOnClickListener(this);
    }

    /**
     * A body part with past treatments, or one whose needed tests are all done, gets the returning
     * flow: energy level and previous date shown, next date hidden. Otherwise only the
     * first-treatment date is shown.
     */
    private void setFlow() {
        if (mBodyPart.getTreatmentsCount() > 0 || isAllNeededTestDone()) {
            mWholeEnergyLevel.setVisibility(View.VISIBLE);
            mWholePreTreatment.setVisibility(View.VISIBLE);
            mWholeNextTreatment.setVisibility(View.GONE);
        } else {
            mWholeEnergyLevel.setVisibility(View.GONE);
            mWholePreTreatment.setVisibility(View.GONE);
            mWholeNextTreatment.setVisibility(View.VISIBLE);
        }

        // The date title reads "next" once any treatment is counted, and "first" when the count is
        // 0.
        mTvNextTreatmentTitle.setText(getString(mBodyPart.getTreatmentsCount() > 0 ? R.string.next_teratment_ : R.string.first_teratment_));
    }

    /**
     * Fills every row from mBodyPart. It runs when the view is built and again in
     * doOnFragmentDestroy.
     */
    private void setValues() {
        mImgSkinTone.setImageResource(GeneralMethods.setImageToneColor(mBodyPart.getSkinToneId()));
        // The hint text shows only while no tone is chosen (id 0 or less); the same rule applies
        // to hair color below.
        mTvSkinTone.setVisibility(mBodyPart.getSkinToneId() > 0 ? View.GONE : View.VISIBLE);

        mImgHairColor.setImageResource(GeneralMethods.setImageHairColor(mBodyPart.getHairColorId()));
        mTvHairColor.setVisibility(mBodyPart.getHairColorId() > 0 ? View.GONE : View.VISIBLE);

        if (mBodyPart.getPreviousTreatmentDate() != null) {
            mTvPreTreatment.setText(Utils.convertDateToStringInMonthAndDayFromat(mBodyPart.getPreviousTreatmentDate()));
        }

        if (mBodyPart.getNextTreatmentDate() != null) {
            mTvNextTreatment.setText(getStringTodayOrStringDate(mBodyPart.getNextTreatmentDate()));
        }
        mTvBodyPart.setText(BodyPart.eBodyParts.resolveBodyPartStringResourceById(mBodyPart.getBodyPartId(), getActivity()).toUpperCase(Locale.getDefault()));
        mTvBodyPart.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
        mBtnTreat.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.button_male, R.drawable.button_female));
        mTvTreatmentsNumber.setText(String.valueOf(mBodyPart.getTreatmentsCount()));
        // Shows 0 while the status is Undefined. Otherwise a stored level of 0 is shown as 1: for
        // example id 0 gives "1" and id 3 gives "3".
        mTvEnergyLevel.setText(String.valueOf(mBodyPart.getStatus() != BodyPart.eBodyPartStatus.Undefined ? mBodyPart.getEnergyLevelId() == 0 ? 1 : mBodyPart.getEnergyLevelId() : 0));
    }


    /**
     * Cases that set fragmentClass open a child screen with the bundle; the treat button and the
     * two date rows act in place and leave fragmentClass null.
     */
    @Override
    public void onClick(View v) {
        Class fragmentClass = null;
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.ll_treatmentPlan_skinTone: //skin tone
                fragmentClass = TreatmentSkinFragment.class;
                bundle.putInt("SKIN_COLOR", mBodyPart.getSkinToneId());
                // The listener is serialized into the bundle and only forwards the choice to this
                // fragment; its writeToParcel writes nothing. The other picker listeners below
                // follow the same pattern.
                bundle.putSerializable("InterfaceListener", new ISkinToneListener() {
                    private static final long serialVersionUID = -6838446737985214902L;

                    @Override
                    public void onSkinToneChosen(int toneId) {
                        TreatmentPlanFragment.this.onSkinToneChosen(toneId);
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
            case R.id.ll_treatmentPlan_hairColor: // hair color
                fragmentClass = TreatmentHairFragment.class;
                bundle.putInt("HAIR_COLOR", mBodyPart.getHairColorId());
                bundle.putSerializable("InterfaceListener", new IHairColorListener() {
                    private static final long serialVersionUID = 7153865785103264950L;

                    @Override
                    public void onHairColorChosen(int colorId) {
                        TreatmentPlanFragment.this.onHairColorChosen(colorId);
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
            case R.id.ll_treatmentPlan_energyLevel: //energy level
                fragmentClass = ListFragment.class;
                bundle.putInt("NUMBER_OF_ROWS", sf_MAX_ENERGY_LEVEL);
                bundle.putInt("listCountOffset", 1);
                bundle.putSerializable("InterfaceListener", new IEnergyLevelListener() {
                    private static final long serialVersionUID = 139732080538037844L;

                    @Override
                    public void onEnergyLevelChosen(int levelId) {
                        TreatmentPlanFragment.this.onEnergyLevelChoosen(levelId);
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
            case R.id.btn_treatmentPlan_treat:
                doOnTreatButtonClick();
                break;
            case R.id.ll_treatmentPlan_treatmentsCount:  //Number of treatments
                fragmentClass = ListFragment.class;
                bundle.putInt("NUMBER_OF_ROWS", sf_MAX_TREATMENTS_COUNT);
                // The treatments-count list alone also receives this fragment as its fragment
                // events listener.
                bundle.putSerializable("FragmentEventsListener", this);
                bundle.putSerializable("InterfaceListener", new ITreatmentsNumberListener() {
                    private static final long serialVersionUID = -6192338641656802043L;

                    @Override
                    public void onTreatmentsNumberChosen(int amount) {
                        TreatmentPlanFragment.this.onTreatmentsNumberChosen(amount);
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
            case R.id.ll_treatmentPlan_preTreatment:  //pre treatments
                setDatePickerDialog(eDatePickerType.PreviousTreatment);
                break;
            case R.id.lr_treatmentPlan_nextTreatment: //next / first treatment date
                setDatePickerDialog(eDatePickerType.NextTreatment);
                break;
            default:
                break;
        }
        // Added to the back stack (last argument true), so leaving the picker returns to this
        // screen.
        if (fragmentClass != null) {
            ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(fragmentClass, bundle, R.id.fl_main_tabContent, true);
        }
    }

    /**
     * When the fields are valid and a controller exists, it shows the progress dialog and sends
     * the body part; the result arrives in onResponse or onErrorResponse. If the controller is
     * null, the click does nothing.
     */
    private void doOnTreatButtonClick() {
        boolean isAllFieldsValid = isAllFieldsValid();
        if(isAllFieldsValid){
            if(((MainActivity) getActivity()).getMainController() != null){
                ((MainActivity)getActivity()).setProgressDialog(true);
                ((MainActivity)getActivity()).getMainController().setTreatmentArea(mBodyPart, this, this);
            }
        }else{
            // Invalid input only gets error backgrounds on the rows with missing values; nothing
            // is sent.
            markInvalidFields();
        }
    }

    /**
     * A reminder is set only for users with the app calendar type, and only when the picked next
     * date falls on a later day than today (the compare result is 1).
     */
    private void checkIfReminderIsNeeded(){
        if(SilknApplication.getInstance().getCurrentUser().isAppCalendarType()) {
            Calendar todayCal = Calendar.getInstance();
            if (Utils.compareDatesOnly(mDatePickerDate, todayCal.getTime()) == 1) { //mDatePickerDate is in the future
                GeneralMethods.setReminder(getActivity(), mBodyPart);
            }
        }

    }
    /**
     * The picker opens on today. Previous dates can be at most today and next dates at least
     * today, so the two dates cannot cross today.
     */
    private void setDatePickerDialog(final eDatePickerType pickerType) {
        Calendar todayCal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar chosenCal = Calendar.getInstance();
                // Only the date changes here; the time of day stays at the current moment, and
                // month is zero-based as DatePicker delivers it.
                chosenCal.set(year, month, day);
                switch (pickerType) {
                    case PreviousTreatment:
                        mBodyPart.setPreviousTreatmentDate(chosenCal.getTime());
                        mTvPreTreatment.setText(getStringTodayOrStringDate(chosenCal.getTime()));
                        // A new previous date moves the computed next date, but only when a
                        // treatment count exists.
                        changeNextTreatmentDateByValues();
                        mRlPreTreatment.setBackgroundResource(mDefaultEditTextShape);
                        break;
                    case NextTreatment:
                        mDatePickerDate = chosenCal.getTime();
                        mBodyPart.setNextTreatmentDate(chosenCal.getTime());
                        mTvNextTreatment.setText(getStringTodayOrStringDate(chosenCal.getTime()));
                        mRlNextTreatment.setBackgroundResource(mDefaultEditTextShape);
                        break;
                    default:
                        break;
                }

            }
        }, todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DATE));

        if (pickerType == eDatePickerType.PreviousTreatment) {
            dialog.getDatePicker().setMaxDate(todayCal.getTimeInMillis());
        } else if (pickerType == eDatePickerType.NextTreatment) {
            dialog.getDatePicker().setMinDate(todayCal.getTimeInMillis());
        }
        dialog.show();
    }


    /**
     * Child screens may call back after this fragment has lost its activity, so each callback does
     * nothing in that case.
     */
    public void onSkinToneChosen(int toneId) {
        if (getActivity() != null) {
            mBodyPart.setSkinToneId(toneId);
            mImgSkinTone.setImageResource(GeneralMethods.setImageToneColor(toneId));
            mImgSkinTone.setVisibility(View.VISIBLE);
            mTvSkinTone.setVisibility(mBodyPart.getSkinToneId() > 0 ? View.GONE : View.VISIBLE);
            mRlSkinTone.setBackgroundResource(mDefaultEditTextShape);
        }
    }

    public void onHairColorChosen(int colorId) {
        if (getActivity() != null) {
            mBodyPart.setHairColorId(colorId);
            mImgHairColor.setImageResource(GeneralMethods.setImageHairColor(colorId));
            mImgHairColor.setVisibility(View.VISIBLE);
            mTvHairColor.setVisibility(mBodyPart.getHairColorId() > 0 ? View.GONE : View.VISIBLE);
            mRlHairColor.setBackgroundResource(mDefaultEditTextShape);
            // A hair color change recomputes the next date from the previous one, as other inputs
            // do.
            changeNextTreatmentDateByValues();//if hair color is changed, the treatment date might change too
        }
    }

    public void onEnergyLevelChoosen(int levelId) {
        if (getActivity() != null) {
            mBodyPart.setEnergyLevelId(levelId);
            mTvEnergyLevel.setText(levelId + "");
            mRlEnergyLevel.setBackgroundResource(mDefaultEditTextShape);
            // The chosen level is stored even when it exceeds the maximum; the user only gets a
            // warning.
            validateEnergyLevelAndAlertIfNeeded();
        }
    }

    /**
     * With skin tone 2, for example, the maximum comes from mEnergyLevels.get(1); choosing 4
     * against a maximum of 3 shows the warning.
     */
    private void validateEnergyLevelAndAlertIfNeeded(){
        // the max level depends on the skin tone, so nothing to check before one is chosen
        if (mBodyPart.getSkinToneId() <= 0) {
            return;
        }
        int passedEnergyLevel = mBodyPart.getEnergyLevelId();
        int maxEnergyLevel = mEnergyLevels.get(mBodyPart.getSkinToneId()-1).getMaxLevel();
        if(passedEnergyLevel > maxEnergyLevel){
            // removeNoButton leaves only the OK button, and both handlers just dismiss the dialog.
            new DialogTreatment(getActivity(), getString(R.string.EnergyLevelWarning), null, getString(R.string.ok)){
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

    /**
     * Picking a count sets the previous date to today, recomputes the next date, and reruns
     * setFlow. Going from 0 to 2, for example, hides the next-date block and shows the energy and
     * previous-date rows.
     */
    public void onTreatmentsNumberChosen(int amount) {
        if (getActivity() != null) {
            mBodyPart.setTreatmentsCount(amount);
            mTvTreatmentsNumber.setText(amount + "");
            mRlNumberOfTreatments.setBackgroundResource(mDefaultEditTextShape);

            //Setting treatments count also sets the current date as pre-treatment date & changes the flow
            Calendar todayCal = Calendar.getInstance();
            mBodyPart.setPreviousTreatmentDate(todayCal.getTime());
            mTvPreTreatment.setText(getStringTodayOrStringDate(todayCal.getTime()));
            changeNextTreatmentDateByValues();
            setFlow();
        }
    }

    /**
     * Runs only when at least one treatment is counted. The computed date comes from
     * GeneralMethods based on the previous date, and it is raised to today if it falls on an
     * earlier day, so the row never shows a past date.
     */
    private void changeNextTreatmentDateByValues() {
        if (mBodyPart.getTreatmentsCount() > 0) {
            Calendar nextTreatmentCal = GeneralMethods.getCalculatedNextTreatmentDateByPreviousTreatmentDate(mBodyPart);
            if (Utils.compareDatesOnly(nextTreatmentCal.getTime(), Calendar.getInstance().getTime()) < 0) {
                nextTreatmentCal = Calendar.getInstance();
            }

            mBodyPart.setNextTreatmentDate(nextTreatmentCal.getTime());
            mTvNextTreatment.setText(getStringTodayOrStringDate(nextTreatmentCal.getTime()));
        }
    }

    /**
     * Markings are cleared first, so a later markInvalidFields shows only the current gaps. An
     * energy level above 0 is required only in the returning flow.
     */
    private boolean isAllFieldsValid() {
        clearInvalidFieldsMarkings();
        boolean isValid = mBodyPart.isAllValuesValid();

        if(isAllNeededTestDone() || mBodyPart.getTreatmentsCount() > 0){
            // The comparison binds tighter than the non-short-circuit &, so this reads isValid &
            // (level > 0).
            return isValid & mBodyPart.getEnergyLevelId() > 0;
        }

        return isValid;
    }


    private void clearInvalidFieldsMarkings(){
        setFieldsMarkings(true);
    }

    private void markInvalidFields(){
        setFieldsMarkings(false);
    }

    /**
     * With clear set, every row gets the normal background; otherwise only rows whose id is 0 or
     * less get the error background.
     */
    private void setFieldsMarkings(boolean clear){
        mRlSkinTone.setBackgroundResource(clear || mBodyPart.getSkinToneId() > 0 ? R.drawable.cell_shape_selector: R.drawable.edit_text_error);
        mRlHairColor.setBackgroundResource(clear || mBodyPart.getHairColorId() > 0 ? R.drawable.cell_shape_selector: R.drawable.edit_text_error);
        mRlEnergyLevel.setBackgroundResource(clear || mBodyPart.getEnergyLevelId() >0? R.drawable.cell_shape_selector: R.drawable.edit_text_error);
    }

    /**
     * False when the skin tone needs no tests (an amount of 0), so a user with no tests and no
     * treatments stays in the first-treatment flow.
     */
    private boolean isAllNeededTestDone() {
        return GeneralMethods.getTestsAmountNeededForSkinToneId(mBodyPart, mEnergyLevels) > 0 && GeneralMethods.isAllNeededTestDone(mBodyPart, mEnergyLevels);
    }

    /**
     * Gives an empty string for null, the "today" string for any time on the current day, and
     * month-and-day text for other dates.
     */
    private String getStringTodayOrStringDate(Date date) {
        return date != null ? (Utils.compareDatesOnly(date, Calendar.getInstance().getTime()) == 0 ? getResources().getString(R.string.today) : Utils.convertDateToStringInMonthAndDayFromat(date)) : "";
    }

    /**
     * Marks the body part tab as selected without switching to it, then reruns setFlow and
     * setValues so the rows show values changed by child screens.
     */
    @Override
    public void doOnFragmentDestroy() {
        ((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.BodyPart);
        mOriginalHairColorId = mBodyPart.getHairColorId();
        setFlow();
        setValues();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Parceling writes nothing, so a recreated instance starts empty and gets its data from
     * MainActivity again in initData.
     */
    public static final Parcelable.Creator<TreatmentPlanFragment> CREATOR = new Parcelable.Creator<TreatmentPlanFragment>() {
        @Override
        public TreatmentPlanFragment createFromParcel(Parcel source) {
            return new TreatmentPlanFragment();
        }

        @Override
        public TreatmentPlanFragment[] newArray(int size) {
            return new TreatmentPlanFragment[size];
        }
    };

    /**
     * Nothing happens once the fragment is detached. Otherwise the progress dialog from
     * doOnTreatButtonClick is closed first.
     */
    @Override
    public void onResponse(ResponseDataBases response) {
        if (getActivity() == null)
            return;
        ((MainActivity)getActivity()).setProgressDialog(false);
        // Final so the anonymous dialog below can use it; whichever screen is opened gets this
        // fragment as listener and the flag to hide review and revise.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("FragmentEventsListener", this);
        bundle.putBoolean("shouldHideReviewAndRevise", true);
        // An Undefined status asks the user where to go: yes opens the diary and marks its tab,
        // and no opens the before-start screen. Any other status goes straight to the before-start
        // screen.
        if(mBodyPart.getStatus() == BodyPart.eBodyPartStatus.Undefined){
            new DialogTreatment(getActivity()) {
                @Override
                public void onNoButton() {
                    ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(TreatmentBeforeStartFragment.class, bundle, R.id.fl_main_tabContent, true);
                    dismiss();
                }

                @Override
                public void onYesButton() {
                    ((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.Diary);
                    ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(DiaryFragment.class, bundle, R.id.fl_main_tabContent, true);
                    dismiss();
                }
            }.show();
        }else {
            ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(TreatmentBeforeStartFragment.class, bundle, R.id.fl_main_tabContent, true);
        }
    }

    /**
     * On failure only the progress dialog is closed; no message is shown, and the form keeps its
     * values so the user can press treat again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() == null)
            return;
        ((MainActivity)getActivity()).setProgressDialog(false);
    }
}
