/*
 * Runs the sign-up screen: name, email, password, gender, product, country and language are
 * gathered into a User object, checked when Done is pressed, and sent as a sign-up request through
 * EntranceController. After sign-up, older user data is uploaded if the application says it has
 * not been, and then MainActivity opens. Text watchers and picker results keep mUser in step with
 * the form, and the gender toggle recolors the views. When BLE is supported, the screen binds to
 * SilknBleService so a BLE product can be scanned for and connected. A receiver registered between
 * onResume and onPause stores the device serial number and reports device errors, while
 * mIsRegistering blocks a second submission until the current one fails or finishes.
 */
package ui.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.Locale;

import services.controllers.EntranceController;
import services.objects.response.CountryByIp;
import services.objects.response.ResponseCountryByIp;
import services.objects.response.ResponseReportDeviceMalfunction;
import services.objects.response.ResponseSignUp;
import services.objects.response.ResponseUploadUserData;

import ui.customWidgets.CustomToggle;
import ui.dialog.DialogTreatment;
import ui.dialog.SilknDialog;
import ui.interfaces.IConnectionListener;

import utils.Utils;
import utils.ble.ABleService;
import utils.ble.BleConnectionManager;
import utils.ble.SilknBleService;
import utils.ble.objects.DeviceErrors;
import utils.ble.objects.DeviceSerialNumber;
import utils.ble.objects.SilknBleConnectionManager;
import utils.global.Country;
import utils.global.DBManager;
import utils.global.Language;
import utils.global.SilknApplication;
import utils.global.SilknProduct;
import utils.global.User;

/**
 * Relies on inherited members that are not declared here: mActionBarView, setThemeByGender,
 * getService and isServiceConnected, plus the overridden hooks initScreen and onServiceConnected.
 */
public class
        SignupActivity extends BaseActivity {

    /**
     * Bundle key under which the current gender is handed to the product, country and language
     * pickers.
     */
    private static final String GENDER_KEY = "GENDER_COLOR";
    /**
     * Request codes that onActivityResult compares against to decide which result arrived; each
     * branch reads its own extra key from the returned intent.
     */
    private static final int DEVICE_REQUEST = 1643;
    private static final int COUNTRY_REQUEST = 3759;
    private static final int LANGUAGE_REQUEST = 3760;
    private static final int SELECT_SILKN_BLE_DEVICE_REQUEST = 3761;
    private CheckBox mCbTermsAndConditions;
    private TextView mTvTermsAndConditions;
    private EditText mEtName;
    private RelativeLayout mRlSilknDevice;
    private TextView mTvSilknDevice;
    private EditText mEtEmail;
    private EditText mEtPassword;
    private CustomToggle mSwchGender;
    private RelativeLayout mRlCountry;
    private RelativeLayout mRlLanguage;
    private Button mBtnDone;
    /**
     * Form model filled step by step by the text watchers, the toggle listener, the picker results
     * and the IP country lookup; at sign-up it becomes the application-wide user.
     */
    private User mUser;
    // This object helps to check the BLE communication and get Serial Number
    private SilknBleService mSilknBleService;
    /**
     * Assigned only when BLE is supported, so onDestroy unbinds only if it is non-null.
     */
    private ServiceConnection mBleServiceConnection;
    /**
     * Built on the first onResume and reused for every later registration.
     */
    private BroadcastReceiver mBleBroadcastReceiver;
    /**
     * Created lazily on the UI thread and shared by the BLE scan and the network calls, so one
     * show or dismiss affects both.
     */
    private SilknDialog mProgressDialog;
    /**
     * Set when Done starts a submission and cleared on every path that ends it, so repeated taps
     * cannot send parallel sign-up requests.
     */
    private boolean mIsRegistering;
    /**
     * Cached IP lookup result; while it is non-null, onServiceConnected does not send the lookup
     * again.
     */
    private CountryByIp mCountryByIp;
    /**
     * Stays white until the toggle listener or setDefaultViewsColor picks the gender color.
     */
    private int mGenderColor = Color.WHITE;
    private ImageView mImgManWoman;

    @Override
    protected boolean isActionBarButtonEnable() {
        return false;
    }

    @Override
    protected void initActionbar() {

    }

    @Override
    protected void doOnHomeLogoClick() {

    }

    /**
     * Order matters: views and mUser must exist before listeners and the language default are
     * applied, and detecting an existing user last lets its saved values override those defaults.
     */
    @Override
    protected void initScreen() {
        // The bind is asynchronous, so mSilknBleService can still be null while the form is in
        // use; every later use checks for that.
        bindToBleServiceOrAlertUser();
        setContentView(R.layout.signup_layout);
        // Creates a fresh mUser and looks up every view the following steps use.
        initReference();
        setHomeButtonEnabled(false);
        SetListeners();
        setLanguageByLocale();
        reverseTermsOfUseTextForRtlIfNeeded();
        // Runs after setLanguageByLocale so a stored user's language replaces the locale-based
        // one.
        doOnExistingUserDetection();
    }


    /**
     * Despite its name, this shows no alert: if BLE is unsupported it does nothing and
     * mSilknBleService stays null.
     */
    private void bindToBleServiceOrAlertUser() {
        if (SilknBleConnectionManager.isBleSupported(this)) {
            mBleServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // The binder is the service's local binder, so the same-process service object
                    // can be reached directly.
                    mSilknBleService = (SilknBleService) ((ABleService.LocalBinder)iBinder).getService();
                    // Scan callbacks drive the shared progress dialog: it shows when scanning
                    // starts and hides when scanning ends, and the found devices are handled only
                    // then.
                    mSilknBleService.initialize(new BleConnectionManager.IBleListener() {
                        @Override
                        public void onStartScan() {
                            setProgressDialog(true);
                        }

                        @Override
                        public void onScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

                        }

                        @Override
                        public void onStopScan() {
                            setProgressDialog(false);
                            // Runs after the dialog is hidden so the result dialog or picker is
                            // not covered by the progress spinner.
                            handleScanResults();
                        }
                    });

                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            };
            // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
            // onDestroy.
            Intent intent = new Intent(this, SilknBleService.class);
            bindService(intent, mBleServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Picks the next step from how many devices the scan found: none gives a not-found dialog, one
     * is connected straight away, and two or more, for example three, open
     * BleDevicesSelectActivity with the list and the current gender.
     */
    private void handleScanResults() {
        if (mSilknBleService != null) {
            if (mSilknBleService.getBleConnectionManager().getLeDevices().size() == 0) {
                SilknDialog dialog = mSilknBleService.getBleConnectionManager().noBleDevicesFound(SignupActivity.this, null);
                dialog.show();
            } else if (mSilknBleService.getBleConnectionManager().getLeDevices().size() == 1) {
                SilknDialog dialog = mSilknBleService.getBleConnectionManager().connectToDevice(SignupActivity.this, mSilknBleService.getBleConnectionManager().getLeDevices().get(0), mSilknBleService, null);
                dialog.show();
            } else {
                BleDevicesSelectActivity.tryStartActivityForResult(this, mUser.getGender(), mSilknBleService.getBleConnectionManager().getLeDevices());
            }
        }
    }

    private void initReference() {
        // A new User on every initScreen call, so form values that lived only in views are not
        // carried into it.
        mUser = new User();
        mEtName = (EditText) findViewById(R.id.et_signup_name);
        mEtPassword = (EditText) findViewById(R.id.et_signup_password);
        mRlSilknDevice = (RelativeLayout) findViewById(R.id.btn_signup_silknDevice);
        mEtEmail = (EditText) findViewById(R.id.et_signup_email);
        mSwchGender = (CustomToggle) findViewById(R.id.swch_signup_gender);
        mCbTermsAndConditions = (CheckBox) findViewById(R.id.cb_signup_termsAndConditions);
        mTvTermsAndConditions = (TextView) findViewById(R.id.tv_signup_termsAndConditions);

        // Configures the custom toggle as the gender switch before its checked state is set below.
        mSwchGender.setMaleFemaleToggle();
        mRlCountry = (RelativeLayout) findViewById(R.id.rl_signup_country);
        mRlLanguage = (RelativeLayout) findViewById(R.id.rl_signup_language);
        mBtnDone = (Button) findViewById(R.id.btn_signup_done);
        mTvSilknDevice = (TextView) findViewById(R.id.tvSilkinDevice);
        mImgManWoman = (ImageView) findViewById(R.id.imgNameManWoman);
        //set as default gender - female
        mSwchGender.setCheckedState(true);

    }


    /**
     * Attaches all form listeners; needs initReference first because it dereferences the views and
     * mUser.
     */
    private void SetListeners() {


        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Reads the field instead of s, which holds the same text here; because setText
                // also fires this, prefilled text from doOnExistingUserDetection reaches mUser
                // too.
                mUser.setName(mEtName.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mUser.setEmail(mEtEmail.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                mUser.setPassword(mEtPassword.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        mRlSilknDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The product picker gets the gender and the language id so it can open matching
                // the current form; its result comes back in onActivityResult.
                Bundle b = new Bundle();
                b.putSerializable(GENDER_KEY, mUser.getGender());
                b.putInt("languageId", mUser.getLanguage().getLanguageId());
                SilknProductSelectActivity.startActivityForResult(SignupActivity.this, b);

            }
        });
        mRlCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                b.putSerializable(GENDER_KEY, mUser.getGender());
                b.putInt("languageId", mUser.getLanguage().getLanguageId());
                CountriesActivity.startActivityForResult(SignupActivity.this, b);

            }
        });

        mRlLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                b.putSerializable(GENDER_KEY, mUser.getGender());
                // Unlike the other two pickers, the language picker gets only the gender, since it
                // is the one changing the language.
                LanguagesActivity.startActivityForResult(SignupActivity.this, b);

            }
        });


        // The listener goes on the ToggleButton inside the CustomToggle, found by id, so it fires
        // on the real checked-state change.
        ToggleButton toggleButton = (ToggleButton) mSwchGender.findViewById(R.id.toggleButton);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                int colorResource;
                int btn;
                // Checked means Female and unchecked means Male, matching the default set in
                // initReference.
                if (isChecked) {
                    mUser.setGender(User.eGender.Female);
                    mGenderColor = getResources().getColor(R.color.Female);
                    colorResource = R.drawable.silkn_button_selector_female;
                    btn = R.drawable.button_female;
                    mImgManWoman.setImageResource(R.drawable.log_in_icons_female);
                } else {
                    mUser.setGender(User.eGender.Male);
                    mGenderColor = getResources().getColor(R.color.Male);
                    colorResource = R.drawable.silkin_button_selector_male;
                    btn = R.drawable.button_male;
                    mImgManWoman.setImageResource(R.drawable.log_in_icons_male);
                }
                // The action bar view may be absent on this screen, since its hooks are empty, so
                // its frame is recolored only if it exists.
                if (mActionBarView != null) {
                    FrameLayout frm = (FrameLayout) mActionBarView.findViewById(R.id.frameActionBar);

                    frm.setBackgroundColor(mGenderColor);
                }
                SignupActivity.this.setThemeByGender(mUser.getGender());

                // The password field and the Done button are recolored differently here: the
                // password keeps its background and Done gets its own gender drawable.
                mRlSilknDevice.setBackgroundResource(colorResource);
                mRlCountry.setBackgroundResource(colorResource);
                mRlLanguage.setBackgroundResource(colorResource);
                mEtEmail.setBackgroundResource(colorResource);
                mEtName.setBackgroundResource(colorResource);
                mBtnDone.setBackgroundResource(btn);
            }
        });


        mTvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TermsAndConditionsActivity.startActivity(SignupActivity.this, mUser.getGender());
            }
        });

        mBtnDone.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // A tap during a pending submission is ignored; checkForm or the network callbacks
                // clear the flag again.
                if (!mIsRegistering) {

                    mIsRegistering = true;
                    // Resets error backgrounds from a previous failed attempt before checkForm
                    // marks the fields again.
                    setDefaultViewsColor();
                    checkForm();
                }

            }
        });
    }

    /**
     * Passes the default locale's string form, such as en_US, and shows the name of the language
     * the database returns.
     */
    private void setLanguageByLocale() {
        mUser.setLanguage(DBManager.getLanguageByLocaleOrDefault(Locale.getDefault().toString()));

        TextView tv = (TextView) findViewById(R.id.tv_signup_language);
        tv.setText(mUser.getLanguage().getLanguageName());
    }

    /**
     * For right-to-left locales the first child of the terms layout is moved to the end, so two
     * children A, B become B, A.
     */
    private void reverseTermsOfUseTextForRtlIfNeeded() {
        if (Utils.isLocaleRTL(Locale.getDefault())) {
            LinearLayout llTextStrings = (LinearLayout) findViewById(R.id.ll_termsAndConditions_textLayout);
            View iBox = llTextStrings.getChildAt(0);
            llTextStrings.removeView(iBox);
            llTextStrings.addView(iBox);
        }
    }

    /**
     * Applies only when the application has a signed-up user whose app user id is 0; the notice is
     * always shown then, but fields are prefilled only while the old database has not been
     * uploaded.
     */
    private void doOnExistingUserDetection() {
        if (SilknApplication.getInstance().isUserSignedUp()
                && SilknApplication.getInstance().getCurrentUser().getAppUserId() == 0) {
            new SilknDialog(this).setMessage(R.string.new_app_text)
                    .setNegativeButton(R.string.ok, null).show();
            if (!SilknApplication.getInstance().isOldDbUploaded()) {
                // setText fires the name and email watchers, so mUser picks up these values; the
                // password is never prefilled and must be typed.
                mEtName.setText(SilknApplication.getInstance().getCurrentUser().getName());
                mTvSilknDevice.setText(
                        SilknApplication.getInstance().getCurrentUser().getSilknProduct().getProductName());
                mEtEmail.setText(SilknApplication.getInstance().getCurrentUser().getEmail());
                mSwchGender.setCheckedState(
                        SilknApplication.getInstance().getCurrentUser().getGender() == User.eGender.Female);
                // The country is optional on the stored user; the language is read without a
                // check.
                if (SilknApplication.getInstance().getCurrentUser().getCountry() != null) {
                    TextView tv = (TextView) findViewById(R.id.tv_signup_country);
                    tv.setText(SilknApplication.getInstance().getCurrentUser().getCountry().getCountryName());
                }
                TextView tv = (TextView) findViewById(R.id.tv_signup_language);
                tv.setText(SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageName());

                //Update user object
                mUser.setSilknDevice(SilknApplication.getInstance().getCurrentUser().getSilknProduct());
                // Gender is copied explicitly, so mUser is correct whether or not setCheckedState
                // above fires the toggle listener.
                mUser.setGender(SilknApplication.getInstance().getCurrentUser().getGender());
                mUser.setCountry(SilknApplication.getInstance().getCurrentUser().getCountry());
                mUser.setLanguage(SilknApplication.getInstance().getCurrentUser().getLanguage());
            }
        }
    }

    /**
     * Restores the gender backgrounds, including the password field, so only fields that fail this
     * attempt show the error drawable.
     */
    private void setDefaultViewsColor() {
        ToggleButton toggleButton = (ToggleButton) mSwchGender.findViewById(R.id.toggleButton);

        int colorRes;
        if (toggleButton.isChecked()) {

            mGenderColor = getResources().getColor(R.color.Female);
            colorRes = R.drawable.silkn_button_selector_female;
        } else {
            mGenderColor = getResources().getColor(R.color.Male);
            colorRes = R.drawable.silkin_button_selector_male;
        }
        mRlSilknDevice.setBackgroundResource(colorRes);
        mRlCountry.setBackgroundResource(colorRes);
        mRlLanguage.setBackgroundResource(colorRes);
        mEtEmail.setBackgroundResource(colorRes);
        mEtName.setBackgroundResource(colorRes);
        mEtPassword.setBackgroundResource(colorRes);
    }

    /**
     * Signs up only if mUser reports valid values, a product is chosen, terms are accepted and the
     * password passes Utils.isPasswordValid; otherwise it marks failing fields, shows the dialogs
     * and clears mIsRegistering.
     */
    private void checkForm() {
        if (mUser.isHasValidValues()
                && mUser.getSilknProduct() != null
                && mCbTermsAndConditions.isChecked()
                && Utils.isPasswordValid(mEtPassword.getText().toString())) {
            makeSignUpRequest();
        } else {
            boolean shouldShowGeneralAlert = false;


            String name = mEtName.getText().toString();
            String passwrd = mEtPassword.getText().toString();
            String email = mEtEmail.getText().toString();


            // Empty name or password, a missing or badly formed email, and a missing product each
            // get the error background and trigger the general mandatory-fields alert.
            if (name.isEmpty()) {
                mEtName.setBackgroundResource(R.drawable.edit_text_error);
                shouldShowGeneralAlert = true;


            }
            if (passwrd.isEmpty()) {
                mEtPassword.setBackgroundResource(R.drawable.edit_text_error);
                shouldShowGeneralAlert = true;

            }
            if ((email.isEmpty())
                    || (!Utils.isValidEmail(email))) {
                mEtEmail.setBackgroundResource(R.drawable.edit_text_error);
                shouldShowGeneralAlert = true;
            }
            if (mUser.getSilknProduct() == null) {
                mRlSilknDevice.setBackgroundResource(R.drawable.edit_text_error);
                shouldShowGeneralAlert = true;
            }
            // Unchecked terms get their own confirmation dialog with its no button removed, which
            // can appear alongside the general alert.
            if (!mCbTermsAndConditions.isChecked()) {
                new DialogTreatment(this, this.getString(R.string.ConfirmTermsOfUse)
                        , null, this.getString(R.string.ok)) {
                    @Override
                    public void onYesButton() {
                        this.dismiss();
                    }

                    @Override
                    public void onNoButton() {
                        this.dismiss();
                    }
                }.removeNoButton().show();
            }
            if (shouldShowGeneralAlert) {
                new SilknDialog(this)
                        .setMessage(R.string.register_mandatory_fields)
                        .setNegativeButton(R.string.ok, null)
                        .show();
            }
            // Clears the guard so the user can fix the form and press Done again.
            mIsRegistering = false;
        }


    }

    /**
     * Each branch acts only on RESULT_OK and ignores an absent extra; other request codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == DEVICE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The device branch reads the extra without first checking data for null, unlike
                // the other branches.
                final SilknProduct product = (SilknProduct) data.getSerializableExtra("selectedProduct");
                if (product != null) {
                    mUser.setSilknDevice(product);
                    mTvSilknDevice.setText(mUser.getSilknProduct().getProductName());
                    // For a BLE product, the connection dialog appears only if BLE is supported
                    // and the service is already bound; otherwise a not-supported dialog appears.
                    if (product.isBle()) {
                        if (BleConnectionManager.isBleSupported(this) && mSilknBleService != null) {
                            SilknDialog dialog = mSilknBleService.getBleConnectionManager().bleConnectionDialog(this, null);
                            dialog.show();
                        } else {
                            SilknDialog dialog = SilknBleConnectionManager.bleNotSupported(this, null);
                            dialog.show();
                        }
                    }
                }
            }
        } else if (requestCode == COUNTRY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    // A chosen country replaces any country set earlier, including one from the IP
                    // lookup.
                    Country c = (Country) data.getSerializableExtra("selectedCountry");
                    if (c != null) {
                        mUser.setCountry(c);
                        TextView tv = (TextView) findViewById(R.id.tv_signup_country);
                        tv.setText(c.getCountryName());
                    }

                }
            }
        } else if (requestCode == LANGUAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Language l = (Language) data.getSerializableExtra("selectedLanguage");
                    if (l != null) {
                        mUser.setLanguage(l);
                        TextView tv = (TextView) findViewById(R.id.tv_signup_language);
                        tv.setText(l.getLanguageName());
                    }
                }
            }
        } else if (requestCode == SELECT_SILKN_BLE_DEVICE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A device picked from BleDevicesSelectActivity is connected only once the BLE
                    // service is bound.
                    BluetoothDevice device = data.getParcelableExtra("selectedBleDevice");
                    if (device != null && mSilknBleService != null) {
                        SilknDialog dialog = mSilknBleService.getBleConnectionManager().
                                connectToDevice(SignupActivity.this, device, mSilknBleService, null);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Checks connectivity first and signs up only on success; every branch that ends without
     * sign-up clears mIsRegistering.
     */
    private void makeSignUpRequest() {

        Utils.checkInternetConnectivity(new IConnectionListener() {
            @Override
            public void onSuccess(byte[] array) {

                // The connectivity callback may arrive off the main thread, so the sign-up work
                // and its UI are moved onto it.
                SignupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without the base service there is no controller to call, so the attempt
                        // just ends.
                        if (isServiceConnected()) {
                            try {
                                setProgressDialog(true);
                                // The application user is set to mUser before the controller call.
                                SilknApplication.getInstance().setUser(mUser);
                                getService().getController(EntranceController.class).signUp(new Response.Listener<ResponseSignUp>() {


                                    @Override
                                    public void onResponse(ResponseSignUp response) {
                                        // A null response or any non-zero error code counts as
                                        // failure; on success the progress dialog stays up through
                                        // onSuccessfulSignUp.
                                        if (response == null || response.getErrorCode() != 0) {
                                            setProgressDialog(false);
                                            Utils.createFormattedServerErrorDialog(SignupActivity.this, null).show();
                                        } else {
                                            onSuccessfulSignUp();
                                        }
                                        mIsRegistering = false;

                                    }
                                },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(final VolleyError error) {
                                                // The error callback hops to the UI thread for the
                                                // dialog, while the guard is cleared straight away.
                                                SignupActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setProgressDialog(false);
                                                        Utils.createFormattedServerErrorDialog(SignupActivity.this, error).show();

                                                    }
                                                });


                                                mIsRegistering = false;

                                            }
                                        });
                            } catch (Exception e) {
                                // getService or getController can throw; the attempt then ends
                                // with a generic server error dialog.
                                e.printStackTrace();
                                SignupActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setProgressDialog(false);
                                        Utils.createFormattedServerErrorDialog(SignupActivity.this, null).show();
                                    }
                                });
                                mIsRegistering = false;
                            }
                        } else {
                            mIsRegistering = false;
                        }
                    }
                });

            }

            @Override
            public void onFail(Exception e) {

                // A non-cancelable no-network dialog is shown; its reconnect button calls
                // onServiceConnected.
                SignupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SilknDialog(SignupActivity.this).setIsCancelable(false).setMessage(R.string.no_network_connection)

                                .setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        // onServiceConnected only repeats the country lookup, and
                                        // only while mCountryByIp is still null.
                                        onServiceConnected();
                                    }
                                })
                                .show();
                        mIsRegistering = false;

                    }
                });

            }
        });
    }

    /**
     * If the old database has not been uploaded, user data is uploaded first and MainActivity
     * opens only on a response; otherwise MainActivity opens at once.
     */
    private void onSuccessfulSignUp() {
        if (!SilknApplication.getInstance().isOldDbUploaded()) {
            try {
                getService().getController(EntranceController.class)
                        .uploadUserData(new Response.Listener<ResponseUploadUserData>() {
                                            @Override
                                            public void onResponse(ResponseUploadUserData response) {
                                                setProgressDialog(false);
                                                continueToMainActivity();
                                            }
                                        },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        setProgressDialog(false);
                                        doOnUploadUserDataFailed(error);
                                    }
                                });
            } catch (Exception e) {
                // If the controller cannot be obtained, the spinner is hidden and the screen stays
                // open.
                setProgressDialog(false);
                e.printStackTrace();
            }
        } else {
            continueToMainActivity();
        }
    }

    /**
     * Shows the error's message if it has one, otherwise the generic error string, in a dialog
     * that must be answered.
     */
    private void doOnUploadUserDataFailed(VolleyError error) {
        String errorText = getString(R.string.error);
        if (error != null && error.getMessage() != null) {
            errorText = error.getMessage();
        }
        new SilknDialog(this).setMessage(errorText).setIsCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats only the upload, not the sign-up, since sign-up already
                        // succeeded.
                        onSuccessfulSignUp();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel wipes the stored user data and leaves the user on this screen.
                        SilknApplication.getInstance().wipeUserData();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void continueToMainActivity() {
        Intent iMainActivity = new Intent(SignupActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity cannot return
        // to sign-up.
        iMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(iMainActivity);

        // Hidden again after starting MainActivity, because the no-upload path reaches here with
        // the spinner still showing.
        setProgressDialog(false);
        finish();

    }

    @Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onPause, so BLE broadcasts are
        // handled only while the screen is in the foreground.
        registerBleBroadcast();
        super.onResume();
    }

    /**
     * Maps each broadcast action to an enum; ServicesDiscovered starts the device reads, and
     * DataAvailable stores a serial number or reports errors. Other actions are ignored, and any
     * registration exception is printed and swallowed.
     */
    private void registerBleBroadcast() {
        try {

            if (mBleBroadcastReceiver == null) {
                mBleBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Actions the enum does not match fall through the switch without action.
                        switch (ABleService.eBluetoothActions.getBluetoothActionsOrError(intent.getAction())) {
                            case ServicesDiscovered:
                                doOnServicesDiscovered();
                                break;
                            case DataAvailable:
                                // The payload is under DATA_OBJECT, and its runtime class decides
                                // what is done with it.
                                Parcelable parc = intent.getParcelableExtra("DATA_OBJECT");
                                if (parc != null) {
                                    if (parc instanceof DeviceSerialNumber) {
                                        if (mUser != null) {
                                            // The serial number is stored on mUser, so it goes out
                                            // with the sign-up if it arrives first.
                                            mUser.setSilknProductSerialNumber(((DeviceSerialNumber) parc).getSerialNumber());
                                        }
                                    } else if (parc instanceof DeviceErrors) {
                                        EntranceController controller = null;
                                        try {
                                            controller = getService().getController(EntranceController.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (controller != null) {
                                            DeviceErrors error = (DeviceErrors) parc;
                                            // Reports only when the first error code is a real
                                            // error; both callbacks are empty, so the outcome is
                                            // ignored.
                                            if (error.getErrorCode1() != DeviceErrors.eDeviceError.ERROR_NO_ERROR) {
                                                controller.reportDeviceMalfunctions(error, new Response.Listener<ResponseReportDeviceMalfunction>() {
                                                    @Override
                                                    public void onResponse(ResponseReportDeviceMalfunction response) {

                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                };
            }
            registerReceiver(mBleBroadcastReceiver, SilknBleService.makeGattUpdateIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the serial number read, notification subscription and lock-state read once GATT
     * services are known; any results for this screen arrive later through the broadcast receiver.
     */
    private void doOnServicesDiscovered() {
        if (mSilknBleService != null) {
            mSilknBleService.getDeviceSerialNumberString();
            mSilknBleService.subscribeForNotifications();
            mSilknBleService.readLockUnlockState();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring onResume.
        unregisterBleBroadcast();
        super.onPause();
    }

    /**
     * unregisterReceiver throws if the receiver was never registered; that exception is caught and
     * printed.
     */
    private void unregisterBleBroadcast() {
        try {
            unregisterReceiver(mBleBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if a connection was created, which happens only when BLE was supported.
        if (mBleServiceConnection != null) {
            unbindService(mBleServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Called when the base service connects and from the reconnect button; asks for the country by
     * IP once and ignores lookup errors and exceptions.
     */
    @Override
    protected void onServiceConnected() {
        try {
            if (mCountryByIp == null) {
                getService().getController(EntranceController.class).getCountryByIp(new Response.Listener<ResponseCountryByIp>() {
                                                                                       @Override
                                                                                       public void onResponse(ResponseCountryByIp response) {
                                                                                           // The content may be null; setCountryByResponse
                                                                                           // checks for that.
                                                                                           mCountryByIp = response.getContent();
                                                                                           setCountryByResponse();
                                                                                       }
                                                                                   },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the country by the returned id in the current language and, if found, replaces
     * mUser's country and updates the label.
     */
    private void setCountryByResponse() {
        if (mCountryByIp != null) {
            Country c = DBManager.getCountryById(mUser.getLanguage().getLanguageId(), mCountryByIp.getCountryId());
            if (c != null) {
                mUser.setCountry(c);
                TextView tv = (TextView) findViewById(R.id.tv_signup_country);
                tv.setText(c.getCountryName());
            }
        }
    }

    /**
     * Callable from any thread; the dialog is created on first use, and show or dismiss runs only
     * when the state actually changes, so repeated calls do nothing.
     */
    public void setProgressDialog(final boolean iShouldShow) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = SilknDialog.getSimpleProgressDialog(SignupActivity.this);
                }
                if (iShouldShow) {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Returns null until the BLE service has bound, and always null when BLE is unsupported.
     */
    public SilknBleService getSilknBleService() {
        return mSilknBleService;
    }
}
