/*
 * Shows the terms page that is bundled in the app's assets inside a WebView, and tints the action
 * bar from a gender extra. The setup runs in onCreate; initScreen is empty.
 */
package ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ewavemobile.silkn.R;

import utils.global.User;

public class TermsAndConditionsActivity extends BaseActivity {


	private WebView mWvTermsAndConditions;

	/**
	 * The gender goes in as the "GENDER_COLOR" extra, which setActionBarColor reads back.
	 */
	public static void startActivity(Context context, User.eGender type) {
		Intent intent = new Intent(context, TermsAndConditionsActivity.class);
		intent.putExtra("GENDER_COLOR", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions_layout);
		setActionBarColor();
		// Runs after setContentView so that findViewById can locate the WebView.
		initReference();
		setWebView();
	}

	private void setActionBarColor() {
		Intent intent = getIntent();
		if (intent != null) {
			User.eGender type = (User.eGender) intent.getExtras().getSerializable("GENDER_COLOR");
			// Tints only when the extra is present and the action bar view exists.
			if (type != null && mActionBarView != null) {
				FrameLayout titleBar = (FrameLayout) mActionBarView.findViewById(R.id.frameActionBar);
				titleBar.setBackgroundColor(getResources().getColor(type == User.eGender.Male ? R.color.Male : R.color.Female));
			}
		}
	}

	private void initReference() {
		mWvTermsAndConditions = (WebView) findViewById(R.id.wv_termsAndConditions);
	}

	private void setWebView() {
		// Overview mode together with a wide viewport fits the page to the screen width, and zoom
		// controls let the user enlarge the text.
		mWvTermsAndConditions.getSettings().setLoadWithOverviewMode(true);
		mWvTermsAndConditions.getSettings().setUseWideViewPort(true);
		mWvTermsAndConditions.getSettings().setBuiltInZoomControls(true);
		mWvTermsAndConditions.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWvTermsAndConditions.loadUrl("file:///android_asset/t_and_c_silkn.htm");
	}

	@Override
	protected void onServiceConnected() {
	}

	@Override
	protected void initActionbar() {

	}

	@Override
	protected void initScreen() {
	}

	@Override
	protected void doOnHomeLogoClick() {
	}

	@Override
	protected boolean isActionBarButtonEnable() {
		return false;
	}

}
