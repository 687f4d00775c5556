/*
 * Base for the app's screens: before the framework onCreate runs, it builds a custom action bar,
 * picks a male or female theme and bar colour from the current user's gender, and applies the
 * user's language to resources, which attachBaseContext also does for the base context. The custom
 * bar holds a logo and a logout button. Logo taps go to the subclass's doOnHomeLogoClick when
 * isActionBarButtonEnable allows. The logout button starts hidden; when tapped it wipes user data
 * and restarts at LoginActivity.
 */
package ui.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ewavemobile.silkn.R;

import java.util.Locale;

import ui.fragments.FragmentSwapper;

import utils.Utils;
import utils.global.SilknApplication;
import utils.global.User;

public abstract class BaseActivity extends EWBaseActivity {
    /**
     * Hides the same-named field in EWBaseActivity; this copy is filled before super.onCreate,
     * which fills the parent's own copy.
     */
    protected Bundle mSavedInstanceState= null;
    public View mActionBarView;
    /**
     * Hides EWBaseActivity's field of the same name; only this one is set, in onCreate.
     */
    protected FragmentSwapper mFragmentSwapper;
    /**
     * Replaced on every setupActionbar call, since each call inflates a new bar view.
     */
    private Button mBtnLogOut;
    private static final String TAG = "SilknActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, this.getClass().getSimpleName());
        this.mSavedInstanceState = savedInstanceState;
        mFragmentSwapper = new FragmentSwapper(getSupportFragmentManager());
        // The bar is built twice: here with -1 (no colour), then again inside setThemeByGender
        // with the gender colour, so mActionBarView and mBtnLogOut end up pointing at the second
        // inflated view.
        setupActionbar(-1);
        // The theme is set before super.onCreate, so a subclass initScreen that calls
        // setContentView inflates with the chosen theme.
        setThemeByGender();
        applyLocaleFromUserLanguage(this);
        // Called last: EWBaseActivity.onCreate then runs the subclass's initActionbar and
        // initScreen after theme and action bar are ready.
        super.onCreate(mSavedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources looked up through this activity resolve in the user's language, or stay as the
        // device default when no user or language is available.
        super.attachBaseContext(applyLocaleFromUserLanguage(base));
    }

    protected abstract void doOnHomeLogoClick();

    protected abstract boolean isActionBarButtonEnable();

    @SuppressLint("InflateParams")
    protected void setupActionbar(int frameBackgroundColor) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            mActionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar, null);
            actionBar.setCustomView(mActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
            // Overwrites the flags set just above with CUSTOM | HOME, so home is on at the bar
            // level while its container is hidden on the next line.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
            // Removing the default Icon Up-arrow which is near the logo in the action bar
            ((View) findViewById(android.R.id.home).getParent()).setVisibility(View.GONE);

            if(frameBackgroundColor != -1) {
                FrameLayout frameActionBar = ((FrameLayout)mActionBarView.findViewById(R.id.frameActionBar));
                frameActionBar.setBackgroundColor(frameBackgroundColor);
            }
            // When this returns false the logo gets no click listener.
            if(isActionBarButtonEnable()) {
                ((ImageView) mActionBarView.findViewById(R.id.imgLogo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doOnHomeLogoClick();
                    }
                });
            }

             mBtnLogOut = ((Button)mActionBarView.findViewById(R.id.btn_actionBar_logout));
            setLogoutButtonVisibility(false);

            mBtnLogOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doOnLogoutClick();
                }
            });
        }
    }

    private void setThemeByGender() {
        // No signed-in user falls back to the female theme.
        if (SilknApplication.getInstance().getCurrentUser() != null) {
            setThemeByGender(SilknApplication.getInstance().getCurrentUser().getGender());
        } else {
            setThemeByGender(User.eGender.Female);
        }
    }

    /**
     * A null locale, or one with no language, returns the context untouched. From API 24 (N) a new
     * configuration context is returned; on earlier releases the given context's resources are
     * overwritten in place and the same context is returned.
     */
    private static Context applyLocale(Context context, Locale locale) {
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            return context;
        } else {
            Configuration configuration = new Configuration();
            Resources resources = context.getResources();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
                return context.createConfigurationContext(configuration);
            } else {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                return context;
            }
        }
    }

    public static Context applyLocaleFromUserLanguage(Context context) {
        // Needs both an application instance and a current user; any exception while reading the
        // language is printed and the context is returned as given.
        if (SilknApplication.getInstance() != null && SilknApplication.getInstance().getCurrentUser() != null) {
            try {
                return applyLocale(context, Utils.convertLanguageCodeToLocaleOrNull(SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context;
    }

    /**
     * Any value other than Male, null included, gets the female theme and colour; the colour is
     * applied by rebuilding the action bar.
     */
    protected void setThemeByGender(User.eGender gender)
    {
        int color;
        if(gender == User.eGender.Male)
        {
            setTheme(R.style.MaleTheme);
            color = getResources().getColor(R.color.Male);
        }
        else
        {
            setTheme(R.style.FemaleTheme);
            color = getResources().getColor(R.color.Female);
        }
        setupActionbar(color);
    }

    protected void setHomeButtonEnabled(boolean isEnabled){
        if(getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(isEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The system home item gets the same handling as a tap on the custom logo.
        if (id == android.R.id.home) {
            doOnHomeLogoClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doOnLogoutClick() {
        SilknApplication.getInstance().wipeUserData();
        Intent i = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to
        // screens of the wiped user.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Precondition: setupActionbar has run with an action bar present; otherwise mBtnLogOut is
     * null and this throws.
     */
    public void setLogoutButtonVisibility(boolean visible){
        mBtnLogOut.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
