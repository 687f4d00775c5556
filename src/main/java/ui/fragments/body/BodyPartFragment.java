/*
 * Shows a map of treatable body areas, links each area button to a BodyPart loaded through
 * DBManager, and sends the user to a plan, summary or pre-treatment screen. On each start the
 * fragment finds its views, sets listeners, links buttons to the stored parts, and splits the
 * parts into those whose treatment was missed and those due next. From those two lists it then
 * sets the missed label, the next-treatment bar, the button backgrounds and the treat-now button.
 * Screens it opens get this fragment as their events listener, and when they are destroyed the
 * data and GUI are rebuilt. A body part passed in the arguments starts its flow once, as if its
 * button had been tapped.
 */
package ui.fragments.body;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ui.activities.MainActivity;
import ui.dialog.DialogTreatment;
import ui.interfaces.IFragmentEventsListener;

import utils.GeneralMethods;
import utils.Utils;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.User;

public class BodyPartFragment extends ATreatmentBaseFragment implements IFragmentEventsListener {

    private static final long serialVersionUID = -8807636064384836180L;

    // region Members
    private LinkedHashMap<Button, BodyPart> mBodyParts;
    /**
     * Parts whose next treatment is still ahead and share the earliest such day; only the first
     * entry is used to start a treatment or compute the time left.
     */
    private ArrayList<BodyPart> mNextTreatmentBodyParts;
    private Button mBtnTreatNow;
    private TextView mTvMissedTreatment;
    private LinearLayout mLlNextTreatmentBar;
    private TextView mTvNextTreatment;
    private TextView mTvNextTreatmentBodyParts;
    /**
     * Parts whose treatment day has passed, or is today after the reminder time, keeping only
     * those from the oldest missed day; rebuilt on every data refresh.
     */
    private ArrayList<BodyPart> mMissedTreatmentBodyParts;
    // endregion

    // region Parcelable Support
    public static final Parcelable.Creator<BodyPartFragment> CREATOR = new Parcelable.Creator<BodyPartFragment>() {
        public BodyPartFragment createFromParcel(Parcel in) {
            return new BodyPartFragment();
        }

        public BodyPartFragment[] newArray(int size) {
            return new BodyPartFragment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }
    // endregion

    @Override
    protected View setMyContentView() {
        // Inflating with a null parent drops the root's layout attributes, so fill-parent params
        // are set by hand below.
        View root = getActivity().getLayoutInflater().inflate(R.layout.body_part_layout, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(p);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The order matters: buttons must exist before listeners are set, setData fills the lists
        // that initGuiByData reads, and the reminder start needs buttons already linked to body
        // parts.
        initReferences();

        //set listeners
        setListeners();

        //set data
        setData();

        //init the GUI by the data
        initGuiByData();

        // If we come from the reminder we need to start treatment
        startTreatmentIfFromReminder();
    }

    private void initReferences() {
        if (getView() != null) {
            mBtnTreatNow = (Button) getView().findViewById(R.id.btn_bodyPart_treatNow);
            mTvMissedTreatment = (TextView) getView().findViewById(R.id.tv_bodyPart_missedTreatments);
            mTvNextTreatment = (TextView) getView().findViewById(R.id.tv_bodyPart_nextTreatment);
            mTvNextTreatmentBodyParts = (TextView) getView().findViewById(R.id.tv_bodyPart_nextTreatmentBodyParts);
            mLlNextTreatmentBar = (LinearLayout) getView().findViewById(R.id.ll_bodyPart_nextTreatmentBar);
            // Each button goes in with a null value so the LinkedHashMap fixes the iteration
            // order; a later put of an existing key replaces only the value and keeps that order.
            mBodyParts = new LinkedHashMap<>();

            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_face), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_back), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_chest), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_underArms), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_arms), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_bikiniLine), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_upperLegs), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_lowerLegs), null);
            mBodyParts.put((Button) getView().findViewById(R.id.btn_BodyPart_stomach), null);
        }
    }

    private void setListeners() {
        // The user clicked on the 'missed treatment' label
        mTvMissedTreatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartMissedTreatmentIfPossible();
            }
        });

        // If the user clicks on the treat now button
        mBtnTreatNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Missed treatments take precedence over upcoming ones; when both lists are empty
                // the button does nothing, and the GUI hides it in that case.
                if (mMissedTreatmentBodyParts.size() > 0) {
                    tryStartMissedTreatmentIfPossible();
                } else if (mNextTreatmentBodyParts.size() > 0) {

                    // If the first upcoming part is Blocked, the tap is ignored without any
                    // message.
                    if (mNextTreatmentBodyParts.get(0).getStatus() != BodyPart.eBodyPartStatus.Blocked) {
                        Bundle args = new Bundle();
                        // The next screen receives this fragment so that doOnFragmentDestroy can
                        // refresh this screen when that screen closes.
                        args.putSerializable("FragmentEventsListener", BodyPartFragment.this);

                        // Try to start the first treatment
                        ((MainActivity) getActivity()).setCurrentBodyPart(mNextTreatmentBodyParts.get(0));

                        ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(
                                TreatmentBeforeStartFragment.class, args,
                                R.id.fl_main_tabContent, true);
                    }
                }
            }
        });

        //set body parts listeners
        setBodyPartsListeners();
    }

    /**
     * Starts a treatment only for the first missed part, and only if it is not Blocked; a Blocked
     * part or an empty list leaves the user on this screen.
     */
    private void tryStartMissedTreatmentIfPossible() {
        // Make sure the first body part that we need to treat is not blocked
        if (mMissedTreatmentBodyParts.size() > 0) {
            if (mMissedTreatmentBodyParts.get(0).getStatus() != BodyPart.eBodyPartStatus.Blocked) {
                Bundle args = new Bundle();
                args.putSerializable("FragmentEventsListener", this);

                // Try to start the first treatment
                ((MainActivity) getActivity()).setCurrentBodyPart(mMissedTreatmentBodyParts.get(0));

                ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(
                        TreatmentBeforeStartFragment.class, args,
                        R.id.fl_main_tabContent, true);
            }
        }
    }

    private void setData() {
        //init body parts list
        ArrayList<BodyPart> bodyParts = DBManager.getAllBodyParts();
        // Parts are linked only when the stored list has exactly one entry fewer than the enum has
        // constants; each constant with ordinal n maps to list position n-1. If the check fails,
        // every map value stays null and later loops skip those buttons.
        if (bodyParts != null && bodyParts.size() == (BodyPart.eBodyParts.values().length - 1)) {
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_face)), bodyParts.get(BodyPart.eBodyParts.Face.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_back)), bodyParts.get(BodyPart.eBodyParts.Back.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_chest)), bodyParts.get(BodyPart.eBodyParts.Chest.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_underArms)), bodyParts.get(BodyPart.eBodyParts.UnderArms.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_arms)), bodyParts.get(BodyPart.eBodyParts.Arms.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_bikiniLine)), bodyParts.get(BodyPart.eBodyParts.BikiniLine.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_upperLegs)), bodyParts.get(BodyPart.eBodyParts.UpperLegs.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_lowerLegs)), bodyParts.get(BodyPart.eBodyParts.LowerLegs.ordinal() - 1));
            mBodyParts.put(((Button) getRootView().findViewById(R.id.btn_BodyPart_stomach)), bodyParts.get(BodyPart.eBodyParts.Stomach.ordinal() - 1));
        }

        //init the next treatment body parts or missed body parts array list
        getNextTreatmentBodyPartsAndMissedBodyParts();
    }

    /**
     * Requires setData to have run, since each helper reads the missed and next lists it builds.
     */
    private void initGuiByData() {
        //show the missed treatment button if needed
        setMissedTreatmentsGui();

        //set next treatment info
        setNextTreatmentGui();

        //set the body parts "not defined" or "defined".
        clearSelectionOfAllBodyParts();

        // Set the treat now button GUI
        setTreatNowButtonGui();

    }

    private void startTreatmentIfFromReminder() {
        // If we come from the reminder we need to start treatment
        Bundle args = getArguments();
        if (args != null) {
            BodyPart bodyPartExtra = (BodyPart) args.getSerializable("BODY_PART");
            // Consumed once, so a later start stays on this screen.
            args.remove("BODY_PART");
            if (bodyPartExtra != null) {
                // Matches on body part id, not object identity, and stops at the first button
                // whose part has that id; the found button is handled exactly as a tap, including
                // the Blocked dialog.
                for (Map.Entry<Button, BodyPart> bodyPartEntry : mBodyParts.entrySet()) {
                    if (bodyPartEntry.getValue() != null && bodyPartEntry.getValue().getBodyPartId() == bodyPartExtra.getBodyPartId()) {
                        doOnBodyPartClick(bodyPartEntry.getKey());

                        break;
                    }
                }
            }
        }
    }


    private void setTreatNowButtonGui() {
        mBtnTreatNow.setBackgroundResource((GeneralMethods.setResourceByGender(R.drawable.button_male, R.drawable.button_female)));
        // Visible whenever either list has an entry, which matches the cases in which the
        // treat-now listener can act.
        mBtnTreatNow.setVisibility(mMissedTreatmentBodyParts.size() > 0 || mNextTreatmentBodyParts.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setNextTreatmentGui() {
        // The bar starts hidden and is shown only once a message and the list of part names are
        // set, so a past date or a passed reminder time leaves it hidden.
        mLlNextTreatmentBar.setVisibility(View.GONE);

        if (mNextTreatmentBodyParts.size() > 0) {
            // Zero means no message applies; it also serves as the switch key below.
            int resId = 0;

            // Days left until the next treatment date
            int diff = Utils.getDaysDifference(Calendar.getInstance().getTime(), mNextTreatmentBodyParts.get(0).getNextTreatmentDate());

            // The next treatment is today: count the time left until the reminder hour
            if (diff == 0) {
                Calendar reminderCal = Calendar.getInstance();
                reminderCal.setTime(mNextTreatmentBodyParts.get(0).getNextTreatmentDate());
                int[] time = Utils.convertMinutesToHoursAndMinutes(SilknApplication.getInstance().getCurrentUser().getReminderHour());

                reminderCal.set(Calendar.HOUR_OF_DAY, time[0]);
                reminderCal.set(Calendar.MINUTE, time[1]);

                // When the reminder time today has already passed, minDiff is negative, resId
                // stays 0 and nothing is shown.
                int minDiff = Utils.getTimeDifferenceInMinutes(Calendar.getInstance().getTime(), reminderCal.getTime());
                if (minDiff >= 0) {
                    // With an hour unit of 60 minutes, for example, 45 minutes gives the
                    // less-than-hour text, 90 gives the one-hour text, and 200 gives the hours
                    // text with diff set to 3 by integer division.
                    if (minDiff < Utils.sf_MINUTES_IN_HOUR) {
                        resId = R.string.NextTreatmentInLessThanHour;
                    } else if (minDiff >= Utils.sf_MINUTES_IN_HOUR && minDiff < (Utils.sf_MINUTES_IN_HOUR * 2)) {
                        resId = R.string.NextTreatmentInHour;
                    } else {
                        resId = R.string.NextTreatmentInHours;
                        diff = minDiff / Utils.sf_MINUTES_IN_HOUR;
                    }
                }
            } else if (diff == 1) {
                resId = R.string.NextTreatmentInDay;
            } else if (diff > 1) {
                resId = R.string.NextTreatmentInDays;
            }

            if (resId != 0) {
                String msg = null;

                // The singular texts take no argument, while the plural ones are formatted with
                // diff, which holds either days or whole hours depending on the branch taken
                // above.
                switch (resId) {
                    case R.string.NextTreatmentInDay:
                    case R.string.NextTreatmentInHour:
                    case R.string.NextTreatmentInLessThanHour:
                        msg = getString(resId);
                        break;
                    case R.string.NextTreatmentInDays:
                    case R.string.NextTreatmentInHours:
                        msg = String.format(getString(resId), diff);
                        break;
                }

                if (msg != null) {
                    mTvNextTreatment.setText(msg);
                    String bodyPartsStr = "";

                    for (BodyPart bodyPart : mNextTreatmentBodyParts) {
                        // A comma is added only before the second and later names, so one part
                        // gives just its name and two give "A, B".
                        if (!TextUtils.isEmpty(bodyPartsStr)) {
                            bodyPartsStr += ", ";
                        }
                        bodyPartsStr += BodyPart.eBodyParts.resolveBodyPartStringResourceById(bodyPart.getBodyPartId(), getActivity());
                    }

                    mTvNextTreatmentBodyParts.setText(bodyPartsStr);

                    mLlNextTreatmentBar.setVisibility(View.VISIBLE);
                }
            }
        }

        // Applied on every call, even when the bar stays hidden, so the colour always follows the
        // current user's gender.
        mTvNextTreatmentBodyParts.setTextColor(getResources().getColor(GeneralMethods.setResourceByGender(R.color.Male, R.color.Female)));
    }

    private void setMissedTreatmentsGui() {
        mTvMissedTreatment.setVisibility(mMissedTreatmentBodyParts.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void getNextTreatmentBodyPartsAndMissedBodyParts() {
        // Both lists are recreated rather than cleared, so repeated refreshes never add duplicates
        // and the GUI code always finds non-null lists.
        mMissedTreatmentBodyParts = new ArrayList<>();
        mNextTreatmentBodyParts = new ArrayList<>();

        // Loop over all body parts
        for (BodyPart bodyPart : mBodyParts.values()) {
            // We have next treatment date
            if (bodyPart != null && bodyPart.getNextTreatmentDate() != null) {
                // The code treats a negative result as the first date falling on an earlier day
                // than the second, ignoring time of day.
                int compareResult = Utils.compareDatesOnly(bodyPart.getNextTreatmentDate(), new Date());

                Calendar reminderCal = Calendar.getInstance();
                reminderCal.setTime(bodyPart.getNextTreatmentDate());
                // The user's reminder setting is split into hour and minute and placed on the
                // part's treatment date, giving the moment a same-day treatment stops being
                // upcoming.
                int[] time = Utils.convertMinutesToHoursAndMinutes(SilknApplication.getInstance().getCurrentUser().getReminderHour());

                reminderCal.set(Calendar.HOUR_OF_DAY, time[0]);
                reminderCal.set(Calendar.MINUTE, time[1]);

                // A treatment due today is still upcoming only until the reminder time has passed
                boolean isBefore = compareResult < 0;
                boolean isToday = compareResult == 0;
                // Any future day counts as upcoming; for today the result is replaced by whether
                // the reminder time is still ahead, zero minutes included.
                boolean shouldReminderInTheFuture = compareResult >= 0;
                if (isToday) {
                    int timeDiff = Utils.getTimeDifferenceInMinutes(Calendar.getInstance().getTime(), reminderCal.getTime());
                    shouldReminderInTheFuture = timeDiff >= 0;
                }

                if (!isBefore && shouldReminderInTheFuture) {
                    if (mNextTreatmentBodyParts.size() > 0) {

                        // A positive result means the earliest date kept so far is later than this
                        // part's date, so the list restarts with this part; a later date is
                        // ignored.
                        compareResult = Utils.compareDatesOnly(mNextTreatmentBodyParts.get(0).getNextTreatmentDate(), bodyPart.getNextTreatmentDate());

                        //this body part needs to be treated sooner than the ones found so far
                        if (compareResult > 0) {
                            mNextTreatmentBodyParts.clear();
                            mNextTreatmentBodyParts.add(bodyPart);
                        }
                        //more then one body part need to be treated on the same day
                        else if (compareResult == 0) {
                            mNextTreatmentBodyParts.add(bodyPart);
                        }
                    }
                    //found the first body part that need to be treated in the future
                    else {
                        mNextTreatmentBodyParts.add(bodyPart);
                    }
                } else {
                    if (mMissedTreatmentBodyParts.size() > 0) {
                        // Compare the dates and check which one is the sooner
                        compareResult = Utils.compareDatesOnly(mMissedTreatmentBodyParts.get(0).getNextTreatmentDate(), bodyPart.getNextTreatmentDate());

                        //the first body part that was missed
                        if (compareResult > 0) {
                            mMissedTreatmentBodyParts.clear();
                            mMissedTreatmentBodyParts.add(bodyPart);
                        }
                        //another body part that was missed on the same day
                        else if (compareResult == 0) {
                            mMissedTreatmentBodyParts.add(bodyPart);
                        }
                    } else {
                        mMissedTreatmentBodyParts.add(bodyPart);
                    }
                }
            }
        }
    }

    /**
     * Sets the onClick listener of the body parts buttons.
     */
    private void setBodyPartsListeners() {
        // A single listener is shared by all buttons, and it restores every button background
        // before the tapped part is handled.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelectionOfAllBodyParts();
                doOnBodyPartClick(view);
            }
        };

        for (Button bodyPartButton : mBodyParts.keySet()) {
            bodyPartButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * This method set the buttons of the body parts that was not treated at all to
     * "not defined" ones and those that were treated to "defined" ones.
     */
    protected void clearSelectionOfAllBodyParts() {
        Button bodyPartButton;
        BodyPart bodyPart;

        int resIdNotDefine;
        int resIdDefine;
        // Gender picks the drawable pair; every gender other than Male gets the female set.
        if (SilknApplication.getInstance().getCurrentUser().getGender() == User.eGender.Male) {
            resIdNotDefine = R.drawable.male_body_part_not_define_btn_selector;
            resIdDefine = R.drawable.male_body_part_define_btn_selector;
        } else {
            resIdNotDefine = R.drawable.female_body_part_not_define_btn_selector;
            resIdDefine = R.drawable.female_body_part_define_btn_selector;
        }

        for (Map.Entry<Button, BodyPart> bodyPartEntry : mBodyParts.entrySet()) {
            // Buttons with no linked body part keep their current background.
            if (bodyPartEntry != null && bodyPartEntry.getKey() != null && bodyPartEntry.getValue() != null) {
                bodyPartButton = bodyPartEntry.getKey();
                bodyPart = bodyPartEntry.getValue();
                // Only Undefined gets the "not defined" look; every other status, Blocked
                // included, gets the "defined" look.
                bodyPartButton.setBackgroundResource(bodyPart.getStatus() == BodyPart.eBodyPartStatus.Undefined ? resIdNotDefine : resIdDefine);
            }
        }
    }

    /**
     * Called when a body part is clicked.
     *
     * @param view The clicked view
     */
    protected void doOnBodyPartClick(View view) {
        Bundle extras;
        // The button is used as a map key, so a view not in the map, or one whose part was not
        // loaded, is ignored.
        if (view != null && view instanceof Button && mBodyParts.get(view) != null) {
            extras = new Bundle();
            BodyPart bodyPart = mBodyParts.get(view);

            if (bodyPart.getStatus() == BodyPart.eBodyPartStatus.Blocked) {
                // A Blocked part opens a warning with the part's name and only an OK button, and
                // no navigation takes place.
                DialogTreatment dlg = new DialogTreatment(getActivity(), String.format(getString(R.string.SideEffectWarning),
                        BodyPart.eBodyParts.resolveBodyPartStringResourceById(bodyPart.getBodyPartId(), getActivity())
                        ), null, getString(R.string.ok)) {
                    @Override
                    public void onYesButton() {
                        dismiss();
                    }

                    @Override
                    public void onNoButton() {
                        dismiss();
                    }
                };

                // removeNoButton is chained before show, so the dialog appears with a single
                // button.
                dlg.removeNoButton()
                        .show();
            } else {
                ((MainActivity) getActivity()).setCurrentBodyPart(bodyPart);
                // register this fragment to be notified when the next fragment finishes
                extras.putSerializable("FragmentEventsListener", this);

                //if the body part wasn't select to be treated at all.
                Class fragmentClass = (bodyPart.getStatus() == BodyPart.eBodyPartStatus.Undefined ?
                        TreatmentPlanFragment.class :
                        (bodyPart.getStatus() == BodyPart.eBodyPartStatus.DefinedNoSummary ?
                                TreatmentSummaryFragment.class :
                                TreatmentBeforeStartFragment.class));

                // Indicate to the summary that it should start a new treatment
                if (bodyPart.getStatus() == BodyPart.eBodyPartStatus.DefinedNoSummary) {
                    // Only the summary screen receives this flag; the plan and pre-treatment
                    // screens get just the listener.
                    extras.putBoolean("shouldStartNewTreatment", true);
                }

                ((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(fragmentClass, extras, R.id.fl_main_tabContent, true);
            }
        }

    }

    /**
     * Rebuilds both lists from fresh database data and then refreshes the labels, bar and buttons,
     * without finding views or setting listeners again.
     */
    private void refreshDataAndGui() {
        //set data
        setData();

        //init the GUI by the data
        initGuiByData();
    }

    // region IFragmentEventsListener implementation
    @Override
    public void doOnFragmentDestroy() {
        ((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.BodyPart);
        // Called when a screen opened from here is destroyed, so statuses and dates changed there
        // show up at once, after the body-part tab is marked as selected.
        refreshDataAndGui();
    }
    // endregion
}
