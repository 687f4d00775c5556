/*
 * Backs an expandable list of products grouped by category. Each group position picks a
 * SilknProductCategory from mCategoriesList, and that category's id is the key into mProductList
 * for the group's products. Group rows show the category name. Child rows show the product name in
 * its own text color and load its small image over the network with Volley's NetworkImageView and
 * the application's image loader. Both row types reuse recycled views through holders stored as
 * tags.
 */
package ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Map;

import services.WSStringBuilder;

import utils.Utils;
import utils.global.SilknApplication;
import utils.global.SilknProduct;
import utils.global.SilknProductCategory;

public class ProductListAdapter extends BaseExpandableListAdapter
{
	// Member Variables
	private Context                                 mContext        = null;
	/**
	 * Keyed by category id, not position; mCategoriesList gives the order and the key for each
	 * group position.
	 */
	private Map<Integer, ArrayList<SilknProduct>>   mProductList    = null;
	private ArrayList<SilknProductCategory>         mCategoriesList = null;

	// View Holder - Saves the findViewById that the adapter use about every time the list view updates/
	private class GroupViewHolder
	{
		TextView mHeader;
	}

	private class ChildViewHolder
	{
		TextView        tvProduct;
		NetworkImageView imgProduct;
	}

	/**
	 * CTOR
	 * @param ctx
	 * @param products
	 * @param categories
	 */
	public ProductListAdapter(Context ctx, Map<Integer, ArrayList<SilknProduct>> products, ArrayList<SilknProductCategory> categories)
	{
		super();
		mContext        = ctx;
		mProductList    = products;
		mCategoriesList = categories;
	}

	@Override
	public int getGroupCount()
	{
		// The count comes from the map while lookups index the category list, so both must hold
		// the same categories. Each listed category needs an entry in the map, or get returns null
		// and size() throws here or in getChildrenCount.
		return mProductList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int categoryId = mCategoriesList.get(groupPosition).getCategoryId();

		return mProductList.get(categoryId).size();
	}

	@Override
	public ArrayList<SilknProduct> getGroup(int groupPosition)
	{
		return mProductList.get(mCategoriesList.get(groupPosition).getCategoryId());
	}

	@Override
	public SilknProduct getChild(int groupPosition, int childPosition)
	{
		int categoryId = mCategoriesList.get(groupPosition).getCategoryId();

		return mProductList.get(categoryId).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are just positions within the group, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder = null;

		// If this is a new view - create cache
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_products_header, null);
			holder = new GroupViewHolder();
			holder.mHeader = (TextView) convertView.findViewById(R.id.tvHeader);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) convertView.getTag();
		}
			
		holder.mHeader.setText(mCategoriesList.get(groupPosition).getCategoryName());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder = null;
		
		// If this is a new view - create cache
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_row, null);
			holder = new ChildViewHolder();
			holder.tvProduct = (TextView) convertView.findViewById(R.id.tv_productRow_name);
			holder.imgProduct = (NetworkImageView) convertView.findViewById(R.id.img_productRow_image);
			// A fresh row starts with a transparent image so it shows nothing until its network
			// image arrives.
			holder.imgProduct.setImageResource(android.R.color.transparent);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Get the product for this row
		SilknProduct product = getChild(groupPosition, childPosition);

		// Set name and text color
		holder.tvProduct.setText(product.getProductName());

		// Black is the fallback: any exception from parsing, such as a malformed or missing color
		// string, is swallowed and leaves the text black.
		int textColor = mContext.getResources().getColor(R.color.Black);

		// Keep the default color when the product color can't be parsed
		try
		{
			textColor = Color.parseColor(product.getTextColor());
		}
		catch (Exception e)
		{
		}
		holder.tvProduct.setTextColor(textColor);

		// Set Image
		holder.imgProduct.setDefaultImageResId(android.R.color.transparent);
		// The small image name is URL-encoded before it is built into a full image URL; the
		// transparent default shows while the image loads.
		holder.imgProduct.setImageUrl(WSStringBuilder.getSilknProductImageUrl(Utils.encodeStringToUrl(product.getProductImageSmall())), SilknApplication.getInstance().getImageLoader());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
}
