/*
 * Runs the main screen: a tab bar over a content frame whose fragments are swapped through
 * mFragmentSwapper. It also connects a bound Bluetooth LE service to whichever top fragment
 * implements IBleEventsListener. onCreate binds the service, restores the saved body part, wires
 * and styles the tabs, handles a reminder intent and then loads the first tab. BLE broadcasts are
 * registered in onResume, unregistered in onPause and routed to the current top fragment. Serial
 * numbers trigger a pairing request and device errors are shown and reported through the
 * MainController. Scan results lead to a dialog or a device-selection fragment, and leaving from a
 * main tab takes two back presses.
 */
package ui.activities;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;

import services.controllers.MainController;
import services.objects.response.ResponseReportDeviceMalfunction;

import ui.dialog.SilknDialog;
import ui.fragments.ABaseFragment;
import ui.fragments.BleDevicesSelectFragment;
import ui.fragments.DiaryFragment;
import ui.fragments.FragmentSwapper;
import ui.fragments.SettingsFragment;
import ui.fragments.SupportFragment;
import ui.fragments.body.ATreatmentBaseFragment;
import ui.fragments.body.BodyPartFragment;
import ui.fragments.products.ProductsFragment;
import ui.interfaces.IBleEventsListener;
import ui.interfaces.IFragmentEventsListener;
import ui.interfaces.IGenderRetriever;

import utils.GeneralMethods;
import utils.ble.ABleService;
import utils.ble.BleConnectionManager;
import utils.ble.SilknBleService;
import utils.ble.objects.DeviceErrors;
import utils.ble.objects.DeviceSerialNumber;
import utils.ble.objects.LockUnlockDevice;
import utils.ble.objects.SilknBleConnectionManager;
import utils.ble.objects.TreatmentDynamicInformation;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.Energy;
import utils.global.Language;
import utils.global.SilknApplication;

public class MainActivity extends BaseActivity {

    /**
     * Window in milliseconds (2 * 1000 = 2000) in which a second back press on a main tab finishes
     * the activity; startExitTimer resets the flag after it.
     */
    private static final long EXIT_TIME = 2 * 1000;
    /**
     * Factor applied to the settings tab label's pixel text size for German users; a 40px label
     * becomes 30px.
     */
    private static final float SETTINGS_RESIZE_GERMAN = 0.75f;

    /**
     * Tab that loadFirstTab selects and loads, both from onCreate and from a home logo click.
     */
    private static final eMainTabs sf_FIRST_TAB =  eMainTabs.BodyPart;

    /**
     * Main container items
     */
    public LinearLayout mLlTabBar;
    /**
     * Container for every tab fragment; its id is passed to each swapToFragment call.
     */
    public FrameLayout mFlTabContent;


    /**
     * Tab images
     */
    private ImageView mImgBodyParts;

    /**
     * Set by startExitTimer and cleared after EXIT_TIME; onBackPressed calls finish only while it
     * is true.
     */
    private boolean isReadyToExit = false;
    /**
     * Gender color
     **/
    private int mGenderColor = -1;

    /**
     * current bodyPart selected
     **/
    private BodyPart mCurrentBodyPart = null;
    /**
     * Body part taken from the launching intent; loadFirstTab hands it to the first tab's fragment
     * once and then clears it.
     */
    private BodyPart mReminderBodyPart = null;

    /** Energy levels **/
    private ArrayList<Energy> mEnergyLevels;

    /**
     * Main controller module
     */
    protected MainController mMainController;
    /**
     * Created lazily on the first onResume and reused afterwards; registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver mBleBroadcastReceiver;
    /**
     * Assigned only when BLE is supported, so onDestroy unbinds only in that case.
     */
    private ServiceConnection mBleServiceConnection;
    /**
     * Set when the bind completes and null until then, so callers check it before use.
     */
    private SilknBleService mSilknBleService;

    /**
     * One non-cancelable wait dialog, built on first use by setProgressDialog and reused.
     */
    private SilknDialog mProgressDialog;

    /**
     * The tabs in main screen
     */
    public enum eMainTabs {
        /**
         * Declaration order matters because setSelectedTabWithoutChanging uses ordinal() as the
         * child index in mLlTabBar, so the tab views must follow this order.
         */
        BodyPart(BodyPartFragment.class),
        Diary(DiaryFragment.class),
        Products(ProductsFragment.class),
        Support(SupportFragment.class),
        Settings(SettingsFragment.class);

        /**
         * Fragment shown when the tab is chosen; onBackPressed also compares the top fragment's
         * simple class name with these to detect a main tab.
         */
        private Class<? extends ABaseFragment> mDefaultFragment;

        eMainTabs(Class<? extends ABaseFragment> clazz) {
            mDefaultFragment = clazz;
        }

        public Class<? extends ABaseFragment> getDefaultFragmentClass() {
            return mDefaultFragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous, so mSilknBleService stays null for the rest of onCreate and
        // until onServiceConnected runs.
        bindToBleServiceOrAlertUser();
        setContentView(R.layout.main_layout);



        // Order matters: views must be found before listeners and styling touch mLlTabBar.
        // setGuiByGender sets mGenderColor before loadFirstTab colours the selected tab, and
        // doOnFromReminder fills mReminderBodyPart before loadFirstTab consumes it.
        loadSavedInstance(savedInstanceState);
        initReference();
        setListeners();
        setGuiByGender();
        doOnFromReminder();
        loadFirstTab();
        setCustomGuiParams();
    }

    @Override
    protected void onResume() {
        // The receiver is registered before super.onResume runs.
        registerBleBroadcast();
        super.onResume();
    }

    private void registerBleBroadcast() {
        try {
            if (mBleBroadcastReceiver == null) {
                mBleBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Looked up afresh on each broadcast, so events go to whatever fragment is
                        // on top at that moment; it may be null.
                        IBleEventsListener bleEventsListenerIfPossible = getBleEventsListenerIfPossible();
                        switch (ABleService.eBluetoothActions.getBluetoothActionsOrError(intent.getAction())) {
                            case Connected:
                                if (bleEventsListenerIfPossible != null) {
                                    bleEventsListenerIfPossible.onConnectBleDevice();
                                }
                                // Stores the connected device address on the current user so
                                // tryConnectToLastBleDeviceOrShowOptionsToUser can reconnect to it
                                // directly later.
                                if (SilknApplication.getInstance().getCurrentUser() != null && getSilknBleService() != null) {
                                    SilknApplication.getInstance().getCurrentUser().setLastBleMacAddress(getSilknBleService().getBluetoothDeviceAddress());
                                }
                                setProgressDialog(false);
                                break;
                            case Disconnected:
                                if (bleEventsListenerIfPossible != null) {
                                    bleEventsListenerIfPossible.onDisconnectBleDevice();
                                }
                                setProgressDialog(false);
                                break;
                            case DataAvailable:
                                // The payload is dispatched by type. Dynamic information, lock
                                // state and serial numbers need a listening fragment, while device
                                // errors are handled even with no listener.
                                Parcelable dataObject = intent.getParcelableExtra("DATA_OBJECT");
                                 if (bleEventsListenerIfPossible!= null && dataObject != null && dataObject instanceof TreatmentDynamicInformation) {
                                    bleEventsListenerIfPossible.onTreatmentDynamicInformationUpdate((TreatmentDynamicInformation) dataObject);
                                } else if (bleEventsListenerIfPossible!= null && dataObject != null && dataObject instanceof LockUnlockDevice) {
                                    bleEventsListenerIfPossible.onLockUnlockUpdate((LockUnlockDevice) dataObject);
                                } else if (bleEventsListenerIfPossible!= null && dataObject != null && dataObject instanceof DeviceSerialNumber) {
                                    if (SilknApplication.getInstance().getCurrentUser() != null)
                                        SilknApplication.getInstance().getCurrentUser().setSilknProductSerialNumber(((DeviceSerialNumber)dataObject).getSerialNumber());
                                    // The serial number is saved on the user before the fragment
                                    // is told and before the pairing request, whose callbacks do
                                    // nothing.
                                    bleEventsListenerIfPossible.onSerialNumberUpdate((DeviceSerialNumber) dataObject);
                                    if (isServiceConnected() && getMainController() != null) {
                                        getMainController().pairBleDevice(new Response.Listener<services.objects.response.Response>() {
                                            @Override
                                            public void onResponse(services.objects.response.Response response) {

                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                            }
                                        });
                                    }
                                } else if (dataObject != null && dataObject instanceof  DeviceErrors) {
                                    // The error dialog is always shown, but the report goes out
                                    // only when a controller exists and the first error code is
                                    // not ERROR_NO_ERROR.
                                    GeneralMethods.showErrorDialog(MainActivity.this, (DeviceErrors) dataObject);
                                    if (mMainController != null) {
                                        DeviceErrors deviceErrors = (DeviceErrors)dataObject;
                                        /** Send data only if there are an errors **/
                                        if (deviceErrors.getErrorCode1() != DeviceErrors.eDeviceError.ERROR_NO_ERROR)
                                            mMainController.reportDeviceMalfunctions(deviceErrors, new Response.Listener<ResponseReportDeviceMalfunction>() {
                                                @Override
                                                public void onResponse(ResponseReportDeviceMalfunction responseReportDeviceMalfunction) {

                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }
                                            });
                                    }
                                }
                                break;
                            case ServicesDiscovered:

                                    // Reading the serial number here leads to a later
                                    // DataAvailable broadcast carrying DeviceSerialNumber, which
                                    // triggers pairing.
                                    doOnServicesDiscovered();

                                break;
                            case FailedConnecting:
                                // The wait dialog is dismissed and the user falls back to the
                                // connection options dialog.
                                setProgressDialog(false);
                                doOnFailedConnecting();
                                break;
                        }
                    }
                };
            }

            // Runs on every onResume; any failure while building or registering is caught and only
            // printed.
            registerReceiver(mBleBroadcastReceiver, SilknBleService.makeGattUpdateIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCustomGuiParams() {
        /** resize settings **/
        if (SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getLanguage() != null && SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId() == Language.eLanguages.de_DE.ordinal()) {
            try {
                TextView tvSettings = ((TextView)findViewById(R.id.tv_main_tab_settings));
                tvSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSettings.getTextSize() * SETTINGS_RESIZE_GERMAN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doOnServicesDiscovered() {
        /** When service discovered read device serial number **/
        if (mSilknBleService != null) {
            // Runs only once the service is bound, in this order: serial number request,
            // notification subscription, then lock state read.
            mSilknBleService.getDeviceSerialNumberString();
            mSilknBleService.subscribeForNotifications();
            mSilknBleService.readLockUnlockState();
        }
    }

    @Override
    protected void onPause() {
        unregisterBleBroadcast();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBleServiceConnection != null) {
            // Unbinding is skipped when BLE was unsupported, because no binding was made.
            unbindService(mBleServiceConnection);
        }
        super.onDestroy();
    }

    private void unregisterBleBroadcast() {
        try {
            // Unregistering a receiver that is null or not registered throws, and the exception is
            // caught and printed.
            unregisterReceiver(mBleBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindToBleServiceOrAlertUser() {
        // Without BLE support nothing is bound, and showBleConnectionDialog later shows the
        // not-supported dialog.
        if (SilknBleConnectionManager.isBleSupported(this)) {
            mBleServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    mSilknBleService = (SilknBleService) ((ABleService.LocalBinder) service).getService();
                    // The scan listener shows the wait dialog while scanning and, when scanning
                    // stops, hides it and hands the found devices to handleScanResults.
                    mSilknBleService.initialize(new BleConnectionManager.IBleListener() {
                        @Override
                        public void onStartScan() {
                            setProgressDialog(true);
                        }

                        @Override
                        public void onStopScan() {
                            setProgressDialog(false);
                            handleScanResults();
                        }

                        @Override
                        public void onScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

                        }
                    });

                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };

            Intent intent = new Intent(this, SilknBleService.class);
            bindService(intent, mBleServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }



    public void tryConnectToLastBleDeviceOrShowOptionsToUser(boolean tryLastBLEFirst) {
           // A direct connect is tried only when requested, the service is bound and not
           // connected, and the user has a stored MAC address. In any other case, including an
           // existing connection, it goes straight to showBleConnectionDialog.
           if (tryLastBLEFirst && mSilknBleService != null && !mSilknBleService.isConnected() && SilknApplication.getInstance().getCurrentUser() != null && !TextUtils.isEmpty(SilknApplication.getInstance().getCurrentUser().getLastBleMacAddress())) {
               setProgressDialog(true);
               boolean connect = mSilknBleService.connect(SilknApplication.getInstance().getCurrentUser().getLastBleMacAddress());

               // The dialog is hidden as soon as connect returns. A false return falls back to the
               // options dialog, while Connected or FailedConnecting broadcasts are handled by the
               // receiver.
               setProgressDialog(false);
               if (!connect)
                   showBleConnectionDialog();
           } else {
               showBleConnectionDialog();
           }
    }

    private void doOnFailedConnecting() {
        showBleConnectionDialog();
    }

    private void showBleConnectionDialog() {
        // With BLE supported and the service bound, the dialog appears only if not connected. If
        // BLE is unsupported or the service is still unbound, the not-supported dialog is shown.
        if (BleConnectionManager.isBleSupported(this) && getSilknBleService() != null) {

            if (!getSilknBleService().isConnected()) {

                getSilknBleService().getBleConnectionManager().bleConnectionDialog(this, getBleEventsListenerIfPossible()).show();
            }
        } else {
            SilknBleConnectionManager.bleNotSupported(this, getBleEventsListenerIfPossible()).show();
        }
    }

    private void handleScanResults() {
        if (mSilknBleService != null) {
            IBleEventsListener bleEventsListenerIfPossible = getBleEventsListenerIfPossible();
            // Branches on the number of found devices. Zero shows the no-devices dialog, one opens
            // the connect dialog for that device, and two or more open the selection fragment.
            if (mSilknBleService.getBleConnectionManager().getLeDevices().size() == 0) {
                mSilknBleService.getBleConnectionManager().noBleDevicesFound(this, bleEventsListenerIfPossible).show();
            } else if (mSilknBleService.getBleConnectionManager().getLeDevices().size() == 1) {
                mSilknBleService.getBleConnectionManager().connectToDevice(MainActivity.this, mSilknBleService.getBleConnectionManager().getLeDevices().get(0), mSilknBleService, bleEventsListenerIfPossible).show();
            } else {
                Fragment topFragment = mFragmentSwapper.getTopFragment();
                // The selection fragment needs the gender from the top fragment; if the top
                // fragment is not an IGenderRetriever, nothing is shown.
                if (topFragment!= null && topFragment instanceof IGenderRetriever) {
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("bleDevices", mSilknBleService.getBleConnectionManager().getLeDevices());
                    b.putSerializable("GENDER_COLOR", ((IGenderRetriever) topFragment).getGender());
                    // Added to the back stack so back returns to the fragment that started the
                    // scan.
                    mFragmentSwapper.swapToFragment(BleDevicesSelectFragment.class, b, mFlTabContent.getId(), true);
                }
            }

        }
    }

    /**
     * Returns the top fragment as a listener, or null when it does not implement
     * IBleEventsListener; every caller must handle null.
     */
    public IBleEventsListener getBleEventsListenerIfPossible() {
        Fragment topFragment = mFragmentSwapper.getTopFragment();
        if (topFragment!= null && topFragment instanceof IBleEventsListener) {
            return (IBleEventsListener)topFragment;
        } else {
            return null;
        }
    }

    /**
     * Repeated calls are harmless because it shows only when hidden and dismisses only when
     * showing. Scan, connect and broadcast paths all call it.
     */
    public void setProgressDialog(boolean shouldShow) {
        if (mProgressDialog == null) {
            mProgressDialog = new SilknDialog(this).setMessage(R.string.PleaseWait);
            mProgressDialog.setCancelable(false);
        }

        if (shouldShow) {
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } else {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }





    private void loadSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the key written by onSaveInstanceState; the value may be null.
            mCurrentBodyPart = (BodyPart) savedInstanceState.getSerializable("BODY_PART");
        }
    }

    private void doOnFromReminder() {
        Intent intent = getIntent();
        boolean isFromReminder = false;
        // getBoolean returns false when the flag is absent. The body part is read whether or not
        // the flag is set, so it still reaches the first tab.
        if (intent.getExtras() != null) {
            isFromReminder = intent.getExtras().getBoolean("is_treatment_reminder");
            mReminderBodyPart = (BodyPart) intent.getExtras().getSerializable("BODY_PART");

        }

        // The reminder is cancelled only when the flag is true and a body part came with it.
        if (isFromReminder && mReminderBodyPart != null) {
            GeneralMethods.cancelReminder(this, mReminderBodyPart);
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved even when null, which restores as null in loadSavedInstance.
        outState.putSerializable("BODY_PART", mCurrentBodyPart);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    private void initReference() {
        // Main Containers
        mFlTabContent = (FrameLayout) findViewById(R.id.fl_main_tabContent);
        mLlTabBar = (LinearLayout) findViewById(R.id.ll_main_tabBar);

        // Tab images
        mImgBodyParts = (ImageView) findViewById(R.id.imgBodyPart);

    }

    private void setListeners() {
        setTabsListeners();
    }

    /**
     * One shared listener on every direct child of the tab bar. It re-enables all tabs, disables
     * the clicked one so it cannot fire again while selected, then loads content by view id.
     */
    public void setTabsListeners() {
        View.OnClickListener onTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllTabsStateEnabled();
                v.setEnabled(false);
                loadTabContent(v);
            }
        };

        // Set listeners
        for (int i = 0; i < mLlTabBar.getChildCount(); i++) {
            mLlTabBar.getChildAt(i).setOnClickListener(onTabClickListener);
        }
    }

    /**
     * Loads the main desired fragment
     */
    public void loadFirstTab() {
        // The stack is cleared first, so the first tab always starts fresh, for example after a
        // home logo click.
        mFragmentSwapper.clearFragments();
        setAllTabsStateEnabled();
        setSelectedTabWithoutChanging(sf_FIRST_TAB);

        Bundle args = null;
        if (mReminderBodyPart != null) {
            args = new Bundle();
            args.putSerializable("BODY_PART", mReminderBodyPart);
            // Cleared so the reminder body part is passed only on the first load and not on later
            // loadFirstTab calls.
            mReminderBodyPart = null;
        }

        // Not added to the back stack, so back from here reaches onBackPressed's main-tab
        // handling.
        mFragmentSwapper.swapToFragment(sf_FIRST_TAB.getDefaultFragmentClass(), args, mFlTabContent.getId(),false);
    }

    public void setGuiByGender() {
        // Tab bar images & colors
        mLlTabBar.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.botto_tab_male,
                R.drawable.botto_tab));
        // GeneralMethods.setResourceByGender picks between the male and female resources passed to
        // it.
        mImgBodyParts.setImageResource(GeneralMethods.setResourceByGender(R.drawable.tabbar_body_parts_male,
                R.drawable.tabbar_body_parts_female));

        // Used as the selected tab background, so it must be set before any tab selection; it
        // stays -1 until this runs.
        mGenderColor = GeneralMethods.setResourceByGender(getResources().getColor(R.color.tab_chosen_male),
                getResources().getColor(R.color.tab_chosen_female));

    }

    public void setAllTabsStateEnabled() {
        for (int i = 0; i < mLlTabBar.getChildCount(); i++) {
            mLlTabBar.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * When a new tab is selected loads the relevant fragment.
     */
    private void loadTabContent(View v) {
        // Views whose id matches no case are ignored.
        if (v != null) {
            switch (v.getId()) {
                case R.id.ll_main_tab_bodyPart:
                    setSelectedTab(eMainTabs.BodyPart);
                    break;
                case R.id.ll_main_tab_diary:
                    setSelectedTab(eMainTabs.Diary);
                    break;
                case R.id.ll_main_tab_products:
                    setSelectedTab(eMainTabs.Products);
                    break;
                case R.id.ll_main_tab_support:
                    setSelectedTab(eMainTabs.Support);
                    break;
                case R.id.ll_main_tab_settings:
                    setSelectedTab(eMainTabs.Settings);
                    break;
            }

        }
    }

    private void setSelectedTab(eMainTabs tab) {
        setSelectedTabWithoutChanging(tab);
        // The BodyPart tab returns to the treatment flow already on the stack instead of always
        // creating a new fragment.
        if (tab == eMainTabs.BodyPart) {
            popFragmentsToTreatmentFlow();
        } else {
            boolean addToBackStack = false;
            // When the reported treatment-fragment position is above 1, the new tab is added to
            // the back stack so back can return into that flow; otherwise it replaces the current
            // fragment.
            if (mFragmentSwapper.getTopFragmentExtendsClassPosition(ATreatmentBaseFragment.class) > 1)
                addToBackStack = true;
            Bundle params = null;
            // A top fragment implementing IFragmentEventsListener is passed to the new tab as a
            // serializable argument under "FragmentEventsListener".
            if (mFragmentSwapper.getTopFragment() instanceof IFragmentEventsListener) {
                params = new Bundle();
                params.putSerializable("FragmentEventsListener", (IFragmentEventsListener) mFragmentSwapper.getTopFragment());

            }
            mFragmentSwapper.swapToFragment(tab.getDefaultFragmentClass(), params, mFlTabContent.getId(),addToBackStack);
        }
    }

    public void setSelectedTabWithoutChanging(eMainTabs tab) {
        setAllTabsStateEnabled();
        // Uses the ordinal as the child index; Settings has ordinal 4, so the fifth child is
        // disabled.
        mLlTabBar.getChildAt(tab.ordinal()).setEnabled(false);
        for (int i = 0; i < mLlTabBar.getChildCount(); i++) {
            mLlTabBar.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }

        // All tabs are cleared to transparent first, so only the selected tab shows the gender
        // colour.
        mLlTabBar.getChildAt(tab.ordinal()).setBackgroundColor(mGenderColor);
    }

    /** In case BodyParts option chosen and the current fragment is a part of treatment flow just pop all the fragments to first one
     * else replace it (the first activated fragment in any given tab is the fragment we are replacing also in back stack!) **/
    private void popFragmentsToTreatmentFlow() {
        int topFragmentExtendsClassPosition = mFragmentSwapper.getTopFragmentExtendsClassPosition(ATreatmentBaseFragment.class);
        // -1 means no treatment fragment is on the stack, so BodyPartFragment replaces the content
        // without a back-stack entry. Any other value pops back to that position.
        if (topFragmentExtendsClassPosition == -1) {
            mFragmentSwapper.swapToFragment(eMainTabs.BodyPart.getDefaultFragmentClass(),null, mFlTabContent.getId(),false);
        } else {
            mFragmentSwapper.popToFragmentInPosition(topFragmentExtendsClassPosition);
        }
    }

    @Override
    protected void initActionbar() {

    }

    @Override
    protected void initScreen() {

    }

    @Override
    protected boolean isActionBarButtonEnable() {
        // Always true, so the action bar button is enabled on this screen.
        return true;
    }

    @Override
    protected void doOnHomeLogoClick() {
        // Reloads the first tab, clearing the fragment stack.
        loadFirstTab();
    }

    @Override
    public void onBackPressed() {
        boolean isMainTab = false;
        Fragment topFragment = mFragmentSwapper.getTopFragment();
        if (topFragment != null) {
            for (eMainTabs tab : eMainTabs.values()) {
                // Compares simple names only, so any fragment class with the same simple name as a
                // tab default counts as a main tab.
                if (topFragment.getClass().getSimpleName().equals(tab.getDefaultFragmentClass().getSimpleName())) {
                    isMainTab = true;

                    break;
                }
            }
        }

        if (isMainTab) {
            // First press: the flag is false, so only the toast and timer run. A press at 1500 ms
            // finishes the activity, while a press at 2500 ms only shows the toast again.
            if (isReadyToExit)
                finish();
            startExitTimer();
        } else {
            // Fragments other than the main tabs use the default back handling, which pops the
            // fragment stack.
            super.onBackPressed();
        }
    }

    private void startExitTimer() {
        Toast.makeText(getApplicationContext(), getString(R.string.press_agian_to_exit), Toast.LENGTH_SHORT).show();
        isReadyToExit = true;
        // Posted to a handler on the calling thread, and it clears the flag after EXIT_TIME.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isReadyToExit = false;
            }
        }, EXIT_TIME);
    }

    // getters & setters
    public FragmentSwapper getFragmentSwapper() {

        return mFragmentSwapper;
    }

    public BodyPart getCurrentBodyPart() {
        // Returns null when nothing is stored; otherwise it re-reads the body part from DBManager
        // by id rather than returning the held object.
        return mCurrentBodyPart == null ? mCurrentBodyPart : DBManager.getBodyPartById(mCurrentBodyPart.getBodyPartId());
    }

    public void setCurrentBodyPart(BodyPart bodyPart) {
        mCurrentBodyPart = bodyPart;
    }

    public ArrayList<Energy> getEnergyLevels() {
        if (mEnergyLevels == null) {
            // Loaded from the database on first call and cached for the activity's lifetime.
            mEnergyLevels = DBManager.getAllEnergyLevelsOrderBySkinId();
        }

        return mEnergyLevels;
    }



    public MainController getMainController() {
        return mMainController;
    }

    /**
     * Obtains the main controller once the service is connected
     */
    @Override
    protected void onServiceConnected() {
        try {
            // Obtained only once; if getController throws, the exception is printed and the
            // controller stays null, so callers check it.
            if (mMainController == null)
                mMainController = getService().getController(MainController.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the BLE bind completes, and always null when BLE is unsupported.
     */
    public SilknBleService getSilknBleService() {
        return mSilknBleService;
    }
}
