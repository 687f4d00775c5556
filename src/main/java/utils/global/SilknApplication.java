/*
 * Process-wide holder. onCreate sets the default font, publishes the static instance, loads the
 * stored user, runs the old-database migration and builds a Volley image loader with an in-memory
 * cache. The current user lives in mUser and is read, replaced, persisted or wiped through the
 * methods below. The user's language is applied when the context is attached and again on each
 * configuration change.
 */
package utils.global;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ewavemobile.silkn.R;

import ui.activities.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import utils.GeneralMethods;
import utils.PreferencesUtils;

public class SilknApplication extends Application
{
	/**
	 * LruCache's default sizeOf counts each entry as 1, so this caps the cache at 30 bitmaps
	 * whatever their byte size.
	 */
	private static final int IMAGE_LOADER_CACHE_SIZE = 30;

	private static SilknApplication mApplicationInstance = null;
	private ImageLoader mImageLoader;
	
	private User mUser;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Initialize the font of the application
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/OpenSans-Regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());
	
	    // Assigned before the user is loaded and the migration runs, so any getInstance() call
	    // made during those steps gets this object instead of null.
	    mApplicationInstance = this;
		tryLoadUserData();
		GeneralMethods.migrateOldUserDbIfNeeded();
	
		// Initialize the image loader
		mImageLoader = new ImageLoader(Volley.newRequestQueue(getApplicationContext()), new ImageCache()
		{

			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_LOADER_CACHE_SIZE);

			@Override
			public void invalidateBitmap(String url){}

			@Override
			public void clear() {}

			@Override
			public Bitmap getBitmap(String url)
			{
				return mCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap)
			{
				mCache.put(url, bitmap);
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		// The base context is wrapped before it is attached, so resources resolve in the user's
		// language from the start.
		super.attachBaseContext(BaseActivity.applyLocaleFromUserLanguage(base));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		BaseActivity.applyLocaleFromUserLanguage(this);
	}

	public void tryLoadUserData()
	{
		mUser = PreferencesUtils.tryLoadUser();
	}

	public static SilknApplication getInstance()
	{
		return mApplicationInstance;		
	}

	public boolean isUserSignedUp()
	{
		return mUser != null && mUser.isHasValidValues();
	}

	public User getCurrentUser()
	{
		return mUser;
	}

	public synchronized void setAndSaveUserData(User user)
	{
		// Set first, then saved; a user that fails isHasValidValues stays in memory but is not
		// written to preferences.
		setUser(user);
		saveUserData();
	}

	private void saveUserData()
	{
		if (mUser != null && mUser.isHasValidValues())
		{
			PreferencesUtils.saveUserData(mUser);
		}
	}

	public synchronized void setUser(User user)
	{
		mUser = user;
	}

	public void wipeUserData()
	{
		// Replaced with an empty User rather than null, so getCurrentUser() stays non-null after a wipe.
		// The empty user is saved directly, without the validity check.
		mUser = new User();
		PreferencesUtils.saveUserData(mUser);
		PreferencesUtils.setLastTokenUpdate(null);
		GeneralMethods.cancelAllReminders();
		DBManager.deleteUserDb();
	}

	public boolean isOldDbUploaded()
	{
		// True only when a database version above 0 was recorded and the old user database no
		// longer exists.
		return (PreferencesUtils.getSilknDbLastVersion() > 0) && !DBManager.isUserDbOldExists();
	}

	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}
}
