package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import ui.interfaces.IOnCalendarListListener;

import utils.global.BodyPart;
import utils.global.Treatment;

/**
 * Treatment rows with the body part colour, name and number, and a start button that reports to
 * the listener.
 */
public class CalendarListAdapter extends BaseAdapter
{
	// Member Variables
    private Context 				mContext 				= null;
    private ArrayList<Treatment>	mTreatments				= null;
    private IOnCalendarListListener	mOnCalendarListListener = null;

    // View Holder - Saves the findViewById that use about every time the list view updates/
    private class ViewHolder
    {
        ImageView 	imgColor;
        TextView 	tvBodyPartAndTreatmentNumber;
        Button		btnStartTreatment;        
    }
 
    /**
     * CTOR
     * @param ctx
     * @param treatments
     * @param calendarListListener
     */
    public CalendarListAdapter(Context ctx, ArrayList<Treatment> treatments, IOnCalendarListListener calendarListListener)
    {
        super();
        mContext 					= ctx;
        mTreatments 				= treatments;   
        mOnCalendarListListener 	= calendarListListener;
    }
 
	@Override
    public int getCount()
    {
        // A null list shows as empty.
        return mTreatments == null ? 0 : mTreatments.size();
    }

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

    @Override
    public Object getItem(int position)
    {
        return mTreatments.get(position);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
 
        // If this is a new view - create cache
        if(convertView == null)
        {
            LayoutInflater inflator = LayoutInflater.from(mContext);
            convertView = inflator.inflate(R.layout.treatment_list_cell, parent, false);
            holder = new  ViewHolder();
            initReferences(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Treatment currentTreatment = mTreatments.get(position);
        
        // The click listener is set on every bind. A recycled button would otherwise start the
        // treatment of the row it showed before.
        setListeners(holder, currentTreatment);
        setData(holder, currentTreatment);
 
        return convertView;
    }

    /**
     * Initialise the references.
     * @param holder
     */
	private void initReferences(ViewHolder holder, View convertView)
	{
		holder.imgColor = (ImageView)convertView.findViewById(R.id.img_treatmentListCell_color);
		holder.tvBodyPartAndTreatmentNumber = (TextView)convertView.findViewById(R.id.tv_treatmentListCell_bodyPartAndTreatmentNumber);
		holder.btnStartTreatment = (Button)convertView.findViewById(R.id.btn_treatmentListCell_startTreatment);
	}
	
	/**
	 * Set the listener for the start treatment button.
	 * @param holder - The view holder
	 * @param currentTreatment - The current treatment for the row
	 */	
	private void setListeners(ViewHolder holder, final Treatment currentTreatment)
	{
		holder.btnStartTreatment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener may be null. Clicks are then ignored.
				if (mOnCalendarListListener != null)
				{
					mOnCalendarListListener.onStartClick(currentTreatment);
				}
			}
		});
	}
	
	/**
	 * Set the data for the treatment list's rows
	 * @param holder
	 * @param treatment
	 */
	private void setData(ViewHolder holder, Treatment treatment)
	{
		// Set body parts colors and names
		holder.imgColor.setImageResource(BodyPart.eBodyParts.resolveBodyPartColorResourceById(treatment.getTreatmentBodyPartId()));
		// Treatment numbers of zero or below leave just the body part name. Otherwise a number of
		// 3 gives "<name> 3#".
		String rowString = BodyPart.eBodyParts.resolveBodyPartStringResourceById(treatment.getTreatmentBodyPartId(), mContext);
		
		// Append the treatment number only when it is positive
		if (treatment.getTreatmentNumber() > 0)
		{
			rowString += " " + treatment.getTreatmentNumber() + "#";
		}
		holder.tvBodyPartAndTreatmentNumber.setText(rowString);

		// In case this is a treated treatment don't show the start treatment button
		holder.btnStartTreatment.setVisibility(treatment.getTreatedStatus() == Treatment.eTreatmentStatus.Treated ? View.INVISIBLE : View.VISIBLE);
	}
	
	/**
	 * Set the right list of treatments.
	 * @param treatments
	 */
	public void updateTreatments(ArrayList<Treatment> treatments)
	{
		// Does not refresh the list. notifyDataSetChanged is needed for the new treatments to
		// show.
		mTreatments = treatments;
	}
}
