/*
 * Lists countries loaded from the local database for a language id given by the caller, and
 * returns the one tapped. The caller's bundle supplies "GENDER_COLOR" for the bar colour and
 * "languageId" for the query. The chosen Country comes back under sf_SELECTED_COUNTRY with
 * RESULT_OK.
 */
package ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import ui.adapters.CountriesAdapter;

import utils.consts.IntentExtras;
import utils.global.Country;
import utils.global.DBManager;
import utils.global.User;

public class CountriesActivity extends BaseActivity
{
    /**
     * Public so callers can read the result extra with the same key.
     */
    public static final String sf_SELECTED_COUNTRY = "selectedCountry";
    private ListView mLvCountries;
    private ArrayList<Country> mCountries;
    private CountriesAdapter mAdapter;
    
    /**
     * Copies the bundle's entries into the intent; the context must be an Activity or the cast
     * throws.
     */
    public static void startActivityForResult(Context context, Bundle bundle)
    {
        Intent i = new Intent(context, CountriesActivity.class);
        i.putExtras(bundle);
        ((Activity)context).startActivityForResult(i, IntentExtras.sf_COUNTRIES_FRAGMENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countries_layout);
        // Runs after the base onCreate, so the passed-in gender colour replaces the user-based bar
        // colour.
        setActionBarColor();
        loadCountriesData();
        initReference();
        setListeners();
        setAdapter();
    }

    @Override
    protected void initScreen() {

    }

    @Override
    protected void onServiceConnected() {

    }

    private void setActionBarColor()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // Throws if the intent carries no extras.
            User.eGender gender = (User.eGender)intent.getExtras().getSerializable("GENDER_COLOR");
            if(gender != null && mActionBarView != null)
            {
                FrameLayout frameActionBar = ((FrameLayout) mActionBarView.findViewById(R.id.frameActionBar));
                frameActionBar.setBackgroundColor(getResources().getColor(gender ==
                        User.eGender.Male ? R.color.Male : R.color.Female));
            }
        }
    }

    private void loadCountriesData()
    {
        Intent intent = getIntent();
        // A missing intent and a missing "languageId" both query with 0.
        mCountries = DBManager.getAllCountries(intent != null ? intent.getIntExtra("languageId", 0) : 0);
    }

    private void initReference()
    {
        mLvCountries = (ListView)findViewById(R.id.lv_countries);
    }

    private void setListeners()
    {
        mLvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Country goes back as a Serializable extra.
                data.putExtra(sf_SELECTED_COUNTRY, mCountries.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void setAdapter()
    {
        // Only the first call creates the adapter; a later call just refreshes the list.
        if(mAdapter == null)
        {
            mAdapter = new CountriesAdapter(this, mCountries);
            mLvCountries.setAdapter(mAdapter);
        }
        else
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initActionbar() {

    }

    @Override
    protected boolean isActionBarButtonEnable() {
        return false;
    }

    @Override
    protected void doOnHomeLogoClick() {

    }
}
