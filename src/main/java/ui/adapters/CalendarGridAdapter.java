package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import utils.global.BodyPart;
import utils.global.DiaryDayDate;
import utils.global.SilknApplication;
import utils.global.Treatment;
import utils.global.User;

/**
 * Month grid of day cells for one month, padded with grey days from the neighbouring months. Cells
 * are built in setCalendarForDate, and each cell shows up to three treatment dots or a single
 * overflow marker.
 */
public class CalendarGridAdapter extends BaseAdapter
{
	/**
	 * Turns Calendar.DAY_OF_WEEK (1 = Sunday) into a zero-based column count.
	 */
	private static final int	DAY_OFFSET		= 1;

	// number of days on every month of the year
	private int[]				mDaysOfMonth	= { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private List<DiaryDayDate>	mDiaryDaysList;		// Days shown in the grid
	Calendar					mCalendar		= Calendar.getInstance();
	/**
	 * Kept across updateDate calls. It is set to today only while nothing has been selected yet.
	 */
	private DiaryDayDate		mSelectedDay	= null;

	private Context				mContext;
	/**
	 * Keyed by DiaryDayDate.getDayDateInDbFormat(). A day with no entry has no treatments.
	 */
	private HashMap<String, ArrayList<Treatment>> mTreatments;
	private int	mDisplayMonth, mDisplayYear;			
	
	private class ViewHolder
	{
		RelativeLayout				rlCell;
		TextView					tvCellNum;
		ArrayList<ImageView>		eventsList		= new ArrayList<ImageView>();
		ImageView					eventExtraLarge;
	}

	/**
	 * Ctor
	 * @param context - Used in order to inflate grid cell views
	 * @param treatments - the events in the months to be displayed
	 */
	public CalendarGridAdapter(Context context, HashMap<String, ArrayList<Treatment>> treatments, int month, int year)
	{
		mContext = context;
		mTreatments = treatments;
		setCalendarForDate(month, year);
	}
	
	// Getters 
	@Override
	public int getCount()
	{
		return mDiaryDaysList.size();
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public Object getItem(int position)
	{
		return mDiaryDaysList.get(position);
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	// Methods
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		// If this is a new view - create cache
		if (convertView == null)
		{
			LayoutInflater inflator = LayoutInflater.from(mContext);
			convertView = inflator.inflate(R.layout.treatment_grid_cell, parent, false);
			holder = new  ViewHolder();
			initReferences(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Views are recycled, so every cell's text, colour, background and dots are rewritten on
		// each bind.
		DiaryDayDate dayDate = mDiaryDaysList.get(position);
		
		setCellAppearance(holder, dayDate);
		setCellData(holder, dayDate);
		
		return convertView;
	}
	
	/**
	 * Initialise the references.
	 * @param convertView
	 * @param holder
	 */
	private void initReferences(View convertView, ViewHolder holder)
	{
		holder.rlCell = (RelativeLayout)convertView.findViewById(R.id.relativeRow);
        holder.tvCellNum = (TextView) convertView.findViewById(R.id.tvCellNum);
        holder.eventsList.add((ImageView)convertView.findViewById(R.id.imgEventOne));
        holder.eventsList.add((ImageView)convertView.findViewById(R.id.imgEventTwo));
        holder.eventsList.add((ImageView)convertView.findViewById(R.id.imgEventThree));
        holder.eventExtraLarge = (ImageView)convertView.findViewById(R.id.imgEventExtraLarge);
	}

	/**
	 * Set the cell's appearance.
	 * @param holder
	 */	
	private void setCellAppearance(ViewHolder holder, DiaryDayDate dayDate)
	{
		holder.tvCellNum.setText(dayDate.getDayOfMonth()+"");

		if (!dayDate.isOfThisMonthAndYear(mDisplayMonth, mDisplayYear))
		{
			holder.tvCellNum.setTextColor(mContext.getResources().getColor(R.color.Grey));
		}
		else
		{
			holder.tvCellNum.setTextColor(mContext.getResources().getColor(R.color.Black));
		}

		// Today gets its own shape. When today is also selected, the selected variant depends on
		// the user's gender.
		if (dayDate.isToday())
		{
			if (dayDate.equals(mSelectedDay))
			{
				holder.rlCell.setBackgroundResource(SilknApplication.getInstance().getCurrentUser().getGender() == User.eGender.Male ? R.drawable.male_selected_current_day_cell_shape : R.drawable.female_selected_current_day_cell_shape);
			}
			else
			{
				holder.rlCell.setBackgroundResource(R.drawable.current_day_cell_shape);
			}
		}
		else if (dayDate.equals(mSelectedDay))
		{
			holder.rlCell.setBackgroundResource(SilknApplication.getInstance().getCurrentUser().getGender() == User.eGender.Male ? R.drawable.male_selected_day_cell_shape : R.drawable.female_selected_day_cell_shape);
		}
		else
		{
			holder.rlCell.setBackgroundResource(R.drawable.cell_shape);
		}
	}
	
	/**
	 * Set the cell's data.
	 * @param holder
	 */
	private void setCellData(ViewHolder holder, DiaryDayDate dayDate)
	{
		// A day missing from the map yields null and shows no indicators.
		ArrayList<Treatment> treatments = mTreatments.get(dayDate.getDayDateInDbFormat());
		
		// Resets first so a recycled cell does not keep dots from the day it showed before.
		setDefaultVisibility(holder);

		if (treatments != null)
		{
			// One to three treatments get one dot each, in list order. This matches the three dot
			// views in the holder.
			if (treatments.size() > 0 && treatments.size() <= 3)
			{
				for(int i = 0; i < treatments.size(); i++)
				{
					holder.eventsList.get(i).setVisibility(View.VISIBLE);
					holder.eventsList.get(i).setImageResource(BodyPart.eBodyParts.resolveBodyPartColorResourceById(treatments.get(i).getTreatmentBodyPartId()));
				}
			}
			else if (treatments.size() > 3)
			{
				holder.eventExtraLarge.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Set the default visibility for the images.
	 * @param holder
	 */
	private void setDefaultVisibility(ViewHolder holder)
	{
		for(ImageView image : holder.eventsList)
		{
			image.setVisibility(View.GONE);
		}
		holder.eventExtraLarge.setVisibility(View.GONE);
	}
	
	/**
	 * Setting a calendar for the passed month and year
	 * 
	 * @param month month of the year, 1-12
	 * @param year year to display
	 */
	
	private void setCalendarForDate(int month, int year)
	{
		int daysInMonth, startDay;

		mDiaryDaysList = new ArrayList<DiaryDayDate>();
		mDisplayMonth = month;
		mDisplayYear = year;
		// February is corrected below for leap years.
		daysInMonth = mDaysOfMonth[month - 1];

		// Day zero of the month, i.e. the last day of the previous month
		GregorianCalendar cal = new GregorianCalendar(year, month-1, 0);
		
		// Getting next & prev month and year
		int nextMonth, prevMonth, nextYear, prevYear;
		if (month == 12)
		{
			nextMonth = 1;
			prevMonth = month - 1;
			nextYear = year + 1;
			prevYear = year;
		}
		else if (month == 1)
		{
			nextMonth = month + 1;
			prevMonth = 12;
			nextYear = year;
			prevYear = year-1;
		}
		else
		{
			nextMonth = month + 1;
			prevMonth = month - 1;
			nextYear = year;
			prevYear = year;	
		}

		// Check the amount of days being used for the previous month and the
		// days in February
		int amountDaysPrevMonth = mDaysOfMonth[prevMonth-1];
		
		// cal.DAY_OF_WEEK returns 1 for Sunday
		startDay = cal.get(Calendar.DAY_OF_WEEK) - DAY_OFFSET;

		// Fixes Feb and its leap year
		if (cal.isLeapYear(cal.get(Calendar.YEAR)))
		{
			if (month == 2)
			{
				++daysInMonth;
			}
			else if (month == 3)
			{
				++amountDaysPrevMonth;
			}
		}
		
		// Adding gray cells of previous month 
		for (int i = 0; i < startDay; i++)
		{
			// Counts back from the previous month's last day. For example, with 31 days and
			// startDay 3, this adds 29, 30 and 31.
			mDiaryDaysList.add(new DiaryDayDate(amountDaysPrevMonth - startDay + i + 1, prevMonth, prevYear));
		}
		
		// Adding the days of the current month
		for (int i = 0; i < daysInMonth; i++)
		{
			DiaryDayDate dayDate = new DiaryDayDate(i + 1, month, year);
			// Only the displayed month can be marked as today. Grey neighbour-month days never
			// are.
			if (dayDate.isOfDate(mCalendar))
			{
				dayDate.setIsToday(true);
				
				if (mSelectedDay == null)
				{
					mSelectedDay = dayDate;
				}
			}
			mDiaryDaysList.add(dayDate);
		}
		
		// Adding gray cells of next month
		for (int i = 0; i < (mDiaryDaysList.size() % 7); i++)
		{
			mDiaryDaysList.add(new DiaryDayDate((i + 1), nextMonth, nextYear));
		}
	}
	
	/**
	 * Update the currently viewed date.
	 * @param month
	 * @param year
	 */	
	public void updateDate(int month, int year)
	{
		setCalendarForDate(month, year);
	}
	
	/**
	 * Select the day at the given position.
	 * @param position
	 */	
	public void setSelectedCell(int position)
	{
		mSelectedDay = mDiaryDaysList.get(position);
	}
}
