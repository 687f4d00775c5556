/*
 * Supplies Country objects to an Android list widget, one row per country showing only its name,
 * with ids equal to positions. getView inflates row_country only when no recycled view is given.
 * It keeps the row's text view in a ViewHolder on the view's tag and sets the name again on each
 * call, so recycled rows never show a stale country.
 */
package ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import utils.global.Country;

public class CountriesAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<Country> mCountries;
 
    public CountriesAdapter(Context context, ArrayList<Country> countries)
    {
        mContext = context;
        mCountries = countries;
    }

    @Override
    public int getCount()
    {
        return mCountries.size();
    }
 
    @Override
    public Object getItem(int position)
    {
        return mCountries.get(position);
    }
 
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    private class ViewHolder 
    {
    	TextView mCountryName;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder;
    	
        if(convertView == null)
        {
            // The inflater comes from the context cast to Activity, so this adapter must be built
            // with an Activity; any other Context throws ClassCastException on the first new row.
            LayoutInflater inflator = ((Activity) mContext).getLayoutInflater();
            convertView = inflator.inflate(R.layout.row_country, parent, false);
            holder = new ViewHolder();
            holder.mCountryName = (TextView) convertView.findViewById(R.id.tv_countryRow_name);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        Country country = mCountries.get(position);
        holder.mCountryName.setText(country.getCountryName());

        return convertView;
    }
}
