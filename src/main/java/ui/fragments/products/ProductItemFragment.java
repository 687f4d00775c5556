/*
 * Shows one product: its logo, image, title and description, plus a Buy Now button for the user's
 * country. All setup runs inside setMyContentView in this order: read the product from the
 * arguments and look up its buy URL, find the views, fill them, then attach the click handler. The
 * button is shown only for a URL that matches Android's web URL pattern, and a click opens it
 * through an intent from Utils.
 */
package ui.fragments.products;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ewavemobile.silkn.R;

import services.WSStringBuilder;

import ui.fragments.ABaseFragment;

import utils.Utils;
import utils.global.BuyNowUrl;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.SilknProduct;

public class ProductItemFragment extends ABaseFragment {
	private SilknProduct mProduct;

	private NetworkImageView mImgProductLogo;
	private NetworkImageView mImgProduct;
	private TextView mTvProductDescription;
	private TextView mTvProductTitle;
	private Button mBtnBuyNow;
	private BuyNowUrl mBuyUrl;

	// ********************************* LIFE CYCLE METHODS

	@Override
	public View setMyContentView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View root = inflater.inflate(R.layout.fragment_product_item, null);
		getIntentExtrasAndInitData();
		initReference(root);
		setValues();
		setListeners();
		return root;
	}

	// ********************************* INITIALIZATION METHODS

	private void getIntentExtrasAndInitData() {
		Bundle bundle = getArguments();
		if (bundle == null)
			return;
		// ProductsFragment stores the product under this same key.
		mProduct = (SilknProduct) bundle.getSerializable("selectedProduct");
		// The buy URL is looked up only when the user has a country and a product was passed;
		// otherwise it stays null and the button is hidden.
		if(SilknApplication.getInstance().getCurrentUser().getCountry() != null && mProduct!=null)
			mBuyUrl=DBManager.getBuyUrlById(SilknApplication.getInstance().getCurrentUser().getCountry().getId(), mProduct.getProductId());
	}

	private void initReference(View root) {
		mImgProductLogo = (NetworkImageView) root.findViewById(R.id.img_productItem_logo);
		mImgProduct = (NetworkImageView) root.findViewById(R.id.img_productItem_image);
		mTvProductDescription = (TextView) root.findViewById(R.id.tv_productItem_description);
		mTvProductTitle = (TextView) root.findViewById(R.id.tv_productItem_title);
		mBtnBuyNow = (Button) root.findViewById(R.id.btnBuy);
	}

	// ********************************* SET VALUES

	private void setValues() {
		// A transparent image and default avoid showing stale content while the network image
		// loads or if it fails.
		mImgProductLogo.setImageResource(android.R.color.transparent);
		mImgProductLogo.setDefaultImageResId(android.R.color.transparent);
		mImgProductLogo.setImageUrl(WSStringBuilder.getSilknProductImageUrl(mProduct.getProductLogo()), SilknApplication.getInstance()
				.getImageLoader());

		mImgProduct.setImageResource(android.R.color.transparent);
		mImgProduct.setDefaultImageResId(android.R.color.transparent);
		mImgProduct.setImageUrl(WSStringBuilder.getSilknProductImageUrl(mProduct.getProductImage()), SilknApplication.getInstance()
				.getImageLoader());

		mTvProductDescription.setText(mProduct.getProductDescription());
		mTvProductTitle.setText(mProduct.getProductTitle());
		// Black is the fallback; a missing or malformed color string makes parseColor throw, the
		// empty catch ignores it, and black stays. A value like "#FF0000" replaces it.
		int colorInt = getActivity().getResources().getColor(R.color.Black);
		try {
			colorInt = Color.parseColor(mProduct.getTextColor());
		}
		catch (Exception e) {
		}
		mTvProductTitle.setTextColor(colorInt);
		// Both checks are needed: a null or empty URL, or one that fails the web URL pattern,
		// hides the button with GONE so it takes no space.
		if(mBuyUrl!=null && !TextUtils.isEmpty(mBuyUrl.getBuyUrl()) && Patterns.WEB_URL.matcher(mBuyUrl.getBuyUrl()).matches()){
			mBtnBuyNow.setVisibility(View.VISIBLE);
		}
		else{
			mBtnBuyNow.setVisibility(View.GONE);
		}
	}

	// ********************************* SET LISTENERS

	private void setListeners() {
		mBtnBuyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is checked again at click time, and a null intent from Utils just does
				// nothing.
				if(mBuyUrl != null && !TextUtils.isEmpty(mBuyUrl.getBuyUrl())){
					Intent intent = Utils.getUrlIntent(mBuyUrl.getBuyUrl());
					if(intent != null)
						startActivity(intent);
				}
			}
		});		
	}

}
