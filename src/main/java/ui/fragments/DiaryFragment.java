/*
 * Shows a month calendar grid of stored treatments and a list of the treatments on the selected
 * day, and lets the user move between months or start a treatment. Treatments are loaded on each
 * start as a map keyed by date strings in the database format. The grid adapter gets the displayed
 * month and year, and the list adapter gets the map entry for the selected date. Starting a
 * treatment opens a body part fragment and passes this fragment as its destroy listener, so when
 * that fragment closes, doOnFragmentDestroy reloads the data and redraws both views.
 */
package ui.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import ui.activities.MainActivity;
import ui.adapters.CalendarGridAdapter;
import ui.adapters.CalendarListAdapter;
import ui.dialog.DialogTreatment;
import ui.fragments.body.TreatmentBeforeStartFragment;
import ui.fragments.body.TreatmentPlanFragment;
import ui.interfaces.IFragmentEventsListener;
import ui.interfaces.IOnCalendarListListener;

import utils.GeneralMethods;
import utils.Utils;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.DiaryDayDate;
import utils.global.SilknApplication;
import utils.global.Treatment;
import utils.global.User;

public class DiaryFragment extends ABaseFragment implements View.OnClickListener, IOnCalendarListListener, IFragmentEventsListener
{
	private static final long		serialVersionUID	= 6716811495574418374L;

	private ImageView				mImgPrevMonth;

	private TextView				mTvCurrentMonth;

	private ImageView				mImgNextMonth;

	/**
	 * Drives the month title and the day clamping on month changes; it does not choose which day's
	 * treatments are listed.
	 */
	private Calendar				mCalendar;

	/**
	 * 1-based month, 1 to 12, unlike Calendar.MONTH.
	 */
	private int						mDisplayMonth;

	private int						mDisplayYear;

	private HashMap<String, ArrayList<Treatment>> mTreatments;

	private GridView				mGridView;

	private CalendarGridAdapter		mGridAdapter;

	private ListView				mListView;

	private CalendarListAdapter		mListAdapter;

	/**
	 * Key into mTreatments for the listed day; null gives the list adapter no treatments list.
	 */
	private String					mDateOfTreatments	= null;

	@Override
	protected View setMyContentView()
	{
		View layout = getActivity().getLayoutInflater().inflate(R.layout.diary_layout, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		initReferences(getView());
		setListeners();
		initData();
		refreshGridAdapter();
		RefreshListAdapter();
	}

	private void initReferences(View view)
	{
		mImgPrevMonth = (ImageView) view.findViewById(R.id.img_diary_previousMonth);
		mTvCurrentMonth = (TextView) view.findViewById(R.id.tv_diary_currentMonth);
		mImgNextMonth = (ImageView) view.findViewById(R.id.img_diary_nextMonth);
		mGridView = (GridView) view.findViewById(R.id.gv_diary_calendarGrid);
		mListView = (ListView) view.findViewById(R.id.lv_diary_dayTreatmentsList);
	}

	private void setListeners()
	{
		mImgPrevMonth.setOnClickListener(this);
		mImgNextMonth.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// A cell without a DiaryDayDate item sets the date to null, which empties the
				// treatment list.
				mGridAdapter.setSelectedCell(position);

				DiaryDayDate day = (DiaryDayDate) adapterView.getItemAtPosition(position);
				mDateOfTreatments = day != null ? day.getDayDateInDbFormat() : null;
				RefreshListAdapter();
				refreshGridAdapter();
				
			}
		});
	}

	private void initData()
	{
		mTreatments = DBManager.getAllTreatmentsInHashMap();
		// New treatments, and maybe a new view, so the adapters are built again.
		mGridAdapter = null;
		mListAdapter = null;
		// Each start and each return from a treatment resets the view to the current month and to
		// today's treatments.
		mCalendar = Calendar.getInstance(Locale.ENGLISH);
		mDisplayMonth = mCalendar.get(Calendar.MONTH) + 1;
		mDisplayYear = mCalendar.get(Calendar.YEAR);
		mDateOfTreatments = Utils.convertDateToStringInDbFormat(mCalendar.getTime());
		mTvCurrentMonth.setText(Utils.convertDateToStringInMonthAndYearDisplayFormat(mCalendar.getTime()));
		
		// set background by gender
		getRootView().findViewById(R.id.ll_diary_topBar).setBackgroundResource(
				SilknApplication.getInstance().getCurrentUser().getGender() == User.eGender.Male ? R.color.Male : R.color.Female);
		mListView.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.list_shape_male, R.drawable.list_shape_female));
	}

	private void refreshGridAdapter()
	{
		if (mGridAdapter == null)
		{
			mGridAdapter = new CalendarGridAdapter(getActivity(), mTreatments, mDisplayMonth, mDisplayYear);
			mGridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mGridView.setAdapter(mGridAdapter);
		}
		else
		{
			mGridAdapter.updateDate(mDisplayMonth, mDisplayYear);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	private void RefreshListAdapter()
	{
		// A date with no entry in the map gives null, the same as having no selected date.
		ArrayList<Treatment> treatments = mDateOfTreatments != null ? mTreatments.get(mDateOfTreatments) : null;
		
		if (mListAdapter == null)
		{
			mListAdapter = new CalendarListAdapter(getActivity(), treatments, this);
			mListView.setAdapter(mListAdapter);
		}
		else
		{
			mListAdapter.updateTreatments(treatments);
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img_diary_nextMonth:

				// Since mDisplayMonth is 1-based, only month 12 wraps: month 12 of year Y becomes
				// month 1 of Y + 1, and any other month just adds one.
				if (mDisplayMonth > 11)
				{
					mDisplayMonth = 1;
					mDisplayYear = mDisplayYear + 1;
				}
				else
				{
					mDisplayMonth = mDisplayMonth + 1;
				}

				setCalendarGridAdapterToDate(mDisplayMonth, mDisplayYear);
				break;
			case R.id.img_diary_previousMonth:

				// Month 1 of year Y goes back to month 12 of Y - 1; other months subtract one.
				if (mDisplayMonth <= 1)
				{
					mDisplayMonth = 12;
					mDisplayYear = mDisplayYear - 1;
				}
				else
				{
					mDisplayMonth = mDisplayMonth - 1;
				}

				setCalendarGridAdapterToDate(mDisplayMonth, mDisplayYear);
				break;
		}
	}

	private void setCalendarGridAdapterToDate(int month, int year)
	{
		// keep the day inside the target month so the calendar does not roll over
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based, hence the -1.
		mCalendar.set(year, month - 1, 1);
		// Example: with mCalendar on day 31 and target month 2, the date is first set to day 1 of
		// month 2, then the day becomes the smaller of 31 and that month's last day, 28 or 29.
		mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		mTvCurrentMonth.setText(Utils.convertDateToStringInMonthAndYearDisplayFormat(mCalendar.getTime()));
		refreshGridAdapter();
	}

	@Override
	public void onStartClick(Treatment treatment)
	{
		// The stored body part id is used as an index into the enum's values, so it must be a
		// valid ordinal.
		BodyPart bodyPart = DBManager.getBodyPartById(BodyPart.eBodyParts.values()[treatment.getTreatmentBodyPartId()]);
			
		// A blocked body part only shows a warning dialog with a single OK button and opens
		// nothing.
		if (bodyPart.getStatus() == BodyPart.eBodyPartStatus.Blocked)
		{
			new DialogTreatment(getActivity(),
					String.format(getString(R.string.SideEffectWarning),
							BodyPart.eBodyParts.resolveBodyPartStringResourceById(bodyPart.getBodyPartId(), getActivity())), null,
					getString(R.string.ok))
			{
				@Override
				public void onYesButton()
				{
					dismiss();
				}

				@Override
				public void onNoButton()
				{
					dismiss();
				}
			}.removeNoButton().show();
		}
		else
		{
			((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.BodyPart);
			// An Undefined body part goes to the plan screen; any other non-blocked status goes to
			// the before-start screen.
			Class<? extends Fragment> fragmentClass = bodyPart.getStatus() == BodyPart.eBodyPartStatus.Undefined ? TreatmentPlanFragment.class
					: TreatmentBeforeStartFragment.class;
			((MainActivity) getActivity()).setCurrentBodyPart(bodyPart);
			
			Bundle bundle = new Bundle();
			// ABaseFragment reads this key in the new fragment and calls doOnFragmentDestroy here
			// when that fragment is destroyed.
			bundle.putSerializable("FragmentEventsListener", this);
			
			((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(fragmentClass, bundle, R.id.fl_main_tabContent, true);
		}
	}

	@Override
	public void doOnFragmentDestroy()
	{
		((MainActivity) getActivity()).setSelectedTabWithoutChanging(MainActivity.eMainTabs.Diary);
		// Reloading drops both adapters, so they are rebuilt against the fresh map, the current
		// month and today's date.
		initData();
		refreshGridAdapter();
		RefreshListAdapter();
	}
	

	/**
	 * Nothing is written to the parcel, so unparceling yields a new empty DiaryFragment with none
	 * of this instance's state.
	 */
	public static final Parcelable.Creator<DiaryFragment>	CREATOR	= new Parcelable.Creator<DiaryFragment>()
														{
															@Override
															public DiaryFragment createFromParcel(Parcel source)
															{
																return new DiaryFragment();
															}

															@Override
															public DiaryFragment[] newArray(int size)
															{
																return new DiaryFragment[size];
															}
														};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

	}

}
