/*
 * Feeds a list of DeviceCalendar objects to an Android list widget, one row per calendar showing
 * its name and account name. getView inflates device_calendar_cell only when no recycled view is
 * passed in. It caches the two text views in a ViewHolder kept as the view's tag, so reused rows
 * skip findViewById and only get their text rebound.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import utils.calendarManager.DeviceCalendar;
import utils.global.SilknApplication;

public class CalendarsAdapter extends BaseAdapter
{
	private class ViewHolder
	{
		TextView Name;
		TextView AccountName;
	}

	ArrayList<DeviceCalendar> mCalendars;
	
	public CalendarsAdapter(ArrayList<DeviceCalendar> calendars)
	{
		super();
		mCalendars = calendars;
	}
	
	@Override
	public int getCount()
	{
		return mCalendars.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mCalendars.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the calendar's own id rather than its position, so each id stays with its
		// calendar.
		return mCalendars.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder;
		
		if (view == null)
		{
			viewHolder = new ViewHolder();
			
			// Inflate the view
			LayoutInflater inflater = LayoutInflater.from(SilknApplication.getInstance());
			// Inflates with the application as context and no parent, so layout attributes on the
			// XML root are not applied against the list.
			view = inflater.inflate(R.layout.device_calendar_cell, null);
			
			// Cache the view
			viewHolder.Name 		= (TextView) view.findViewById(R.id.tv_deviceCalendar_name);
			viewHolder.AccountName 	= (TextView) view.findViewById(R.id.tv_deviceCalendar_accountName);
			
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		DeviceCalendar calendar = mCalendars.get(position);
		
		// Populate the data into the template view using the data object
		viewHolder.Name.setText(calendar.getName());
		viewHolder.AccountName.setText(calendar.getAccountName());
		
		return view;
	}
}
