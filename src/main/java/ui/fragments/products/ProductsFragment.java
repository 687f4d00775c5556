/*
 * Shows the product catalog as an expandable list, with categories as groups and their products as
 * children. Categories and products are read once for the user's language, and products are
 * grouped by category id into a map that the adapter uses. Every group is expanded, and group
 * clicks are consumed so groups cannot be collapsed. A child click opens ProductItemFragment with
 * the chosen product.
 */
package ui.fragments.products;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ui.activities.MainActivity;
import ui.adapters.ProductListAdapter;
import ui.fragments.ABaseFragment;

import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.SilknProduct;
import utils.global.SilknProductCategory;

public class ProductsFragment extends ABaseFragment {

	private ArrayList<SilknProductCategory> mSilknProductsCategoriesList;
	/**
	 * Maps a category id to its products, in the order the database query returns them.
	 */
	private Map<Integer, ArrayList<SilknProduct>> mSilknProductsMap;
	private ExpandableListView mLvProducts;

	private ProductListAdapter mAdapter;

	@Override
	protected View setMyContentView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View root = inflater.inflate(R.layout.products_layout, null);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		loadData();
		initReference(root);
		setListeners();
		setAdapter();

		return root;
	}

	@SuppressLint("UseSparseArrays")
	private void loadData() {
		// Data loads only while both fields are null, so a rebuilt view in the same fragment
		// reuses it.
		if (mSilknProductsMap == null && mSilknProductsCategoriesList == null) {
			mSilknProductsCategoriesList = DBManager.getAllSilknProductsCategoriesOrderById(SilknApplication.getInstance().getCurrentUser()
					.getLanguage().getLanguageId());

			ArrayList<SilknProduct> productsList = DBManager.getAllSilknProductsOrderByCategory(SilknApplication.getInstance().getCurrentUser()
					.getLanguage().getLanguageId());

			mSilknProductsMap = new HashMap<Integer, ArrayList<SilknProduct>>();

			// Grouping example: products a, b, c with category ids 1, 1, 2 give {1: [a, b], 2:
			// [c]}.
			for (SilknProduct p : productsList) {
				if (mSilknProductsMap.get(p.getCategoryId()) == null)
					mSilknProductsMap.put(p.getCategoryId(), new ArrayList<SilknProduct>());
				mSilknProductsMap.get(p.getCategoryId()).add(p);
			}
		}
	}

	private void initReference(View root) {
		mLvProducts = (ExpandableListView) root.findViewById(R.id.elv_products);
	}

	private void setListeners() {
		mLvProducts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Bundle bundle = new Bundle();
				// The key must match the one ProductItemFragment reads.
				bundle.putSerializable("selectedProduct", mAdapter.getChild(groupPosition, childPosition));
				((MainActivity) getActivity()).getFragmentSwapper().swapToFragment(ProductItemFragment.class, bundle,
						R.id.fl_main_tabContent, true);
				return true;
			}
		});
		mLvProducts.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so expanded groups stay open.
				return true;
			}
		});
	}

	private void setAdapter() {
		mAdapter = new ProductListAdapter(getActivity(), mSilknProductsMap, mSilknProductsCategoriesList);
		mLvProducts.setAdapter(mAdapter);
		expandAllGroups();
	}

	private void expandAllGroups() {
		if (mLvProducts == null || mAdapter == null)
			return;
		// This runs after setAdapter because the group count comes from the adapter.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mLvProducts.expandGroup(i);
		}
	}
}
