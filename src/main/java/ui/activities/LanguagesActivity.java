/*
 * Lists every language from the local database and returns the one tapped under "selectedLanguage"
 * with RESULT_OK. Unlike the sibling list screens, it builds its UI in initScreen.
 * EWBaseActivity.onCreate calls initScreen after BaseActivity has set theme, locale and action
 * bar. The caller's bundle supplies "GENDER_COLOR" to recolour the bar.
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

import ui.adapters.LanguagesAdapter;

import utils.consts.IntentExtras;
import utils.global.DBManager;
import utils.global.Language;
import utils.global.User;

public class LanguagesActivity extends BaseActivity
{
    private ListView mLvLanguages;
    private ArrayList<Language> mLanguages;
    private LanguagesAdapter mAdapter;
    
    /**
     * The context must be an Activity; the result comes back with
     * sf_LANGUAGES_FRAGMENT_REQUEST_CODE.
     */
    public static void startActivityForResult(Context context, Bundle bundle)
    {
        Intent i = new Intent(context, LanguagesActivity.class);
        i.putExtras(bundle);
        ((Activity)context).startActivityForResult(i, IntentExtras.sf_LANGUAGES_FRAGMENT_REQUEST_CODE);
    }

    @Override
    protected void initScreen() {
        // setContentView runs here, inside the base onCreate chain, so the views exist before any
        // later lifecycle step.
        setContentView(R.layout.languages_layout);
        // Replaces the user-based bar colour with the passed-in one; throws if the intent has no
        // extras.
        setActionBarColor();
        loadLanguagesData();
        initReference();
        setListeners();
        setAdapter();
    }

    private void setActionBarColor()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            User.eGender gender = (User.eGender)intent.getExtras().getSerializable("GENDER_COLOR");
            if(gender != null && mActionBarView != null)
            {
                FrameLayout frameActionBar = ((FrameLayout) mActionBarView.findViewById(R.id.frameActionBar));
                frameActionBar.setBackgroundColor(getResources().getColor(gender ==
                        User.eGender.Male ? R.color.Male : R.color.Female));
            }
        }
    }

    private void loadLanguagesData()
    {
        // Takes no filter, unlike the countries query, which needs a language id.
        mLanguages = DBManager.getAllLanguages();
    }

    private void initReference()
    {
        mLvLanguages = (ListView)findViewById(R.id.lv_languages);
    }

    private void setListeners()
    {
        mLvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Language goes back as a Serializable extra.
                data.putExtra("selectedLanguage", mLanguages.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }

    private void setAdapter()
    {
        // Builds the adapter once; a later call only refreshes it.
        if(mAdapter == null)
        {
            mAdapter = new LanguagesAdapter(this, mLanguages);
            mLvLanguages.setAdapter(mAdapter);
        }
        else
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isActionBarButtonEnable() {
        // Leaves the custom logo without a click listener.
        return false;
    }

    @Override
    protected void doOnHomeLogoClick() {

    }

    @Override
    protected void onServiceConnected() {

    }

    @Override
    protected void initActionbar() {

    }
}
