/*
 * Supplies Language objects to an Android list widget, one row per language showing only its name,
 * with ids equal to positions. getView inflates row_language only when no recycled view is given.
 * It keeps the row's text view in a ViewHolder on the view's tag and sets the name again on each
 * call, so recycled rows never show a stale language.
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

import utils.global.Language;

public class LanguagesAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<Language> mLanguages;
 
    public LanguagesAdapter(Context context, ArrayList<Language> languages)
    {
        mContext = context;
        mLanguages = languages;
    }

    @Override
    public int getCount()
    {
        return mLanguages.size();
    }
 
    @Override
    public Object getItem(int position)
    {
        return mLanguages.get(position);
    }
 
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    private class ViewHolder
    {
    	TextView mLanguageName;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder;

        if(convertView == null)
        {
            // The inflater comes from the context cast to Activity, so this adapter must be built
            // with an Activity; any other Context throws ClassCastException when the first new row
            // is created.
            LayoutInflater inflator = ((Activity) mContext).getLayoutInflater();
            convertView = inflator.inflate(R.layout.row_language, parent, false);
            holder = new ViewHolder();
            holder.mLanguageName = (TextView) convertView.findViewById(R.id.tv_languageRow_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Language language = mLanguages.get(position);
        holder.mLanguageName.setText(language.getLanguageName());

        return convertView;
    }
}
