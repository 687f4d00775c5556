/*
 * Shows and edits the signed-in user's settings: profile fields, reminder schedule and calendar
 * choice, product choice, password, and the state of a connected BLE device. Views are looked up
 * and wired in onStart and then filled from the shared User object. Every toggle or picker writes
 * straight into that same object and adjusts which sections are visible. On Save, the values
 * captured when the form was filled are compared with the edited ones, which tells the main
 * controller's settings call whether calendar data changed; the server reply comes back through
 * onResponse or onErrorResponse, while BLE callbacks and onResume refresh the device section.
 */
package ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import services.objects.response.ResponseChangePassword;
import services.objects.response.ResponseSetUserSettings;

import ui.activities.BaseActivity;
import ui.activities.MainActivity;
import ui.adapters.CalendarsAdapter;
import ui.customWidgets.CustomToggle;
import ui.dialog.CustomNumberPickerDialog;
import ui.dialog.DialogTreatment;
import ui.dialog.SilknDialog;
import ui.interfaces.IBleEventsListener;
import ui.interfaces.IGenderRetriever;
import ui.interfaces.IOnSilknProductListener;
import ui.interfaces.ISelectCountryListener;
import ui.interfaces.ISelectLanguageListener;

import utils.PreferencesUtils;
import utils.Utils;
import utils.ble.BleConnectionManager;
import utils.ble.objects.DeviceSerialNumber;
import utils.ble.objects.LockUnlockDevice;
import utils.ble.objects.SilknBleConnectionManager;
import utils.ble.objects.TreatmentDynamicInformation;
import utils.calendarManager.CalendarManager;
import utils.calendarManager.DeviceCalendar;
import utils.global.Country;
import utils.global.DBManager;
import utils.global.Language;
import utils.global.SilknApplication;
import utils.global.SilknProduct;
import utils.global.User;

/**
 * The fragment is its own row click listener, gender source, BLE event listener and both Volley
 * listeners, so it passes itself to the controller's save call and to the BLE connection dialogs.
 */
public class SettingsFragment extends ABaseFragment implements View.OnClickListener,IGenderRetriever,IBleEventsListener,Response.Listener<ResponseSetUserSettings>,Response.ErrorListener {

	/**
	 * The same instance as the application's current user, so every edit below changes the live
	 * user before Save is pressed.
	 */
	private User mUser;
	private TextView mTvSilknDevice, mTvCountry, mTvLanguage, mTvReminderHour, mTvReminderInterval, mTvTermsAndConditions,
						mTvTotalPulses, mTvUsedPulses,mTvName;
	private EditText mEtEmail;
	private RelativeLayout mRlPassword, mRlSilknDevice, mRlCountry, mRlReminderHour, mRlReminderIntervals,mRlLanguage;
	private CustomToggle mSwchGender, mTogReminderSound, mTogVibrate, mNotificationsToggle,mSwchCalendarType,mSwchInterval,mTglBleConnectDisconnect,mTglBleLockRelease;
	private LinearLayout mLlReminderIntervals,mLlNotificationLayout,mLlIntervalSoundAndVibrate,mLlBleInfo,mLlMySilknBle;
	private Button mBtnSave;
	private SilknDialog mSilknProgressDialog;
	/**
	 * The original fields are a snapshot taken in getUserData. setUserDetails compares against
	 * them, and doOnFailedSetUserDetails restores the language from mOriginalLanguage.
	 */
	private String mOriginalEmail;
	private boolean mOriginalIsAppCalendarType;
	private long mOriginalDeviceCalendarId;
	private int mOriginalReminderHour,mOriginalReminderInterval;
	private boolean mOriginalIsReminderIntervals;
	private Language mOriginalLanguage;
	/**
	 * Subtracted from the device's total counter in updateBleData before display, but only for
	 * serial numbers that the DBManager check flags.
	 */
	private static final int TCHIBO_REDUCED_PULSES=100000;
	
	/**
	 * Derived from the gender in applyThemeByGender and read by the action bar and Save button
	 * painters, so it must be set before they run; the password dialog's reset also overwrites it.
	 */
	private int mGenderColor;


	@SuppressLint("InflateParams")
	@Override
	protected View setMyContentView() {
		// Inflated with no parent, so match-parent layout params are set by hand because no
		// container supplies them.
		View v = getActivity().getLayoutInflater().inflate(R.layout.settings_layout, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();	
		
		// Views are looked up, listeners attached and values loaded on every start, so the
		// original snapshot is taken again each time the fragment becomes visible, including after
		// coming back from a picker screen.
		initViews(getView());
		setListeners();
		getUserData();
		
		// Runs after getUserData so that the colors follow the stored gender.
		applyThemeByGender();	
	}
	
	@Override
	public void onStop() {
		// Hides the logout button that initViews showed, so it is visible only while this screen
		// is started.
		super.onStop();
		((MainActivity)getActivity()).setLogoutButtonVisibility(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The connection can change while another screen is in front, so the BLE section is
		// redrawn on every resume.
		setMySilknBleView();
	}

	private void initViews(View view) {	
		// Fetched first because every listener and loader below dereferences mUser.
		mUser = SilknApplication.getInstance().getCurrentUser();
		mLlNotificationLayout=(LinearLayout) view.findViewById(R.id.ll_settings_notifications);
		mLlReminderIntervals=(LinearLayout) view.findViewById(R.id.ll_settings_reminderInterval);
		mLlIntervalSoundAndVibrate=(LinearLayout) view.findViewById(R.id.ll_settings_intervalSoundAndVibrate);
		mLlMySilknBle=(LinearLayout)view.findViewById(R.id.ll_settings_mySilknBle);
		mLlBleInfo=(LinearLayout)view.findViewById(R.id.ll_settings_bleInfo);
		mTvSilknDevice = (TextView) view.findViewById(R.id.tv_settings_SilkinDevice);
		mTvCountry = (TextView) view.findViewById(R.id.tv_settings_country);
		mTvLanguage=(TextView) view.findViewById(R.id.tv_settings_language);
		mTvReminderHour = (TextView) view.findViewById(R.id.tv_settings_reminderHour);
		mTvReminderInterval = (TextView) view.findViewById(R.id.tv_settings_reminderInterval);
		mTvTermsAndConditions = (TextView) view.findViewById(R.id.tv_settings_termsAndConditions);
		mTvTotalPulses=(TextView) view.findViewById(R.id.tv_settings_totalPulses);
		mTvUsedPulses=(TextView) view.findViewById(R.id.tv_settings_usedPulses);
		mTvName=(TextView) view.findViewById(R.id.tv_settings_name);
		
		mEtEmail = (EditText) view.findViewById(R.id.et_settings_email);
		
		mRlPassword = (RelativeLayout) view.findViewById(R.id.rl_settings_password);
		mRlSilknDevice = (RelativeLayout) view.findViewById(R.id.rl_settings_silknDevice);
		mRlCountry = (RelativeLayout) view.findViewById(R.id.rl_settings_country);
		mRlLanguage=(RelativeLayout) view.findViewById(R.id.rl_settings_language);
		mRlReminderHour = (RelativeLayout) view.findViewById(R.id.rl_settings_reminder_hour);
		mRlReminderIntervals = (RelativeLayout) view.findViewById(R.id.rl_settings_reminderIntervals);
		
		mSwchGender = (CustomToggle) view.findViewById(R.id.swch_settings_gender);
		mTogReminderSound = (CustomToggle) view.findViewById(R.id.swch_settings_reminder);
		mTogVibrate = (CustomToggle) view.findViewById(R.id.swch_settings_vibrate);
		mNotificationsToggle=(CustomToggle) view.findViewById(R.id.swch_settings_cancel_reminder);
		mSwchCalendarType=(CustomToggle) view.findViewById(R.id.swch_settings_calendarType);
		mSwchInterval=(CustomToggle)view.findViewById(R.id.swch_settings_cancelInterval);
		mTglBleConnectDisconnect=(CustomToggle)view.findViewById(R.id.swch_settings_connectDisconnect);
		mTglBleLockRelease=(CustomToggle)view.findViewById(R.id.swch_settings_lockDevice);
		
		mBtnSave= (Button)view.findViewById(R.id.btn_settings_save);
		
		((MainActivity)getActivity()).setLogoutButtonVisibility(true);
		
	}
	
	private void setListeners() {
		
		// Save only builds and sends the request; the other listeners have already applied each
		// edit to mUser.
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserDetails();
			}
		});
		mTglBleConnectDisconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Checking asks the activity to reconnect to the last device or to offer choices.
				// Unchecking clears the remembered MAC address and then disconnects, and it does
				// so only when BLE is supported and the service exists.
				if(isChecked)
				{
					if(getActivity()!=null)
						((MainActivity)getActivity()).tryConnectToLastBleDeviceOrShowOptionsToUser(false);
				}
				else 
				{
					if(BleConnectionManager.isBleSupported(getActivity()) && ((MainActivity)getActivity()).getSilknBleService()!=null)
					{
						if(SilknApplication.getInstance().getCurrentUser()!=null)
							SilknApplication.getInstance().getCurrentUser().setLastBleMacAddress(null);
						((MainActivity)getActivity()).getSilknBleService().disconnect();
					}
				}
				// Redraws after either branch; the connect result arrives later through
				// onConnectBleDevice or onCancelConnectionBleDevice.
				setMySilknBleView();
			}
		});
		mRlPassword.setOnClickListener(this);
		mRlSilknDevice.setOnClickListener(this);
		mRlCountry.setOnClickListener(this); 
		mRlLanguage.setOnClickListener(this);
		mRlReminderHour.setOnClickListener(this);
		mRlReminderIntervals.setOnClickListener(this);
		((ToggleButton)mSwchGender.findViewById(R.id.toggleButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A checked toggle means Female. The theme is reapplied at once, so the colors
					// follow the new choice before saving.
					mUser.setGender(isChecked?User.eGender.Female:User.eGender.Male);
					applyThemeByGender();
			}
		});
		((ToggleButton)mTogReminderSound.findViewById(R.id.toggleButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mUser.setReminderSound(isChecked);
			}
		});
		((ToggleButton)mTogVibrate.findViewById(R.id.toggleButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mUser.setVibrate(isChecked);
			}
		});
		((ToggleButton)mNotificationsToggle.findViewById(R.id.toggleButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			   mUser.setNotification(isChecked);
			   // Shows or hides the notification options block to match the flag just stored.
			   setNotificationView(isChecked);			  
			}
		});
		mTvTermsAndConditions.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The gender goes under GENDER_COLOR so the pushed screen can theme itself; every
				// sub-screen below uses the same key.
				bundle.putSerializable("GENDER_COLOR", mUser.getGender());
				((MainActivity)getActivity()).getFragmentSwapper().swapToFragment(TermsAndConditionsFragment.class, bundle, R.id.fl_main_tabContent, true);
			}
		});
		((ToggleButton)mSwchInterval.findViewById(R.id.toggleButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				mUser.setIsReminderIntervals(isChecked);
				setReminderIntervalsView();
			}
		});
		((ToggleButton)mSwchCalendarType.findViewById(R.id.toggleButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked means a device calendar. A non-cancelable list of available calendars
				// opens, and only a pick sets the device type and stores that calendar's id, so
				// the user keeps the previous type until then.
				if(isChecked==false)
				{
					final ArrayList<DeviceCalendar> calendars = CalendarManager.getAvailableCalendars();
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
							.setTitle(R.string.SelectCalendar_).setAdapter(new CalendarsAdapter(calendars), new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mUser.setIsAppCalendarType(false);
									// which is the clicked row index into the same calendars list
									// that was handed to the adapter.
									mUser.setDeviceCalendarId(calendars.get(which).getId());
									setIntervalSoundAndVibrateView();
								}
							}).setCancelable(false);
					builder.create().show();
					
				}
				else
					mUser.setIsAppCalendarType(true);
				
				// Runs right away, before any calendar is picked, so in the unchecked case
				// visibility still reflects the old type until the dialog's click updates it
				// again.
				setIntervalSoundAndVibrateView();			
			}
		});
		((ToggleButton)mTglBleLockRelease.findViewById(R.id.toggleButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
				// Does nothing unless the user's product is BLE and the activity, the service and
				// the last lock state all exist.
				if(mUser!=null && mUser.getSilknProduct()!=null && mUser.getSilknProduct().isBle() && getActivity()!=null && ((MainActivity)getActivity()).getSilknBleService()!=null &&((MainActivity)getActivity()).getSilknBleService().getLockUnlockDevice()!=null)
				{
					// Acts only on a real change. A locked device with the toggle turned off sends
					// Released; a released device with the toggle turned on asks for confirmation
					// first. Any other pairing, such as a toggle that already matches the device,
					// sends nothing.
					if(((MainActivity)getActivity()).getSilknBleService().getLockUnlockDevice().getLockMode()==LockUnlockDevice.eLockMode.Lock && isChecked==false)
							((MainActivity)getActivity()).getSilknBleService().setDeviceLockMode(LockUnlockDevice.eLockMode.Released);	
					else if(((MainActivity)getActivity()).getSilknBleService().getLockUnlockDevice().getLockMode()==LockUnlockDevice.eLockMode.Released && isChecked==true)
					{
						new SilknDialog(getActivity())
							.setMessage(R.string.ble_lock_confirm_popup)
							.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((MainActivity)getActivity()).getSilknBleService().setDeviceLockMode(LockUnlockDevice.eLockMode.Lock);							
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.ble_lock_cancel, new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling puts the toggle back to unchecked so it matches
									// the device, which is still released.
									mTglBleLockRelease.setCheckedState(false);
									dialog.dismiss();
								}
							}).show();
												
					}
				}
			}
		});
	}

	private void setReminderIntervalsView() {
		// The interval picker row shows only while intervals are enabled.
		mLlReminderIntervals.setVisibility(mUser.isReminderIntervals()?View.VISIBLE:View.GONE);
	}

	
	private void setIntervalSoundAndVibrateView() {
		// Sound and vibrate options apply only to the app calendar, so they are hidden while a
		// device calendar is used.
		mLlIntervalSoundAndVibrate.setVisibility(mUser.isAppCalendarType()?View.VISIBLE:View.GONE);
		
	}

	private void setNotificationView(boolean val) {
		if(val)
			mLlNotificationLayout.setVisibility(View.VISIBLE);
		else
			mLlNotificationLayout.setVisibility(View.GONE);	
	}
	
	private void getUserData() {  
		// Checked equals Female, the same mapping the gender listener uses.
		mSwchGender.setCheckedState(mUser.getGender()==User.eGender.Female?true:false);
		if(mUser.getName()!=null)
			mTvName.setText(String.format("%s %s", getString(R.string.hello),mUser.getName()));
		if(mUser.getEmail()!=null)
		{
			mEtEmail.setText(mUser.getEmail());
			// The email snapshot is taken only when an email exists; setUserDataPreWsConnection
			// falls back to it when the edited email is rejected.
			mOriginalEmail=mUser.getEmail();
		}
		if(mUser.getCountry()!=null)
			mTvCountry.setText(mUser.getCountry().getCountryName());	
		if(mUser.getLanguage()!=null)
			mTvLanguage.setText(mUser.getLanguage().getLanguageName());
		if(mUser.getSilknProduct()!=null)
			mTvSilknDevice.setText(mUser.getSilknProduct().getProductName());
		
		mSwchInterval.setCheckedState(mUser.isReminderIntervals());
		setReminderIntervalsView();
		mTogReminderSound.setCheckedState(mUser.isReminderSound());
		mTogVibrate.setCheckedState(mUser.isVibrate());
		mNotificationsToggle.setCheckedState(mUser.isNotification());
		setNotificationView(mUser.isNotification());
		mSwchCalendarType.setCheckedState(mUser.isAppCalendarType());
		setIntervalSoundAndVibrateView();
	
		mOriginalIsAppCalendarType=mUser.isAppCalendarType();
		
		// The reminder hour is stored as minutes from midnight; for example, 570 becomes hours 9
		// and minutes 30.
		int[] hoursAndMinutes = Utils.convertMinutesToHoursAndMinutes(mUser.getReminderHour());
		mOriginalIsReminderIntervals=mUser.isReminderIntervals();
		mOriginalReminderHour=mUser.getReminderHour();
		// A missing interval is recorded as 0 minutes so the later comparison has a number to use.
		mOriginalReminderInterval=mUser.getReminderInterval()!=null?mUser.getReminderInterval().getValueInMinutes():0;
		mOriginalDeviceCalendarId=mUser.getDeviceCalendarId();
		mOriginalLanguage=mUser.getLanguage();
		
		updateReminderHourDisplayValue(hoursAndMinutes[0], hoursAndMinutes[1]);
		updateReminderIntervalDisplayValue();
		setMySilknBleView();
	}
	
	private void setMySilknBleView() 
	{
		// Both stay null when the service is absent or a lookup throws. That hides the info block
		// and leaves the lock toggle unchecked.
		TreatmentDynamicInformation treatmentDynamicInfo=null;
		LockUnlockDevice lockUnlockDevice=null;
		try
		{
			if(((MainActivity)getActivity()).getSilknBleService()!=null)
			{
				mTglBleConnectDisconnect.setCheckedState(((MainActivity)getActivity()).getSilknBleService().isConnected());
				lockUnlockDevice=((MainActivity)getActivity()).getSilknBleService().getLockUnlockDevice();
				treatmentDynamicInfo=((MainActivity)getActivity()).getSilknBleService().getTreatmentDynamicInformation();
			}
		}
		// keep whatever BLE state could be read before the failure
		catch(Exception e){}
		
		// The device section shows only for BLE products, and the pulse info inside it also needs
		// a live connection and treatment data.
		if(mUser.getSilknProduct()!=null && mUser.getSilknProduct().isBle())
		{
			mLlMySilknBle.setVisibility(View.VISIBLE);
			if(((MainActivity)getActivity()).getSilknBleService()!=null && ((MainActivity)getActivity()).getSilknBleService().isConnected() && treatmentDynamicInfo!=null)
			{
				mLlBleInfo.setVisibility(View.VISIBLE);
				updateBleData(treatmentDynamicInfo);
			}
			else mLlBleInfo.setVisibility(View.GONE);
			
			// Checked only for a known Lock state; an unknown state shows as unlocked.
			mTglBleLockRelease.setCheckedState(lockUnlockDevice!=null && lockUnlockDevice.getLockMode()==LockUnlockDevice.eLockMode.Lock ? true : false);
		}
		else mLlMySilknBle.setVisibility(View.GONE);
	}
	
	private void updateBleData(TreatmentDynamicInformation treatmentDynamicInfo) 
	{
		// The used-pulses field shows the allowed maximum minus the total counter; for example,
		// 200000 and 150000 show 50000, formatted by Utils.
		mTvUsedPulses.setText(Utils.formatIntToCommaSeparatedString(treatmentDynamicInfo.getMaxPulsesAllowed()-treatmentDynamicInfo.getTotalCounter()));
		int totalPulseCounter = treatmentDynamicInfo.getTotalCounter();
		// For flagged serials the total is lowered by the reduced-pulse constant and then clamped
		// at zero. For example, a counter of 80000 gives -20000, which is shown as 0.
		if(DBManager.IsInfinityDeviceIsTchibo(mUser.getSilknProductSerialNumber()))
			totalPulseCounter-=TCHIBO_REDUCED_PULSES;
		totalPulseCounter = totalPulseCounter<0?0:totalPulseCounter;
		mTvTotalPulses.setText(Utils.formatIntToCommaSeparatedString(totalPulseCounter));		
	}

	/**
	 * applies the theme according to the user's gender. 
	 */
	private void applyThemeByGender() {
		// Must come first, because setActionBarColor and setButtonsColor read mGenderColor.
		mGenderColor = getResources().getColor( mUser.getGender() == User.eGender.Male? R.color.Male : R.color.Female);
		mSwchGender.setMaleFemaleToggle();
		mTogReminderSound.setToggleThemeByGender();
		mTogVibrate.setToggleThemeByGender();
		mNotificationsToggle.setToggleThemeByGender();
		mSwchCalendarType.setToggleThemeByGender();
		mSwchInterval.setToggleThemeByGender();
		mTglBleConnectDisconnect.setToggleThemeByGender();
		mTglBleLockRelease.setToggleThemeByGender();
		setActionBarColor();
		setBottomTabsColor();
		setFieldsFrames();
		setButtonsColor();
		setBleViewGender();
		// Also switches the activity's theme to the style that matches the gender.
		getActivity().setTheme(mUser.getGender() == User.eGender.Male? R.style.MaleTheme : R.style.FemaleTheme);
	}

	private void setBleViewGender() {
		if(getView()!=null)
		{
			// Pulse titles get the pale shade and pulse values get the dark shade of the gender's
			// color; this is skipped when the fragment has no view.
			getView().findViewById(R.id.ll_settings_blePulsesTitles).setBackgroundColor(getResources().getColor(mUser.getGender()==User.eGender.Male?R.color.ble_settings_male_pale:R.color.ble_settings_female_pale));
			getView().findViewById(R.id.ll_settings_blePulsesValues).setBackgroundColor(getResources().getColor(mUser.getGender()==User.eGender.Male?R.color.ble_settings_male_dark:R.color.ble_settings_female_dark));
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) { 
		Bundle bundle;
		// The country, language and product rows push a picker screen that receives a Serializable
		// listener under InterfaceListener. The picker calls that listener back, and the anonymous
		// class forwards to this fragment's handler, which updates mUser and the row label.
		switch(v.getId())
		{
			case R.id.rl_settings_silknDevice:			
				 bundle = new Bundle();
				 bundle.putSerializable("GENDER_COLOR", mUser.getGender());
				 bundle.putSerializable("InterfaceListener",new IOnSilknProductListener() {
					private static final long serialVersionUID = 3304146563914488138L;

					@Override
					public void onSelectSilknProduct(SilknProduct product) {
						SettingsFragment.this.onSelectSilknProduct(product);
					}
					
					@Override
					public void writeToParcel(Parcel dest, int flags) {}
					
					@Override
					public int describeContents() {
						return 0;
					}
				});
				((MainActivity)getActivity()).getFragmentSwapper().swapToFragment(SilknProductSelectFragment.class, bundle, R.id.fl_main_tabContent, true);

				break;
				
			case R.id.rl_settings_country:				
				 bundle = new Bundle();
				 bundle.putSerializable("GENDER_COLOR", mUser.getGender());
				 bundle.putSerializable("InterfaceListener",new ISelectCountryListener() {
					private static final long serialVersionUID = -7424208705162876182L;

					@Override
					public void onSelectCountry(Country country) {
						SettingsFragment.this.onSelectCountry(country);						
					}
					
					@Override
					public void writeToParcel(Parcel dest, int flags) {}
					
					@Override
					public int describeContents() {
						return 0;
					}
				});
				((MainActivity)getActivity()).getFragmentSwapper().swapToFragment(CountriesFragment.class, bundle, R.id.fl_main_tabContent, true);

				break;
				
			case R.id.rl_settings_language:			
				 bundle = new Bundle();
				 bundle.putSerializable("GENDER_COLOR", mUser.getGender());
				 bundle.putSerializable("InterfaceListener",new ISelectLanguageListener() {
					private static final long serialVersionUID = -6433035988234979390L;
					@Override
					public void onSelectLanguage(Language language) {
						SettingsFragment.this.onSelectLanguage(language);						
					}
					
					@Override
					public void writeToParcel(Parcel dest, int flags) {}
					
					@Override
					public int describeContents() {
						return 0;
					}
				});
				((MainActivity)getActivity()).getFragmentSwapper().swapToFragment(LanguagesFragment.class, bundle, R.id.fl_main_tabContent, true);

				break;
				
			case R.id.rl_settings_password:
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// Inflated without a parent and handed to DialogTreatment as its content, with the
				// three fields captured for the callbacks.
				View passwordView = inflater.inflate(R.layout.password_change_layout, null);			
				final EditText etOldPassword = (EditText) passwordView.findViewById(R.id.et_passwordChangeDialog_oldPassword);
				final EditText etNewPassword = (EditText) passwordView.findViewById(R.id.et_passwordChangeDialog_newPassword);
				final EditText etNewPasswordVerify = (EditText) passwordView.findViewById(R.id.et_passwordChangeDialog_newPasswordVerify);
				new DialogTreatment(getActivity()) {			
					@Override
					public void onYesButton() {
						setDefaultViewsColor();
						// The old password must equal the locally stored one and the new pair must
						// pass Utils.isPasswordValid. Otherwise colorFormErrors marks the fields
						// and nothing is sent to the server.
						if (etOldPassword.getText().toString().equals(SilknApplication.getInstance().getCurrentUser().getPassword())
								&& Utils.isPasswordValid(etNewPassword.getText().toString(), etNewPasswordVerify.getText().toString())) {
							setProgressDialog(true);
							// When the activity or controller is gone, the progress dialog is
							// already showing but no request is made.
							if(SettingsFragment.this.getActivity()!=null && ((MainActivity)SettingsFragment.this.getActivity()).getMainController()!=null)
							((MainActivity)SettingsFragment.this.getActivity()).getMainController().changePassword(etNewPassword.getText().toString(),
									new Response.Listener<ResponseChangePassword>() {
										@Override
										public void onResponse(ResponseChangePassword response) {
											setProgressDialog(false);
											// A null or false content counts as failure. On
											// success the new password is stored locally and
											// saved, and then the dialog closes; on an error reply
											// the dialog stays open behind the error message.
											if (response.getContent() != null && response.getContent()) {
												SilknApplication.getInstance().getCurrentUser().setPassword(etNewPassword.getText().toString());
												SilknApplication.getInstance().setAndSaveUserData(SilknApplication.getInstance().getCurrentUser());
												dismiss();
											}
											else Utils.createFormattedServerErrorDialog(SettingsFragment.this.getActivity(), null).show();				
										}
									}, new Response.ErrorListener() {								
										@Override
										public void onErrorResponse(VolleyError error) {
											setProgressDialog(false);
											Utils.createFormattedServerErrorDialog(SettingsFragment.this.getActivity(), error).show();
										}
									});
							}							
						else colorFormErrors();
					}

					// Before each check, the three fields are reset to the normal frame for the
					// gender shown on the toggle, which clears marks from an earlier attempt.
					private void setDefaultViewsColor() {
						int newId;
						if(((ToggleButton)mSwchGender.findViewById(R.id.toggleButton)).isChecked()) {
							mGenderColor = SettingsFragment.this.getResources().getColor(R.color.Female);
							newId=R.drawable.silkn_button_selector_female;
							}	
						else {
							mGenderColor = SettingsFragment.this.getResources().getColor(R.color.Male);	
								newId=R.drawable.silkin_button_selector_male;
						}
						etOldPassword.setBackgroundResource(newId);
						etNewPassword.setBackgroundResource(newId);
						etNewPasswordVerify.setBackgroundResource(newId);
					}

					private void colorFormErrors() {
						String error=null;
						// Only the first problem found becomes the message, checked in this order:
						// any empty field, wrong old password, mismatch. For example, with all
						// fields filled, a wrong old password and a mismatched pair, only the
						// old-password message appears, though both fields are marked.
						if(TextUtils.isEmpty(etOldPassword.getText().toString()) ||TextUtils.isEmpty(etNewPassword.getText().toString()) ||TextUtils.isEmpty(etNewPasswordVerify.getText().toString()) )
							error=SettingsFragment.this.getString(R.string.error_Change_Password_fields_error);
						
						if(TextUtils.isEmpty(etOldPassword.getText().toString()) || !etOldPassword.getText().toString().equals(SilknApplication.getInstance().getCurrentUser().getPassword()))
						{
							etOldPassword.setBackgroundResource(R.drawable.edit_text_error);
							if(TextUtils.isEmpty(error))
								error=SettingsFragment.this.getString(R.string.error_Change_Password_old_password);
						}
						if (etNewPassword.getText().toString().isEmpty())
							etNewPassword.setBackgroundResource(R.drawable.edit_text_error);
						if (etNewPasswordVerify.getText().toString().isEmpty())
							etNewPasswordVerify.setBackgroundResource(R.drawable.edit_text_error);

						if(etNewPassword.getText().toString().equals(etNewPasswordVerify.getText().toString()) == false )
						{
							etNewPasswordVerify.setBackgroundResource(R.drawable.edit_text_error);
							if(TextUtils.isEmpty(error))
								error=SettingsFragment.this.getString(R.string.error_Change_Password_mismatch);
						}
						
						// The message dialog opens only when one of the checks above produced
						// text.
						if(TextUtils.isEmpty(error)==false)
						{
							new SilknDialog(SettingsFragment.this.getActivity())
							.setMessage(error)
							.setNegativeButton(R.string.ok, null).show();
						}
					}

					@Override
					public void onNoButton() {
						dismiss();
					}							
				}.setView(passwordView).show();				
				break;
				
			case R.id.rl_settings_reminderIntervals:
				openReminderIntervalsNumberPickerDialog();
				break;
				
			case R.id.rl_settings_reminder_hour:
				openReminderHourTimePicker();
				
				break;			
		}
		
	}
	
	private void openReminderHourTimePicker() {
		// Opens at the stored reminder time in 24-hour mode. A chosen time is stored back as
		// minutes from midnight; for example, 21:15 becomes 1275.
		int[] hoursAndMinutes = Utils.convertMinutesToHoursAndMinutes(mUser.getReminderHour());
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mUser.setReminderHour(Utils.convertHoursAndMinutesToMinutes(hourOfDay, minute));
				updateReminderHourDisplayValue(hourOfDay,minute);			
			}
		}, hoursAndMinutes[0],hoursAndMinutes[1],true).show();
	}

	private void updateReminderHourDisplayValue(int hourOfDay, int minute) {
		// Both parts are zero-padded: 7 and 5 give 07:05, and 14 and 30 give 14:30.
		String strHour=String.format("%s%d%s%d", hourOfDay<10?"0":"", hourOfDay, minute<10?":0":":", minute);
		mTvReminderHour.setText(strHour);
		
	}

	private void openReminderIntervalsNumberPickerDialog() {
		String[] displayedValues = getResources().getStringArray(R.array.ReminderIntervalPickerValues);		
		// Preselects the row at the current interval's ordinal, so the rows of the string array
		// are indexed in the same order as the interval values.
		new CustomNumberPickerDialog(getActivity(), displayedValues,mUser.getReminderInterval().ordinal())
			
			.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen value is written only on OK; Cancel leaves the user unchanged.
					mUser.setReminderInterval(((CustomNumberPickerDialog)dialog).getSelectedValue());
					updateReminderIntervalDisplayValue();
				}
			}).setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})		
			.show();
	}

	private void updateReminderIntervalDisplayValue() {
		// Keeps the previous text when there is no interval or its label is empty.
		String strInterval=(mUser.getReminderInterval()==null)?null:mUser.getReminderInterval().getStringForSelectedValue();
		if(!TextUtils.isEmpty(strInterval))
			mTvReminderInterval.setText(strInterval);
		
	}

	protected void onSelectSilknProduct(SilknProduct product) {
		mUser.setSilknDevice(product);
		mTvSilknDevice.setText(product.getProductName());
		// The device-type preference is true only for one exact product name and false for every
		// other product.
		if(product.getProductName().equals("Silk'n 7")){
			PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbDevType", true);
		}
		else{
			PreferencesUtils.setSharedPreference(SilknApplication.getInstance(), "userDbDevType",false);
		}
		
		// For a BLE product, the connection dialog opens when BLE is supported and the service
		// exists; otherwise the not-supported dialog opens. Either way this fragment receives the
		// resulting BLE callbacks.
		setMySilknBleView();
		if(product.isBle())
		{
			if(BleConnectionManager.isBleSupported(getActivity()) && ((MainActivity)getActivity()).getSilknBleService()!=null)
				((MainActivity)getActivity()).getSilknBleService().getBleConnectionManager().bleConnectionDialog(getActivity(),this).show();
			else
				SilknBleConnectionManager.bleNotSupported(getActivity(), this).show();
		}
	}

	private void onSelectCountry(Country country) {
		mUser.setCountry(country);
		mTvCountry.setText(country.getCountryName());
	}
	
	protected void onSelectLanguage(Language language) {
		mUser.setLanguage(language);
		mTvLanguage.setText((language.getLanguageName()));
	}

	private void setActionBarColor() {
		// The action bar is recolored only once the activity has built its view.
		if (((BaseActivity) getActivity()).mActionBarView != null)
			((FrameLayout) ((BaseActivity) getActivity()).mActionBarView.findViewById(R.id.frameActionBar)).setBackgroundColor(mGenderColor);
	}
	private void setButtonsColor() {
		mBtnSave.setBackgroundColor(mGenderColor);
	}

	/** sets tabs rectangle color to transparent, and the indicated tab to the gender's color*/
	private void setBottomTabsColor() {
		LinearLayout llTabBar = ((MainActivity)getActivity()).mLlTabBar;
		// Every tab is cleared first, so only the Settings tab, found by its enum ordinal, carries
		// the chosen color.
		for(int i=0;i<llTabBar.getChildCount();i++)
			llTabBar.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		llTabBar.getChildAt(MainActivity.eMainTabs.Settings.ordinal()).setBackgroundColor(getResources().getColor(mUser.getGender() == User.eGender.Male ?R.color.tab_chosen_male:R.color.tab_chosen_female));
		((MainActivity)getActivity()).setGuiByGender();
	}
	
	private void setFieldsFrames() {
		int resId=mUser.getGender()==User.eGender.Male?R.drawable.silkin_button_selector_male:R.drawable.silkn_button_selector_female;
		
		mRlPassword.setBackgroundResource(resId);
		mRlCountry.setBackgroundResource(resId);
		mRlLanguage.setBackgroundResource(resId);
		mRlReminderHour.setBackgroundResource(resId);
		mRlReminderIntervals.setBackgroundResource(resId);
		mRlSilknDevice.setBackgroundResource(resId);
		
		// The pulses box is reached through getView because no field holds it.
		if(getView()!=null)
			getView().findViewById(R.id.ll_settings_blePulsesInfo).setBackgroundResource(resId);
		
		mEtEmail.setBackgroundResource(resId);
	}
	
	/**
	 * Sets the progress dialog to be shown or hidden according to the isProgressDialogOn value.
	 * @param isProgressDialogOn - if true shows progress dialog, if false hides it. When showing and the progress dialog instance
	 * doesn't exist yet, it is created first.
	 */
	private void setProgressDialog(boolean isProgressDialogOn) {
		// Created on the first show and reused afterwards.
		if (isProgressDialogOn) {
			if (mSilknProgressDialog == null)
				mSilknProgressDialog = SilknDialog.getSimpleProgressDialog(getActivity());
			mSilknProgressDialog.show();
		}

		else mSilknProgressDialog.dismiss();
	}
	
	private void setUserDataPreWsConnection()
	{		
		// An empty or invalid email does not block the save; it quietly reverts to the snapshot
		// before the user is handed to the application.
		if(!mEtEmail.getText().toString().isEmpty() && Utils.isValidEmail(mEtEmail.getText().toString()))
			mUser.setEmail(mEtEmail.getText().toString());
		else mUser.setEmail(mOriginalEmail);
		
		SilknApplication.getInstance().setUser(mUser);
	}
	
	private void setUserDetails() {		
		setProgressDialog(true);
		setUserDataPreWsConnection();
		// Without a controller the spinner is closed and nothing is sent.
		if(((MainActivity)getActivity()).getMainController()!=null)
		{
			// Calendar type counts as changed when the app or device choice differs, the device
			// calendar id differs, or the reminder hour moved while a device calendar is used. For
			// example, with the app calendar and the hour moved from 540 to 600, this is false,
			// while the intervals flag below is true, because any change of hour, interval, enable
			// flag, type or calendar counts there.
			boolean isCalendarTypeChanged=(mUser.isAppCalendarType()!=mOriginalIsAppCalendarType || mUser.getDeviceCalendarId()!=mOriginalDeviceCalendarId ||
					(mUser.getReminderHour()!=mOriginalReminderHour && mUser.isAppCalendarType()==false))?true:false;
			boolean isCalendarIntervalsChanged=(mUser.getReminderHour()!=mOriginalReminderHour || mUser.getReminderInterval().getValueInMinutes()!=mOriginalReminderInterval
					|| mUser.isReminderIntervals()!=mOriginalIsReminderIntervals || mUser.isAppCalendarType()!=mOriginalIsAppCalendarType || mUser.getDeviceCalendarId()!=mOriginalDeviceCalendarId)?true:false;
			((MainActivity)getActivity()).getMainController().setUserSettings(isCalendarTypeChanged, isCalendarIntervalsChanged,this, this);
		}
		else setProgressDialog(false);
	}
	
	private void doOnSuccessSetUserDetails() 
	{
		setProgressDialog(false);
		// The restart notice shows only when a language is set and its id differs from the
		// original, or when there was no original language.
		if(mUser.getLanguage()!=null && (mOriginalLanguage==null || mOriginalLanguage.getLanguageId()!=mUser.getLanguage().getLanguageId()))
		{
			new DialogTreatment(getActivity(), getString(R.string.RestartLanguageChange), null, getString(R.string.ok)) {
				@Override
				public void onYesButton() {
					dismiss();	
				}
				
				@Override
				public void onNoButton() {
					dismiss();
				}
			}.removeNoButton().show();
		}		
	}
		
	private void doOnFailedSetUserDetails() {
		setProgressDialog(false);
		// On failure only the language is put back on the application's user; the other edits stay
		// on it.
		SilknApplication.getInstance().getCurrentUser().setLanguage(mOriginalLanguage);
	}

	@Override
	public User.eGender getGender() {
		return mUser.getGender();
	}

	@Override
	public void onConnectBleDevice() {
		// The BLE callbacks only move the toggle; the info block waits for a treatment update or a
		// resume.
		mTglBleConnectDisconnect.setCheckedState(true);
	}

	@Override
	public void onDisconnectBleDevice() {
		mTglBleConnectDisconnect.setCheckedState(false);
	}

	@Override
	public void onCancelConnectionBleDevice() {
		mTglBleConnectDisconnect.setCheckedState(false);
	}

	@Override
	public void onTreatmentDynamicInformationUpdate(TreatmentDynamicInformation treatmentDynamicInfo) {
		setMySilknBleView();
	}

	@Override
	public void onLockUnlockUpdate(LockUnlockDevice lockUnlockDevice) {
		mTglBleLockRelease.setCheckedState(lockUnlockDevice.getLockMode()==LockUnlockDevice.eLockMode.Lock);
	}

	@Override
	public void onSerialNumberUpdate(DeviceSerialNumber deviceSerialNumber) {
		// Stored on the user so that the serial check in updateBleData uses the connected device's
		// number.
		mUser.setSilknProductSerialNumber(deviceSerialNumber.getSerialNumber());
	}

	@Override
	public void onResponse(ResponseSetUserSettings response) {
		// The response content is not examined; any reply counts as success.
		doOnSuccessSetUserDetails();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		doOnFailedSetUserDetails();
	}
}
