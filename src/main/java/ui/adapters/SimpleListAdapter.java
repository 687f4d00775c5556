package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

/**
 * Single-text rows in one of two modes. With no string array it shows mNumOfRows numbered rows.
 * Otherwise it shows one row per string.
 */
public class SimpleListAdapter extends BaseAdapter
{
	// Member Variables
	private Context mContext 				= null;
	private int 	mNumOfRows				= 0;
	private String[] mStringArray 			= null;
	/**
	 * Added to the position in numbered mode. For example, an offset of 1 shows 1, 2, 3 instead of
	 * 0, 1, 2.
	 */
	private int 	mListCountOffset 		= 0;
	private LayoutInflater mInflater 		= null;

	/**
	 * View holder
	 * Saves the findViewById() that the adapter uses about every time the list view updates
	 */
	class ViewHolder
	{
		TextView tvRow;
	}    

	/**
	 * Ctor - Specific number of rows
	 * @param ctx
	 * @param rows
	 */
	public SimpleListAdapter(Context ctx, int rows, int listCountOffset, String[] stringsArray)
	{
		mContext 			= ctx;
		mNumOfRows 			= rows;
		mStringArray 		= stringsArray;
		mListCountOffset 	= listCountOffset;
		mInflater 			= (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// Getters 
	@Override
	public int getCount()
	{
		// When a string array is given, it sets the count and rows is ignored.
		if (mStringArray == null)
		{
			return mNumOfRows;
		}
		else
		{
			return mStringArray.length;
		}
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		// The item is the position itself, not the row's text.
		return position;
	}

	// Methods
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// local variables
		ViewHolder holder = null;

		// If this is a new view - create cache
		if(convertView == null)
		{
			convertView = new View(mContext);

			convertView = mInflater.inflate(R.layout.row_list, parent, false);
			holder = new ViewHolder();
			holder.tvRow = (TextView) convertView.findViewById(R.id.tvRow);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (mStringArray == null)
		{
			// Show the row number, shifted by the offset
			holder.tvRow.setText(String.valueOf(position+mListCountOffset));
		}
		else
		{
			holder.tvRow.setText(mStringArray[position]);
		}

		return convertView;
	}
}
