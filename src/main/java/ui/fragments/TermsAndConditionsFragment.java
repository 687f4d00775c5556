/*
 * Shows the terms-and-conditions HTML bundled in the assets inside a WebView that fits the page to
 * the screen and allows pinch zoom. Each onStart finds the WebView, tints the action bar from an
 * optional gender argument, then configures the view and loads the page.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ewavemobile.silkn.R;

import ui.activities.BaseActivity;

import utils.global.User;

public class TermsAndConditionsFragment extends ABaseFragment{

	private WebView mWvTermsAndConditions;

	@Override
	protected View setMyContentView() {
		View root = getActivity().getLayoutInflater().inflate(R.layout.terms_and_conditions_layout, null);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		initReference();
		setActionBarColor();
		setWebView();
	}

	private void initReference() {
		// Looks the view up through getRootView from the base class rather than getView.
		mWvTermsAndConditions = (WebView) getRootView().findViewById(R.id.wv_termsAndConditions);
	}

	private void setActionBarColor() {
		Bundle data = getArguments();
		if (data != null){
			User.eGender gender = (User.eGender)data.getSerializable("GENDER_COLOR");
			if (gender != null){
				if (((BaseActivity)getActivity()).mActionBarView!=null){
					((BaseActivity)getActivity()).mActionBarView.setBackgroundColor(getResources().getColor(gender == User.eGender.Male?R.color.Male:R.color.Female));
				}
			}
		}
	}

	private void setWebView() {
		// Overview mode together with a wide viewport zooms out so the whole page width fits the
		// screen.
		mWvTermsAndConditions.getSettings().setLoadWithOverviewMode(true);
		mWvTermsAndConditions.getSettings().setUseWideViewPort(true);
		mWvTermsAndConditions.getSettings().setBuiltInZoomControls(true);
		// Loading the URL here and returning true keeps followed links inside this WebView instead
		// of passing them to another app.
		mWvTermsAndConditions.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {view.loadUrl(url);return true;}
		});
		mWvTermsAndConditions.loadUrl("file:///android_asset/t_and_c_silkn.htm");
	}

}
