/*
 * Feeds a list view one row per SilknProduct in the given list, showing the product's name. Rows
 * are recycled through a ViewHolder kept in each view's tag, so each row's TextView is looked up
 * only once.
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

import utils.global.SilknProduct;

/**
 * Lists the products a user can pick as his device, by name.
 */
public class MySilknDevicesAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<SilknProduct> mProducts;

    public MySilknDevicesAdapter(Context context, ArrayList<SilknProduct> products)
    {
        mContext = context;
        // The list is kept as given, not copied, so the caller's later changes show once the
        // adapter is notified.
        mProducts = products;
    }

    @Override
    public int getCount()
    {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so ids do not follow items when the list changes.
        return position;
    }

    private class ViewHolder
    {
        TextView mProductName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if(convertView == null)
        {
            // The context must be an Activity, because it is cast to one to reach the inflater.
            LayoutInflater inflator = ((Activity) mContext).getLayoutInflater();
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it.
            convertView = inflator.inflate(R.layout.row_silkn_device, parent, false);
            holder = new ViewHolder();
            holder.mProductName = (TextView) convertView.findViewById(R.id.tv_silknDeviceRow_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mProductName.setText(mProducts.get(position).getProductName());

        return convertView;
    }
}
