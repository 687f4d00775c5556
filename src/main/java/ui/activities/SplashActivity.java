/*
 * Runs the launch screen. When the background service connects, it checks the network, asks the
 * server for the database, then loads the stored user. A signed-up user with a positive id is
 * logged in, their old data is uploaded if that has not been done yet, and the app goes to the
 * main screen. Any other user, and any failure, is sent to signup or login after the splash has
 * shown for at least three seconds, but only once every permission is granted. PermissionManager
 * reports permission results back through the grant and deny callbacks, which either resume that
 * delayed start or ask again.
 */
package ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import services.controllers.EntranceController;
import services.objects.response.ResponseDataBases;
import services.objects.response.ResponseLogin;
import services.objects.response.ResponseUploadUserData;

import ui.dialog.SilknDialog;
import ui.interfaces.IConnectionListener;

import utils.Utils;
import utils.global.BodyPart;
import utils.global.SilknApplication;
import utils.permissions.IPermissionsListener;
import utils.permissions.PermissionManager;

public class SplashActivity extends BaseActivity implements Response.Listener<ResponseDataBases>, Response.ErrorListener, IPermissionsListener {

	/**
	 * Minimum time in milliseconds that the splash stays visible, counted from mStartTime.
	 */
	private static final long sf_SPLASH_DELAY = 3 * 1000;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_PRIVILEGED };

	private static String[] PERMISSIONS_LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.BLUETOOTH_PRIVILEGED };
	private EntranceController mEntranceController;
	private long mStartTime;
	/**
	 * Taken from the launch extras and passed on to the main screen when the launch came from a
	 * treatment reminder.
	 */
	private boolean mIsFromTreatmentReminder = false;
	private BodyPart mBodyPart = null;

	private void checkPermissions() {
		// check storage and bluetooth scan permissions.
		int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int bluetoothScanPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

		if (storagePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user.
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
		} else if (bluetoothScanPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 1);
		}
	}

	@Override
	protected void initScreen() {
		// Recorded first so that the splash delay counts from the moment the screen was created.
		mStartTime = System.currentTimeMillis();
		setContentView(R.layout.splash_layout);
		getIntentExtras();
	}

	private void getIntentExtras() {
		Intent intent = getIntent();
		// Reads the extras only when they exist; otherwise the defaults stay false and null.
		if (intent.getExtras() != null) {
			mIsFromTreatmentReminder = intent.getExtras().getBoolean("is_treatment_reminder");
			mBodyPart = (BodyPart) intent.getExtras().getSerializable("BODY_PART");
		}

	}

	private void startActivityWithDelay() {
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - mStartTime;
		// The delay is whatever remains of the three seconds: after 1200 ms it is 1800, and after
		// 4000 ms the result of -1000 is clamped to 0.
		long delay = sf_SPLASH_DELAY - diff;
		if (delay <= 0) {
			delay = 0;
		}
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = null;

				// Goes to signup when the user has signed up but the old database is not yet
				// uploaded; every other case goes to login.
				if (SilknApplication.getInstance().isUserSignedUp() && !SilknApplication.getInstance().isOldDbUploaded()) {
					intent = new Intent(SplashActivity.this, SignupActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, LoginActivity.class);
				}
				// Navigation happens only when every permission is granted and the user is not one
				// that the login in onResponse takes to the main screen. Otherwise the splash stays.
				if (areAllPermissionsGranted()) {
					if(!SilknApplication.getInstance().isUserSignedUp() || !SilknApplication.getInstance().isOldDbUploaded()
							|| SilknApplication.getInstance().getCurrentUser().getAppUserId() <= 0) {
						startActivity(intent);
						finish();
					}
				} else {
					// Asks for the missing permissions; a grant comes back through
					// doOnPermissionsGranted, which calls this method again.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestPermissions();
						}
					});

				}
			}
		}, delay);

	}

	private boolean areAllPermissionsGranted() {
		// True only when PermissionManager reports no permissions left ungranted.
		return PermissionManager.getAllUngrantedPermissions(this).size() == 0;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// PermissionManager turns the raw result into a call to doOnPermissionsGranted or
		// doOnPermissionsDenied on this listener.
		PermissionManager.handlePermissionResponse(requestCode, permissions, grantResults, this);
	}

	@Override
	protected void onServiceConnected() {
		// A failed controller lookup is only logged, which leaves mEntranceController null, and
		// connectToWs then starts this method again.
		try {
			mEntranceController = getService().getController(EntranceController.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both connectivity callbacks switch to the UI thread before they start the request or
		// show the dialog.
		Utils.checkInternetConnectivity(new IConnectionListener() {
			@Override
			public void onSuccess(byte[] result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						connectToWs();
					}
				});
			}

			@Override
			public void onFail(Exception exception) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new SilknDialog(SplashActivity.this).setIsCancelable(false).
								setMessage(R.string.no_network_connection).
								setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Reconnect runs the whole sequence again, including the
										// controller lookup.
										onServiceConnected();
										dialog.dismiss();
									}
								}).show();
					}
				});
			}
		});
	}

	private void connectToWs() {
		if (mEntranceController != null) {
			// This activity handles both the success reply (onResponse) and the failure reply
			// (onErrorResponse).
			mEntranceController.requestGetSilknDb(this, this);
		} else {
			onServiceConnected();
		}
	}

	private void continueToMainActivity() {
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
		// The reminder flag and body part are forwarded only for launches that came from a
		// reminder.
		if (mIsFromTreatmentReminder) {
			mainIntent.putExtra("is_treatment_reminder", true);
			mainIntent.putExtra("BODY_PART", mBodyPart);
		}
		startActivity(mainIntent);
		// The login path arrives here without going through the permission check in
		// startActivityWithDelay, so any permissions still ungranted are requested here.
		requestPermissions();
		finish();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Shows the server error in a dialog; no retry or navigation follows from here.
		Utils.createFormattedServerErrorDialog(this, error).show();
	}

	@Override
	public void onResponse(ResponseDataBases response) {
		if (mEntranceController != null) {
			// The stored user is loaded before its signup state and id are checked.
			SilknApplication.getInstance().tryLoadUserData();
			// Only a signed-up user with a positive id is logged in; everyone else goes through
			// the delayed signup or login routing.
			if (SilknApplication.getInstance().isUserSignedUp() && SilknApplication.getInstance().getCurrentUser().getAppUserId() > 0) {
				mEntranceController.login(new Response.Listener<ResponseLogin>() {
					@Override
					public void onResponse(ResponseLogin response) {
						// An old database that is already uploaded goes straight to the main
						// screen; otherwise the upload runs first and its success continues to the
						// main screen.
						if (SilknApplication.getInstance().isOldDbUploaded()) {
							continueToMainActivity();
						} else {
							//upload database to server, then continue to main activity
							try {
								getService().getController(EntranceController.class).uploadUserData(new Response.Listener<ResponseUploadUserData>() {
									@Override
									public void onResponse(ResponseUploadUserData response) {
										continueToMainActivity();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// A failed upload wipes the stored user data and falls
										// back to the delayed signup or login routing.
										SilknApplication.getInstance().wipeUserData();
										startActivityWithDelay();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								startActivityWithDelay();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed login gets the same handling: the user data is wiped and the
						// delayed routing follows.
						SilknApplication.getInstance().wipeUserData();
						startActivityWithDelay();
					}
				});
			} else {
				startActivityWithDelay();
			}
		}
	}

	@Override
	public void doOnPermissionsGranted(String[] grantedPermissions) {
			// Resumes the delayed start; the remaining delay is worked out again from mStartTime,
			// so it is often 0 by now.
			startActivityWithDelay();
	}

	@Override
	public void doOnPermissionsDenied(String[] deniedPermissions) {
		List<String> permissionDeniedList = new ArrayList<>(Arrays.asList(deniedPermissions));
		List<List<String>> permissionDeniedGroupList = new ArrayList<>();
		permissionDeniedGroupList.add(permissionDeniedList);
		if (permissionDeniedList.size() > 0) {
			String finalPermis = null;
			// Joins the denied names with newlines, so that two denied permissions A and B become
			// "A\nB" under the error text.
			for (int i = 0; i < permissionDeniedList.size(); i++) {
				if (finalPermis != null) {
					finalPermis += "\n" + permissionDeniedList.get(i);
				} else {
					finalPermis = permissionDeniedList.get(i);
				}
			}
			final String deniedPermissionsText = finalPermis;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMassage = getString(R.string.permision_error) + "\n" + deniedPermissionsText;
					new SilknDialog(SplashActivity.this).setIsCancelable(false).
							setMessage(errorMassage).
							setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// OK asks again for whatever is still ungranted, so the dialog
									// keeps coming back until everything is granted.
									requestPermissions();
									dialog.dismiss();
								}
							}).show();
				}
			});
		} else {
			// An empty denied list is treated like a grant and continues to the delayed start.
			startActivityWithDelay();
		}

	}

	private void requestPermissions() {
		// Asks only for the permissions that are still ungranted.
		PermissionManager.requestApplicationPermissionsIfNeeded(this, PermissionManager.getAllUngrantedPermissions(this), this);
	}

	@Override
	protected void doOnHomeLogoClick() {
	}

	@Override
	protected void initActionbar() {
	}

	@Override
	protected boolean isActionBarButtonEnable() {
		return false;
	}

	@Override
	public void onBackPressed() {

	}
}
