/*
 * Lets the user pick one product from a list and hands it back to the calling screen as an
 * activity result. initScreen runs the setup in a fixed order: find the views and load the
 * products for a language id, attach the click listener, tint the screen by the gender extra, then
 * bind the adapter. A tap returns the chosen product with RESULT_OK and closes the screen, while
 * Back returns RESULT_CANCELED.
 */
package ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import ui.adapters.MySilknDevicesAdapter;

import utils.consts.IntentExtras;
import utils.global.DBManager;
import utils.global.SilknProduct;
import utils.global.User;

public class SilknProductSelectActivity extends BaseActivity {

    private LinearLayout mLlRootView;
    private ListView mLvSingleChoice;

    private ArrayList<SilknProduct> mData;
    private MySilknDevicesAdapter mAdapter;

    /**
     * Launches the picker with the request code from IntentExtras so the caller's onActivityResult
     * can match the reply; context must be an Activity because it is cast to one.
     */
    public static void startActivityForResult(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SilknProductSelectActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, IntentExtras.sf_MY_SILKN_SELECT_REQUEST_CODE);
    }

    @Override
    protected void initScreen() {
        setContentView(R.layout.silkn_product_select_layout);
        // Must run first, because the listener, the tinting and the adapter all use the views and
        // mData that it fills.
        initReference();
        setListeners();
        getIntentDataAndSetGui();
        setAdapter();
    }

    private void initReference() {
        mLlRootView = (LinearLayout) findViewById(R.id.ll_silknDevice_root);
        mLvSingleChoice = (ListView) findViewById(R.id.lv_silknDevice);

        Intent intent = getIntent();
        // Uses language id 0 when there is no intent or no "languageId" extra.
        int languageId = intent != null ? intent.getIntExtra("languageId", 0) : 0;
        mData = DBManager.getAllSilknProductsForSelection(languageId);
    }

    private void setListeners() {
        mLvSingleChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent();
                // The product goes back as a Serializable extra, so SilknProduct must implement
                // Serializable.
                intent.putExtra("selectedProduct", mData.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getIntentDataAndSetGui() {
        Intent intent = getIntent();
        if (intent != null) {
            User.eGender type = (User.eGender) intent.getExtras().getSerializable("GENDER_COLOR");
            // Tints only when a "GENDER_COLOR" extra exists and the action bar view is present;
            // Male picks the male colours and any other value the female ones.
            if (type != null && mActionBarView != null) {
                FrameLayout titleBar = (FrameLayout) mActionBarView.findViewById(R.id.frameActionBar);
                titleBar.setBackgroundColor(getResources().
                        getColor(type == User.eGender.Male ? R.color.Male : R.color.Female));

                mLlRootView.setBackgroundColor(getResources().
                        getColor(type == User.eGender.Male ? R.color.MalePaleBackground : R.color.FemalePaleBackground));
            }
        }
    }

    private void setAdapter() {
        // The first call builds the adapter on mData, and later calls only refresh it so that
        // changes to the list show up.
        if (mAdapter == null) {
            mAdapter = new MySilknDevicesAdapter(this, mData);
            mLvSingleChoice.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onServiceConnected() {
    }

    @Override
    protected void initActionbar() {
    }

    @Override
    protected void doOnHomeLogoClick() {
    }

    @Override
    protected boolean isActionBarButtonEnable() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
